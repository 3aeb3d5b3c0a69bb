// Stand-in for the unserved com.zyl.androidinfiniteloopviewpager library: a ViewPager that loops over its pages.
package com.zyl.androidinfiniteloopviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Uses a ViewPagerLoopAdapter's layout (real pages at 1..n, copies at 0 and n + 1): when a swipe
 * comes to rest on a copy, the pager jumps without animation to the real page it repeats.
 */
public class InfiniteLoopViewPager extends ViewPager {
    private ViewPagerLoopAdapter loopAdapter;
    private ViewPagerLoopIndicator indicator;

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null && loopAdapter != null) indicator.setCurrent(loopAdapter.toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != SCROLL_STATE_IDLE || loopAdapter == null) return;
                int n = loopAdapter.getRealCount();
                if (n == 0) return;
                if (getCurrentItem() == 0) setCurrentItem(n, false);
                else if (getCurrentItem() == n + 1) setCurrentItem(1, false);
            }
        });
    }

    public void setAdapter(ViewPagerLoopAdapter adapter, ViewPagerLoopIndicator indicator) {
        loopAdapter = adapter;
        this.indicator = indicator;
        setAdapter(adapter);
        if (indicator != null) {
            indicator.setCount(adapter.getRealCount());
            indicator.setCurrent(0);
        }
        setCurrentItem(1, false);
    }
}
