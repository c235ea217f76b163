/*
 * Builds its own layout in code: a ViewPager filling a FrameLayout, with a row of indicator dots
 * over it. setData must come after onCreateView, because it uses the pager and dot layout created
 * there. setCycle must come before setData, because the dot count, the first page and the click
 * index all read isCycle. A page-change listener keeps the dots in step and swaps the end copies
 * in cycle mode. A handler runs the wheel runnable, which is removed when the wheel is turned off
 * or the view is destroyed.
 */
package com.ixsafen.app.cycleviewpager.lib;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsafen.app.domin.HomeImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播 fragment (declared with a fragment tag in the layout). setData gets the page views
 * and the ads they show. In cycle mode the views are [last ad, every ad, first ad]: reaching one
 * of the two copies at the ends jumps to the real page, so paging never stops. With the wheel on,
 * the pages turn by themselves.
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment {

    /**
     * 自动轮播的间隔
     */
    private static final int TIME = 5000;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<ImageView> imageViews = new ArrayList<>();
    private List<HomeImage> infos;
    private ImageCycleViewListener mImageCycleViewListener;
    private CycleViewPagerHandler handler;
    private boolean isCycle = false;
    private boolean isWheel = false;

    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops re-posting itself when the wheel is off or there is at most one
            // page. Without cycle, next wraps by modulo: with 3 views on page 2, next is 3 and 3 %
            // 3 = 0. In cycle mode it just advances onto the end copy, which the idle handler then
            // swaps for the real page.
            if (isWheel && imageViews.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(isCycle ? next : next % imageViews.size(), true);
                handler.postDelayed(this, TIME);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler is created here, so setWheel needs the view to exist first.
        handler = new CycleViewPagerHandler(getActivity());
        FrameLayout layout = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        layout.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(dp(8), 0, dp(8), dp(8));
        layout.addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 循环模式下滑到两头的副本时，换到对应的真实页面
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(imageViews.size() - 2, false);
                    } else if (current == imageViews.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        return layout;
    }

    /**
     * 在加载数据前设置是否循环
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * @param views    the page views; in cycle mode [last, all..., first]
     * @param list     the ads; views.get(i) shows list.get(i - 1) in cycle mode, list.get(i) otherwise
     * @param listener told the ad, the page position and the page view of a tapped page
     */
    public void setData(List<ImageView> views, List<HomeImage> list, ImageCycleViewListener listener) {
        this.imageViews = views;
        this.infos = list;
        this.mImageCycleViewListener = listener;
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageCycleViewListener == null) {
                        return;
                    }
                    // Maps a page back to its ad. In cycle mode the views are shifted by one, so
                    // position 0 (the copy of the last ad) gives -1 and wraps to the last ad. The
                    // trailing copy gives infos.size() and wraps to 0.
                    int index = isCycle ? position - 1 : position;
                    if (index < 0) {
                        index = infos.size() - 1;
                    } else if (index >= infos.size()) {
                        index = 0;
                    }
                    mImageCycleViewListener.onImageClick(infos.get(index), position, v);
                }
            });
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The pages are the given views themselves; the adapter creates nothing. Each view
                // is added to the container when instantiated, so it must not already have a
                // parent at that moment.
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = imageViews.get(position);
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
        // One dot per real ad: in cycle mode the two copies are not counted. With a single ad, no
        // dots are drawn.
        int count = isCycle ? views.size() - 2 : views.size();
        for (int i = 0; count > 1 && i < count; i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.leftMargin = dp(3);
            dotParams.rightMargin = dp(3);
            indicatorLayout.addView(dot, dotParams);
        }
        // Starts on the first real ad, which is position 1 in cycle mode. selectIndicator is
        // called directly so the dots are colored before any page change is reported.
        int first = isCycle && views.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(first, false);
        selectIndicator(first);
    }

    /**
     * 设置自动轮播
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, TIME);
        }
    }

    /**
     * 小圆点居中（默认在右下角）
     */
    public void setIndicatorCenter() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    private void selectIndicator(int position) {
        // Converts the page to a dot index. Adding count before the modulo wraps the copies: with
        // 3 dots, page 0 gives -1 and becomes 2, and page 4 gives 3 and becomes 0.
        int selected = isCycle ? position - 1 : position;
        int count = indicatorLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each call builds a new drawable per dot. The selected dot is solid white and the
            // rest are half-transparent white.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == (selected + count) % count ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDestroyView() {
        // The handler is null if the view was never created. Removing the callback stops the wheel
        // from driving a destroyed pager.
        if (handler != null) {
            handler.removeCallbacks(wheelRunnable);
        }
        super.onDestroyView();
    }

    /**
     * 轮播图点击
     */
    public interface ImageCycleViewListener {
        void onImageClick(HomeImage info, int position, View imageView);
    }
}
