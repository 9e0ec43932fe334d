package com.ralrebex.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在SharedPreferences中。
 */
public class PreferenceUtil {
	private static final String NAME = "ralrebex_tv";
	private final SharedPreferences prefs;

	private PreferenceUtil(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 每次按传入的Context取设置（系统已缓存SharedPreferences）。
	 */
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
