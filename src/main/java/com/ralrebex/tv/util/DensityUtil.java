package com.ralrebex.tv.util;

import android.content.Context;

/**
 * dp与px换算及屏幕参数。
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	public static int getScreenHeightPX(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
