// Stand-in for the unserved com.wx.wheelview library: a vertical scroll-wheel picker hosting the adapter's rows.
package com.wx.wheelview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.util.WheelUtils;

import java.util.List;
import java.util.Map;

/** Selected row in the middle; drag and fling snap to a row. A joined wheel shows joinDatas' list for the selection. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class WheelView extends ViewGroup {
    // Only Holo exists here, while the library's Skin also has Common and None; a null skin draws
    // no divider lines.
    public enum Skin { Holo }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }

    private BaseWheelAdapter adapter;
    private int wheelSize = 3;
    private boolean wheelClickable;
    private Skin skin;
    private int selection;
    private int itemHeight;
    private OnWheelItemSelectedListener listener;
    private WheelView joined;
    private Map<?, ? extends List<?>> joinDatas;

    private final Scroller scroller;
    private final Paint linePaint = new Paint();
    private final int touchSlop, minFling, maxFling;
    private VelocityTracker tracker;
    private ValueAnimator animator;
    private float downY, lastY;
    private boolean dragging;

    private final Runnable notifySelection = new Runnable() {
        @Override
        public void run() {
            if (selection >= adapter.getCount()) return;
            Object item = adapter.getItem(selection);
            if (joined != null && joinDatas != null) joined.setWheelData(joinDatas.get(item));
            if (listener != null) listener.onItemSelected(selection, item);
        }
    };

    // A ViewGroup that lays out every row itself, unlike the library's WheelView, which extends
    // ListView.
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        linePaint.setColor(0xff33b5e5);
        linePaint.setStrokeWidth(WheelUtils.dip2px(context, 1.5f));
    }

    public void setWheelAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        bindRows();
    }

    public BaseWheelAdapter getAdapter() {
        return adapter;
    }

    /** Shows the new list from its first item. */
    public void setWheelData(List list) {
        adapter.setData(list);
        bindRows();
        if (animator != null) animator.cancel();
        selection = 0;
        scrollTo(0, 0);
        removeCallbacks(notifySelection);
        post(notifySelection);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    // Any size is taken here, unlike the library, which throws when the wheel size is even.
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        requestLayout();
    }

    public void setWheelClickable(boolean clickable) {
        wheelClickable = clickable;
    }

    public int getSelection() {
        return selection;
    }

    public int getCurrentPosition() {
        return selection;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void join(WheelView wheelView) {
        joined = wheelView;
    }

    public void joinDatas(Map<?, ? extends List<?>> datas) {
        joinDatas = datas;
    }

    private void bindRows() {
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View row = adapter.bindView(i, old, this);
            if (row != old) {
                if (old != null) removeViewAt(i);
                addView(row, i);
            }
        }
        while (getChildCount() > n) removeViewAt(n);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padX = getPaddingLeft() + getPaddingRight();
        boolean freeWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int childWidthSpec = freeWidth ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padX), MeasureSpec.EXACTLY);
        int maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        if (maxHeight > 0) itemHeight = maxHeight;
        else if (itemHeight == 0) itemHeight = WheelUtils.dip2px(getContext(), 45);
        int width = freeWidth ? maxWidth + padX : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * wheelSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** Top of the middle row, where the row at the current scroll position is drawn. */
    private int centerTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = centerTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int y = top + i * itemHeight + (itemHeight - child.getMeasuredHeight()) / 2;
            child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        if (!dragging && (animator == null || !animator.isRunning())) scrollTo(0, selection * itemHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            float top = getScrollY() + centerTop();
            canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
            canvas.drawLine(getPaddingLeft(), top + itemHeight, getWidth() - getPaddingRight(), top + itemHeight, linePaint);
        }
    }

    private int maxScroll() {
        return Math.max(0, getChildCount() - 1) * itemHeight;
    }

    private int nearestRow(int scrollY) {
        return itemHeight == 0 ? 0 : Math.round((float) scrollY / itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0 || itemHeight == 0) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollTo(0, Math.max(0, Math.min(maxScroll(), Math.round(getScrollY() + lastY - y))));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    tracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) tracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
                        int duration = scroller.getDuration();
                        int end = scroller.getFinalY();
                        scroller.abortAnimation();
                        settle(nearestRow(end), duration);
                    } else {
                        settle(nearestRow(getScrollY()), 200);
                    }
                } else if (wheelClickable) {
                    settle((int) Math.floor((y + getScrollY() - centerTop()) / itemHeight), 250);
                } else {
                    settle(nearestRow(getScrollY()), 200);
                }
                dragging = false;
                tracker.recycle();
                tracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracker.recycle();
                tracker = null;
                settle(nearestRow(getScrollY()), 200);
                break;
        }
        return true;
    }

    /** Scrolls to row (kept in range) and selects it when the scroll ends. */
    private void settle(int row, int duration) {
        final int target = Math.max(0, Math.min(getChildCount() - 1, row));
        final int targetY = target * itemHeight;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(getScrollY(), targetY);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled scroll stops short of the row and selects nothing.
                if (getScrollY() == targetY && target != selection) {
                    selection = target;
                    notifySelection.run();
                }
            }
        });
        animator.start();
    }
}
