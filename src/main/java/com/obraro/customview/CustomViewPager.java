/*
 * ViewPager whose swiping can be switched off with setPagingEnabled; paging starts enabled.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 控制左右滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With paging off, false is returned before super runs, so the touch never scrolls the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    public boolean isPagingEnabled() {
        return isPagingEnabled;
    }

    /**
     * Never intercepting while disabled leaves the whole gesture to the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
