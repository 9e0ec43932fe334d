package com.ralrebex.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrebex.tv.model.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 服务器地址与请求参数。服务器根地址取系统属性ralrebex.api。
 */
public class URLHelper {

	public static final String	BASE						= System.getProperty("ralrebex.api", "http://tvapi.example/");

	public static final String	HOST_TV_API					= BASE + "tv_api/";

	public static final String	HOST_EPG_IDENTIFY			= HOST_TV_API + "epgIdentify";

	public static final String	HOST_EPG_IDENTIFY_RESULT	= HOST_TV_API + "epgIdentifyResult";

	public static final String	KEY_COPYRIGHT_ID			= "copyright_id";

	public static final String	COPYRIGHT_ID				= "1";

	private static final String	KEY_USER_ID					= "user_id";

	/** 当前登录用户id，未登录为"" */
	public static String		USER_ID						= "";

	/**
	 * 拼出URL编码的查询串：copyright_id、user_id（withUser时）以及list中的参数，不带前导'?'。
	 */
	public static String getParamsString(Context context, List<Parameter> list, boolean withUser) {
		StringBuilder sb = new StringBuilder();
		append(sb, KEY_COPYRIGHT_ID, COPYRIGHT_ID);
		if (withUser) {
			append(sb, KEY_USER_ID, USER_ID);
		}
		if (list != null) {
			for (Parameter p : list) {
				append(sb, p.name, p.value);
			}
		}
		return sb.toString();
	}

	/**
	 * 网页地址后附加的参数（含用户）。
	 */
	public static String getUrlParameter(Context context, List<Parameter> list) {
		return getParamsString(context, list, true);
	}

	public static boolean networkIsEnable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// A network that is missing, or active but not yet connected, counts as no network.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static void append(StringBuilder sb, String name, String value) {
		// The '&' only goes between pairs, so the result never starts or ends with one.
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(encode(name)).append('=').append(encode(value));
	}

	public static String encode(String s) {
		try {
			// A null becomes an empty value. Every Java runtime must support UTF-8, so the catch
			// is not reached in practice.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
