/*
 * Drives the LoadingFooter at the end of a list whose adapter wraps the real one with header and
 * footer support. The first method adds the footer when needed and sets its state, the second only
 * updates an existing footer, and the third reads the state back. With any other adapter type the
 * setters do nothing and the getter reports Normal.
 */
package com.ixsafen.app.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;

/**
 * 设置/读取RecyclerView（HeaderAndFooterRecyclerViewAdapter）底部LoadingFooter的状态
 */
public class RecyclerViewStateUtils {

    /**
     * 设置底部状态，没有LoadingFooter时添加一个
     *
     * @param pageSize      每页条数，数据不足一页时不显示底部
     * @param errorListener 网络错误时点击底部的监听
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        // Does nothing once the activity is finishing.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter == null) {
            return;
        }
        // 只有一页时不显示底部
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            return;
        }
        // Reached with at least pageSize items: with pageSize 10, 10 items get a footer while 7
        // returned above without one.
        LoadingFooter footerView;
        if (adapter.getFooterViewsCount() > 0) {
            // An existing footer is taken to be the LoadingFooter added in the branch below.
            footerView = (LoadingFooter) adapter.getFooterView();
        } else {
            footerView = new LoadingFooter(instance);
            adapter.addFooterView(footerView);
        }
        footerView.setState(state);
        if (state == LoadingFooter.State.NetWorkError) {
            // The retry listener is attached only for the error state.
            footerView.setOnClickListener(errorListener);
        }
        // Scrolls to the last adapter position, which is the footer, so the new state is visible.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * 设置已有LoadingFooter的状态
     */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
        // Never adds a footer, so before the other overload has added one this does nothing.
        if (adapter != null && adapter.getFooterViewsCount() > 0) {
            ((LoadingFooter) adapter.getFooterView()).setState(state);
        }
    }

    /**
     * 获取底部状态，没有LoadingFooter时为Normal
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        HeaderAndFooterRecyclerViewAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getFooterViewsCount() > 0) {
            return ((LoadingFooter) adapter.getFooterView()).getState();
        }
        return LoadingFooter.State.Normal;
    }

    private static HeaderAndFooterRecyclerViewAdapter getAdapter(RecyclerView recyclerView) {
        // instanceof is false for null, so a RecyclerView with no adapter also yields null.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return (HeaderAndFooterRecyclerViewAdapter) adapter;
        }
        return null;
    }
}
