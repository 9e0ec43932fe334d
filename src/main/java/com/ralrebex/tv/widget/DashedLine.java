/*
 * A View that draws one dashed horizontal stroke through its vertical middle, from x 0 to its full
 * width.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ralrebex.tv.R;

/**
 * 水平虚线，画在视图高度的正中，占满宽度。
 */
public class DashedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashedLine(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(context.getResources().getColor(R.color.tools_msg_color));
		// At least 1 px wide, so the line stays visible at low densities.
		paint.setStrokeWidth(Math.max(1f, density));
		// Dashes are 4 dp long with 3 dp gaps; at density 1.5 that is 6 px on and 4.5 px off.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		// The reused path is cleared on each draw, because the width or height may have changed
		// since the last one.
		path.reset();
		path.moveTo(0, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, paint);
	}
}
