/*
 * Sends every touch through track, from both onInterceptTouchEvent and onTouchEvent. When a
 * downward drag passes the slop and the handle allows it, pulling is set and interception takes
 * the rest of the gesture from the child. Distances and the release then go to PullDownHandle.
 */
package com.ralrebex.tv.widget.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 包住可下拉内容的布局：向下拖动超过触摸阈值、且 PullDownHandle 允许时，接管这次触摸，
 * 把拖动距离和松手交给它；否则触摸照常交给子视图。
 */
public class PullDownRelativeLayout extends RelativeLayout {
	private PullDownHandle handle;
	private final int touchSlop;
	private float downY;
	private boolean pulling;

	public PullDownRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPullDownHandle(PullDownHandle handle) {
		this.handle = handle;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		// Returning true here sends the child a cancel and sends the remaining events to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 子视图都不要的按下也收下，这样后面的移动还能到这里
		boolean handled = track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
		return handled || super.onTouchEvent(ev);
	}

	/** 返回这次事件是否属于下拉。 */
	private boolean track(MotionEvent ev) {
		// Without a handle, every event passes through untouched.
		if (handle == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Only downward travel counts, because the difference must be positive.
			if (!pulling && ev.getY() - downY > touchSlop && handle.canPull()) {
				pulling = true;
				// Moving the origin by the slop makes the pull start at 0 instead of jumping. Down
				// at y 100 with slop 16, a move to 130 gives distance 14 and a height of 7.
				downY += touchSlop;
			}
			if (pulling) {
				handle.onPull((int) (ev.getY() - downY));
			}
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				handle.onRelease();
				return true;
			}
			return false;
		default:
			// Other actions, such as extra pointers, are claimed only while pulling.
			return pulling;
		}
	}
}
