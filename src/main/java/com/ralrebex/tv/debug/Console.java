/*
 * Static log helpers that pass everything to android.util.Log; the private constructor keeps the
 * class from being instantiated.
 */
package com.ralrebex.tv.debug;

import android.util.Log;

/**
 * 日志输出，统一经过android.util.Log。
 */
public class Console {
	private static final String TAG = "RalreBexTV";

	private Console() {
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so a null is logged as text
		// rather than passed to Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void print(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}
}
