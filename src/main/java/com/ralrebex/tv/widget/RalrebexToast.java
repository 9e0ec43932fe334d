/*
 * Wraps one reused Toast, so a new message replaces the one showing instead of queueing behind it.
 */
package com.ralrebex.tv.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：同一实例只用一个 Toast，新提示直接替换正在显示的旧提示。
 */
public class RalrebexToast {
	private Context context;
	private Toast toast;

	public RalrebexToast(Context context) {
		// The application context is kept, so the wrapper never holds an activity alive.
		this.context = context.getApplicationContext();
	}

	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
