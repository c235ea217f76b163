package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for cundong's HeaderAndFooterRecyclerView scroll listener (com.cundong.recyclerview,
 * not served by any registry): when a list comes to rest at its end, it calls
 * onLoadNextPage(recyclerView).
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 停在列表末尾（不能再向下滚动）；末尾的footer高度可以为0
        if (recyclerView.getLayoutManager().getChildCount() > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                && !recyclerView.canScrollVertically(1)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * 滑到底部时调用，子类覆盖以加载下一页
     */
    public void onLoadNextPage(View view) {
    }
}
