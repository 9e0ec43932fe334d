package com.ralrebex.tv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 与Context相关的界面辅助。
 */
public class ContextUtil {

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 以图片平铺（横纵重复）作为背景。
	 */
	public static Drawable getRepeatBg(Context context, Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		return drawable;
	}
}
