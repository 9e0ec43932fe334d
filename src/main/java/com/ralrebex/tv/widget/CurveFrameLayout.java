/*
 * Draws a polyline of recent y values over a FrameLayout. addPoint appends and trims under a lock
 * on the list, and onDraw reads the same list under that lock. Points are laid out from right to
 * left at a fixed 4 dp spacing.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralrebex.tv.R;

import java.util.ArrayList;

/**
 * 识别时的音量曲线：每个点是一个纵坐标，最新的点在最右边，旧点向左移出。
 * 状态 0 为识别中，1 为识别成功，两种状态曲线颜色不同。
 * addPoint 可以在录音线程调用，之后用 postInvalidate 重画。
 */
public class CurveFrameLayout extends FrameLayout {
	private final ArrayList<Integer> points = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final float step;
	private int state;

	public CurveFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; without this line the curve is never drawn.
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		step = 4 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void addPoint(int y) {
		synchronized (points) {
			points.add(y);
			// Keeps just enough points to span the width. At density 2 the step is 8 px, so a 400
			// px view keeps 51 points covering x 0 to 400. Before layout the width is 0 and the
			// cap is 512.
			int max = getWidth() > 0 ? (int) (getWidth() / step) + 1 : 512;
			while (points.size() > max) {
				points.remove(0);
			}
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The color is read on every draw, so setState shows on the next invalidate.
		paint.setColor(getResources().getColor(state == 1 ? R.color.curve_identified : R.color.curve_identifying));
		path.reset();
		synchronized (points) {
			int n = points.size();
			// The newest point lands on the right edge. With fewer points than fit, the curve
			// starts partway across.
			float x = getWidth() - (n - 1) * step;
			for (int i = 0; i < n; i++, x += step) {
				if (i == 0) {
					path.moveTo(x, points.get(i));
				} else {
					path.lineTo(x, points.get(i));
				}
			}
		}
		canvas.drawPath(path, paint);
	}
}
