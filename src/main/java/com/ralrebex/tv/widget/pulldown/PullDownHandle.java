/*
 * Drives the pull-to-refresh header. PullDownRelativeLayout feeds it drag distances and the
 * release, and it moves between IDLE, PULLING and REFRESHING. Every height change goes through
 * setHeight, which resizes pullView, shows or hides it and tells the delegate. Settling to a
 * target height is a Runnable posted again every 16 ms on the main looper, so all size changes run
 * on the UI thread. A new drag or a new target cancels the pending frame.
 */
package com.ralrebex.tv.widget.pulldown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.util.DensityUtil;

/**
 * 下拉刷新的状态与下拉区。手指下拉时下拉区随之变高（阻尼一半），超过刷新高度后松开即刷新，
 * 否则收回。刷新结束由调用方 pullAuto(false) 收回。高度每次变化都告诉 delegate。
 */
public class PullDownHandle {

	public interface IPullDownDelegate {
		/** 此刻能否开始下拉 */
		boolean isMoveable();

		void onRefresh();

		/** 没拉够就松手，下拉取消 */
		void onRefreshCancle();

		/** 下拉区高度变为 height 像素 */
		void onChanging(int height);
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;
	private static final long FRAME_MS = 16;

	private final IPullDownDelegate delegate;
	private final RelativeLayout pullView;
	private final TextView stateText;
	private final int refreshHeight;
	private final int maxHeight;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int state = IDLE;
	private int height;
	private int target;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Each frame moves a quarter of the remaining gap, but at least refreshHeight/10+1.
			// With refreshHeight at 120 px, collapsing from 300 goes 225, 169, 127, 96, 72, 54,
			// 41, 28, 15, 2, then snaps to 0.
			int step = Math.max(Math.abs(height - target) / 4, refreshHeight / 10 + 1);
			if (Math.abs(height - target) <= step) {
				setHeight(target);
				// Only reaching 0 returns to IDLE. Settling at refreshHeight keeps REFRESHING
				// until pullAuto(false).
				if (target == 0) {
					state = IDLE;
				}
			} else {
				setHeight(height + (target > height ? step : -step));
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public PullDownHandle(IPullDownDelegate delegate, RelativeLayout pullView, Context context) {
		this.delegate = delegate;
		this.pullView = pullView;
		refreshHeight = DensityUtil.dp2px(context, 60);
		maxHeight = DensityUtil.dp2px(context, 150);

		stateText = new TextView(context);
		stateText.setTextColor(context.getResources().getColor(R.color.pull_down_text));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		pullView.addView(stateText, lp);
		// Starts hidden, with height 0 until the first pull or pullAuto(true).
		pullView.setVisibility(View.GONE);
	}

	/** 自动展开并刷新（true），或收回下拉区（false）。 */
	public void pullAuto(boolean open) {
		if (open) {
			startRefresh();
		} else if (state != IDLE || height > 0) {
			animateTo(0);
		}
	}

	public boolean isShowing() {
		return state != IDLE || height > 0;
	}

	/** 刷新中不能再拉，其余由 delegate 决定。 */
	boolean canPull() {
		return state != REFRESHING && delegate.isMoveable();
	}

	/** 手指已从按下处往下移动 distance 像素。 */
	void onPull(int distance) {
		// Any running settle animation is stopped, so the finger takes over the height.
		handler.removeCallbacks(animation);
		state = PULLING;
		// Half the finger travel, clamped to 0..maxHeight. At density 2, 400 px of drag gives 200,
		// and anything past 600 px stays at 300.
		setHeight(Math.max(0, Math.min(maxHeight, distance / 2)));
		stateText.setText(height >= refreshHeight ? R.string.pull_down_release : R.string.pull_down_pull);
	}

	void onRelease() {
		// Releases that did not follow onPull are ignored, for example during a refresh.
		if (state != PULLING) {
			return;
		}
		if (height >= refreshHeight) {
			startRefresh();
		} else {
			animateTo(0);
			delegate.onRefreshCancle();
		}
	}

	private void startRefresh() {
		state = REFRESHING;
		stateText.setText(R.string.pull_down_refreshing);
		// State is set before animating, so canPull refuses new drags at once. onRefresh runs
		// after the first frame is queued, not after the animation ends.
		animateTo(refreshHeight);
		delegate.onRefresh();
	}

	private void animateTo(int h) {
		target = h;
		handler.removeCallbacks(animation);
		handler.post(animation);
	}

	private void setHeight(int h) {
		height = h;
		ViewGroup.LayoutParams lp = pullView.getLayoutParams();
		// Layout params are null before pullView is attached. In that case only the visibility and
		// the delegate are updated.
		if (lp != null) {
			lp.height = h;
			pullView.setLayoutParams(lp);
		}
		pullView.setVisibility(h > 0 ? View.VISIBLE : View.GONE);
		delegate.onChanging(h);
	}
}
