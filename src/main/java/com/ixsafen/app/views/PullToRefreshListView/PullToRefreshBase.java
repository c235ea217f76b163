/*
 * Lets a vertical LinearLayout hold one refreshable child and drive a header and a footer
 * LoadingLayout from vertical drags. onInterceptTouchEvent watches each gesture until
 * startPullIfReady picks the layout to pull. That happens once the finger passes the touch slop,
 * the mode allows that direction and the subclass reports its view at the matching edge. From then
 * on the gesture is taken and onTouchEvent feeds pullTo, which sizes that layout at half the
 * finger travel and switches its label between pull and release. On lift, a layout pulled to its
 * full content height stays open as refreshing and the listener is called; otherwise it collapses.
 * mRefreshing blocks new pulls until onRefreshComplete.
 */
package com.ixsafen.app.views.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsafen.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新、上拉加载的基类. Wraps a refreshable view T and owns two loading layouts: the header
 * (pull down from the top) and the footer (pull up at the end); the subclass decides where they
 * sit. A pull that reaches the height of a loading layout and is released starts refreshing: the
 * layout stays open showing its refreshing label and the listener is told. onRefreshComplete()
 * closes both again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Pulled distance = finger distance / FRICTION.
     */
    private static final float FRICTION = 2.0f;

    /**
     * Built by the subclass in the constructor; the header and footer live inside it, not directly
     * in this LinearLayout.
     */
    private T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;

    /**
     * Default lets only the header be pulled; read only when a pull begins, so changing it does
     * not close a layout already open.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * May stay null; release then leaves the layout refreshing with nobody told.
     */
    private OnRefreshListener2<T> mOnRefreshListener;

    /**
     * Pixels the finger must move vertically before a pull can begin, so taps and small jitters
     * stay with the child.
     */
    private int mTouchSlop;
    /**
     * Set on each down, then moved to the point where a pull begins, so the pulled height starts
     * at zero instead of jumping by the slop.
     */
    private float mInitialY;
    private boolean mIsBeingDragged;
    /**
     * The loading layout being pulled (header or footer) while mIsBeingDragged.
     */
    private LoadingLayout mPulling;
    /**
     * Set in release and cleared only by onRefreshComplete; while true, startPullIfReady starts no
     * pull.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both layouts must exist before createRefreshableView runs, because the subclass places
        // them in its view through getHeaderLayout and getFooterLayout; built later, those would
        // return null.
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view fills this layout, so the layout's own area is the list's area and
        // touch coordinates match.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the wrapped view and places getHeaderLayout() and getFooterLayout() in it.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the wrapped view shows its very top, so a pull down may start.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the wrapped view shows its very end, so a pull up may start.
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Called after the footer has grown or shrunk, so the subclass can keep it in sight.
     */
    protected void onFooterPulled() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected final View getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final View getFooterLayout() {
        return mFooterLayout;
    }

    public void setMode(Mode mode) {
        this.mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.mOnRefreshListener = listener;
    }

    /**
     * The labels of the header (includeStart) and/or the footer (includeEnd).
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The list is fixed when the proxy is made, so later calls on the proxy keep targeting the
        // same layouts; with both flags false, every setter does nothing.
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    /**
     * 刷新完成: closes the header and the footer. Harmless when nothing is refreshing.
     */
    public void onRefreshComplete() {
        // Resetting the state to PULL hides the progress bar and restores the pull label; height 0
        // makes onMeasure report zero, collapsing the layout. Both are reset, whichever one was
        // refreshing.
        mRefreshing = false;
        mHeaderLayout.setState(LoadingLayout.PULL);
        mHeaderLayout.setVisibleHeight(0);
        mFooterLayout.setState(LoadingLayout.PULL);
        mFooterLayout.setVisibleHeight(0);
    }

    /**
     * Returns true only once startPullIfReady has set mIsBeingDragged; Android then sends the
     * child a cancel, and the rest of the gesture goes to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start point for the slop check of this gesture; any earlier pull is forgotten.
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startPullIfReady(event.getY());
                }
                break;
            // The gesture ended before a pull began, so the child keeps it and nothing is released
            // here.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    /**
     * Returning true for a down keeps the rest of the gesture coming here when no child consumed
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The start check is repeated because moves can arrive here without having passed
                // through interception, as when no child took the down.
                if (!mIsBeingDragged) {
                    startPullIfReady(event.getY());
                }
                if (mIsBeingDragged) {
                    pullTo(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases only when a pull was in progress, which also guarantees that mPulling
                // was set.
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    release();
                }
                return true;
        }
        return false;
    }

    /**
     * diff is positive when the finger moved down. Example with a 16 px slop and the down at
     * y=100: a move to 110 gives diff 10 and returns; a move to 120 gives diff 20, and if the list
     * is at its top the header is chosen.
     */
    private void startPullIfReady(float y) {
        if (mRefreshing) {
            return;
        }
        float diff = y - mInitialY;
        if (Math.abs(diff) <= mTouchSlop) {
            return;
        }
        // A downward move can pull only the header, and an upward one only the footer; each also
        // needs the mode's permission and the subclass's edge check.
        if (diff > 0 && mMode.showHeader() && isReadyForPullStart()) {
            mPulling = mHeaderLayout;
        } else if (diff < 0 && mMode.showFooter() && isReadyForPullEnd()) {
            mPulling = mFooterLayout;
        } else {
            // Wrong direction or the view is not at its edge: mInitialY is kept, so a later move
            // in the gesture may still start a pull.
            return;
        }
        mIsBeingDragged = true;
        // Re-anchoring here makes pullTo measure from where the pull began, not from the down.
        mInitialY = y;
    }

    private void pullTo(float y) {
        // The sign is flipped for the footer so that an upward move grows it.
        float diff = mPulling == mHeaderLayout ? y - mInitialY : mInitialY - y;
        // Half the finger travel, rounded, never negative. With density 2, contentHeight is 100
        // px: 150 px of travel gives height 75 and PULL, and 220 px gives 110, which is at least
        // 100, so RELEASE. Moving back past the anchor clamps to 0.
        int height = Math.max(0, Math.round(diff / FRICTION));
        mPulling.setVisibleHeight(height);
        // Set on every move, so the label follows the finger back and forth across the threshold.
        mPulling.setState(height >= mPulling.getContentHeight() ? LoadingLayout.RELEASE : LoadingLayout.PULL);
        // The footer grows below the last row, so the subclass is asked to keep it in sight.
        if (mPulling == mFooterLayout) {
            onFooterPulled();
        }
    }

    private void release() {
        // RELEASE means the last pullTo reached contentHeight; anything less collapses without a
        // refresh.
        if (mPulling.getState() != LoadingLayout.RELEASE) {
            // pullTo already left the state at PULL in this case, so only the height needs
            // resetting.
            mPulling.setVisibleHeight(0);
            return;
        }
        // Marked before the listener runs, so a listener that finishes at once and calls
        // onRefreshComplete leaves the flag cleared.
        mRefreshing = true;
        mPulling.setState(LoadingLayout.REFRESHING);
        // Snaps to exactly the content height, since the pull may have gone further than that.
        mPulling.setVisibleHeight(mPulling.getContentHeight());
        if (mPulling == mFooterLayout) {
            onFooterPulled();
        }
        if (mOnRefreshListener != null) {
            if (mPulling == mHeaderLayout) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 可以拉动的方向
     */
    public enum Mode {
        /**
         * 只能下拉刷新
         */
        PULL_FROM_START,
        /**
         * 只能上拉加载
         */
        PULL_FROM_END,
        /**
         * 下拉刷新和上拉加载
         */
        BOTH;

        /**
         * Both checks are read only in startPullIfReady; BOTH passes each of them.
         */
        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * release calls one of these methods once for each completed pull, on the thread delivering
     * touch events; the layout stays open until onRefreshComplete.
     */
    public interface OnRefreshListener2<V extends View> {
        /**
         * 下拉刷新
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * 上拉加载
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Implemented by the proxy from getLoadingLayoutProxy, which forwards each label to every
     * layout it covers.
     */
    public interface ILoadingLayout {
        /**
         * 刚拉动时的提示
         */
        void setPullLabel(CharSequence pullLabel);

        /**
         * 刷新时的提示
         */
        void setRefreshingLabel(CharSequence refreshingLabel);

        /**
         * 拉到一定距离时的提示
         */
        void setReleaseLabel(CharSequence releaseLabel);
    }

    /**
     * A label with a small progress bar, shown only as high as it has been pulled: the header
     * reveals its content from the bottom up, the footer from the top down.
     */
    static class LoadingLayout extends FrameLayout {
        /**
         * PULL is both the resting state and the state during a short pull; RELEASE is past the
         * threshold; REFRESHING holds until onRefreshComplete.
         */
        static final int PULL = 0;
        static final int RELEASE = 1;
        static final int REFRESHING = 2;

        /**
         * 50 dp in pixels, truncated by the cast (density 1.5 gives 75). It is both the release
         * threshold and the height held while refreshing.
         */
        private final int contentHeight;
        /**
         * Starts at 0, so the layout takes no space until pulled.
         */
        private int visibleHeight;
        private int state = PULL;
        private final TextView labelView;
        private final ProgressBar progressBar;
        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;

        LoadingLayout(Context context, boolean header) {
            super(context);
            contentHeight = (int) (50 * getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.GONE);
            content.addView(progressBar);
            labelView = new TextView(context);
            // Left padding of a fifth of the content height puts a gap between the progress bar
            // and the label.
            labelView.setPadding(contentHeight / 5, 0, 0, 0);
            content.addView(labelView);
            // The content is always contentHeight tall; the gravity chooses which edge stays
            // aligned when the frame is shorter.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight,
                    header ? Gravity.BOTTOM : Gravity.TOP));
            if (header) {
                pullLabel = context.getString(R.string.ptr_pull_down_label);
                releaseLabel = context.getString(R.string.ptr_release_down_label);
                refreshingLabel = context.getString(R.string.ptr_refreshing_label);
            } else {
                pullLabel = context.getString(R.string.pull_to_load);
                releaseLabel = context.getString(R.string.release_to_load);
                refreshingLabel = context.getString(R.string.loading);
            }
            // Matches the initial PULL state; setState keeps the label in step after this.
            labelView.setText(pullLabel);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are measured at the full content height whatever the parent asks, then this
            // frame reports visibleHeight, so with visibleHeight 30 of 100 only 30 px show and the
            // content is clipped instead of squeezed.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), visibleHeight);
        }

        int getContentHeight() {
            return contentHeight;
        }

        void setVisibleHeight(int height) {
            // Skips the layout pass when a move rounds to the same height as before.
            if (visibleHeight != height) {
                visibleHeight = height;
                requestLayout();
            }
        }

        int getState() {
            return state;
        }

        /**
         * Also re-run by the label setters so that a new label shows at once if its state is
         * current.
         */
        void setState(int state) {
            this.state = state;
            progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
            // Any state other than REFRESHING or RELEASE shows the pull label.
            labelView.setText(state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel);
        }

        void setPullLabel(CharSequence label) {
            pullLabel = label;
            setState(state);
        }

        void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
            setState(state);
        }

        void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            setState(state);
        }
    }
}
