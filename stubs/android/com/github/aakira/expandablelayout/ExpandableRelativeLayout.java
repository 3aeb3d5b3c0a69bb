// Stand-in for the unserved com.github.aakira.expandablelayout library: a RelativeLayout whose height opens and closes.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

/** Starts collapsed (height 0); shown height is the measured content height times the open fraction. */
public class ExpandableRelativeLayout extends RelativeLayout {
    private boolean expanded;
    private float fraction;
    private long duration = 300;
    private ValueAnimator animator;

    /**
     * attrs reaches only RelativeLayout, so the library's ael_ attributes (expanded, duration,
     * interpolator, orientation) are ignored. The layout always starts collapsed, vertical, with a
     * 300 ms duration.
     */
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expand(duration, new AccelerateDecelerateInterpolator());
    }

    public void collapse() {
        collapse(duration, new AccelerateDecelerateInterpolator());
    }

    public void toggle() {
        if (expanded) collapse(); else expand();
    }

    public void expand(long duration, TimeInterpolator interpolator) {
        moveTo(true, duration, interpolator);
    }

    public void collapse(long duration, TimeInterpolator interpolator) {
        moveTo(false, duration, interpolator);
    }

    private void moveTo(boolean open, long duration, TimeInterpolator interpolator) {
        expanded = open;
        if (animator != null) animator.cancel();
        float target = open ? 1f : 0f;
        if (duration <= 0) {
            setFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setFraction(float f) {
        fraction = f;
        requestLayout();
    }
}
