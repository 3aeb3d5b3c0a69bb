/*
 * Takes a vertical drag away from the child views once it moves past the system touch slop. Down,
 * up and cancel record the starting y and clear the scrolling flag. Each move compares the current
 * y with that start, and once the gap exceeds the slop, the flag is set and every later move is
 * intercepted until the next down, up or cancel.
 */
package com.obraro.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class InterceptingLinearLayout extends LinearLayout {

	private int mTouchSlop;
	private float y1, y2;
	private boolean mIsScrolling = false;

	public InterceptingLinearLayout(Context context) {
		super(context);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public InterceptingLinearLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	public InterceptingLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean shouldInterceptTouch = false;
		final int action = MotionEventCompat.getActionMasked(ev);

		switch(action) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsScrolling) {
					shouldInterceptTouch = true;
				} else {
					y2 = ev.getY();
					// The cast truncates toward zero. With a slop of 8 and a start of 100, a y of
					// 108.9 gives 8, which is not yet past the slop, while 109.2 gives 9 and
					// intercepts.
					final int yDiff = (int) (y2 - y1);
					if (Math.abs(yDiff) > Math.abs(mTouchSlop)) {
						mIsScrolling = true;
						shouldInterceptTouch = true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_DOWN:
				y1 = ev.getY();
				mIsScrolling = false;
		}

		return shouldInterceptTouch;
	}
}
