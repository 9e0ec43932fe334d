/*
 * A ListView that turns off its own drawn backgrounds in the constructor, so whatever lies behind
 * it shows through.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 没有背景的列表：滚动缓存、点击选中和边缘渐隐都透明，列表下面的背景图始终可见。
 */
public class NoBackListView extends ListView {

	public NoBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after super, so it overrides anything the XML attributes set for these properties.
		clearBackground();
	}

	private void clearBackground() {
		setCacheColorHint(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalFadingEdgeEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
