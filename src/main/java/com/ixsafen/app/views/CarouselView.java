/*
 * The adapter passed to setAdapter is wrapped in a PagerAdapter that asks it for page views, and
 * the row of dots is rebuilt to match its count. One Runnable drives auto-play: it moves the pager
 * to the next page and reposts itself through startAutoPlay, which first removes any pending copy
 * and posts only while attached with more than one page. Touch and attach callbacks cancel or
 * restart that Runnable, and a page-change listener keeps the dots in step with both automatic and
 * swiped changes.
 */
package com.ixsafen.app.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 轮播图: shows the views of its adapter one page at a time, with a dot per page, turns to the
 * next page by itself every few seconds (back to the first after the last) and reports a tap on a
 * page with that page's adapter position. Auto-play stops while a finger is down and while the
 * view is detached.
 */
public class CarouselView extends FrameLayout {

    /**
     * 自动翻页的间隔
     */
    private static final int INTERVAL = 4000;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Adapter adapter;
    private OnPageClickListener onPageClickListener;
    private boolean attached;

    /**
     * Example with 3 pages: from page 2 the next index is (2 + 1) % 3 = 0, so it scrolls back to
     * the first page.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getPageCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reschedules itself; startAutoPlay ends the chain once detached or down to one page.
            startAutoPlay();
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Added first so that the dots, added after it, are drawn over the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Reads the count from the current adapter on each call.
                return getPageCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A null convertView makes the adapter build a new view for each page; position is
                // captured for the click callback.
                final View view = CarouselView.this.adapter.getView(position, null, container);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onPageClickListener != null) {
                            onPageClickListener.onClick(view, position);
                        }
                    }
                });
                // The view is added to the container and also returned as the key, which
                // isViewFromObject matches by identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        //小圆点
        indicatorLayout.removeAllViews();
        int count = getPageCount();
        // A single page gets no dots, since the loop body runs only when count is above 1.
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicatorLayout.addView(dot, lp);
        }
        selectIndicator(0);
        startAutoPlay();
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    private int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Each call gives every dot a new oval: opaque white for the selected one,
            // half-transparent white for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private void startAutoPlay() {
        // Removing first keeps at most one post pending.
        removeCallbacks(nextPage);
        if (attached && getPageCount() > 1) {
            postDelayed(nextPage, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Seen here before the pager consumes the event, so a press pauses auto-play and a release
        // or cancel restarts the full interval.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(nextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before removal so no later call reposts while detached.
        attached = false;
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives (int) 5.0 = 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A tap on a page: imageView is the page's view, position its adapter position.
     */
    public interface OnPageClickListener {
        void onClick(View imageView, int position);
    }
}
