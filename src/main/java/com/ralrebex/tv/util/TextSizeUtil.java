/*
 * Shrinks a TextView's font one pixel at a time until the text fits a given width, then sets the
 * text.
 */
package com.ralrebex.tv.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 缩小字号使文字在给定宽度内放得下。
 */
public class TextSizeUtil {
	private static final float MIN_SIZE_PX = 8f;
	private final Paint paint = new Paint();

	public void setTextFitSize(TextView view, String text, int width) {
		if (text == null) {
			text = "";
		}
		float size = view.getTextSize();
		// Padding comes off first: with a width of 200 and padding 10 on each side, the text must
		// fit in 180 px. If nothing is left, the size is not touched.
		int avail = width - view.getPaddingLeft() - view.getPaddingRight();
		if (avail > 0) {
			paint.set(view.getPaint());
			paint.setTextSize(size);
			// Starts from the view's current size, so it never grows. It stops at 8 px even if the
			// text still overflows.
			while (size > MIN_SIZE_PX && paint.measureText(text) > avail) {
				size -= 1f;
				paint.setTextSize(size);
			}
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		view.setText(text);
	}
}
