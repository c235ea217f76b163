/*
 * A list footer that shows one of four states: hidden, loading with a spinner, end of list, or
 * network error. setState both records the state and updates the spinner and text, and getState
 * returns the state set last.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsafen.app.R;

/**
 * RecyclerView底部的加载状态
 */
public class LoadingFooter extends FrameLayout {

    private State mState = State.Normal;
    private View mContent;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadingFooter(Context context) {
        super(context);
        // RecyclerView.LayoutParams let the footer be added as a list item spanning the full
        // width.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The layout is inflated into this frame, so the three lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_loading_footer, this, true);
        mContent = findViewById(R.id.layout_loading_footer);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_loading_footer);
        mTextView = (TextView) findViewById(R.id.text_loading_footer);
        // Starts hidden.
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
            case Normal:
                // Only the container is hidden; the spinner and text keep their last values until
                // another state shows them.
                mContent.setVisibility(GONE);
                break;
            case Loading:
                mContent.setVisibility(VISIBLE);
                // Loading is the only state that shows the spinner; TheEnd and NetWorkError hide
                // it.
                mProgressBar.setVisibility(VISIBLE);
                mTextView.setText("正在加载...");
                break;
            case TheEnd:
                mContent.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mTextView.setText("已经到底了");
                break;
            case NetWorkError:
                mContent.setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mTextView.setText("网络不给力，点击重试");
                break;
        }
    }

    public enum State {
        /**
         * 正常，不显示
         */
        Normal,
        /**
         * 没有更多了
         */
        TheEnd,
        /**
         * 加载中
         */
        Loading,
        /**
         * 网络错误
         */
        NetWorkError
    }
}
