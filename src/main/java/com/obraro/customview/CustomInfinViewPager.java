/*
 * Infinite-loop ViewPager whose swiping can be switched off with setPagingEnabled; paging starts
 * enabled.
 */
package com.obraro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zyl.androidinfiniteloopviewpager.InfiniteLoopViewPager;

/**
 * 控制左右滑动的ViewPager
 */
public class CustomInfinViewPager extends InfiniteLoopViewPager {

    private boolean isPagingEnabled = true;

    public CustomInfinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With paging off, false is returned without calling super, so touches never move the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

    /**
     * Returning false here while disabled lets child views keep their touches instead of the pager
     * taking over the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
