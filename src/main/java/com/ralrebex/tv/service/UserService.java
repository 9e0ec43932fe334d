package com.ralrebex.tv.service;

import android.content.Context;

import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博登录与绑定。type为微博类型（"1"新浪），tokenSecret、openId没有时传null。
 */
public class UserService {
	private static UserService service;

	private UserService() {
	}

	public static synchronized UserService getService() {
		if (service == null) {
			service = new UserService();
		}
		return service;
	}

	/**
	 * 用微博授权登录。返回的Response含user_id、nick_name、is_sweibo_check、is_qweibo_check、is_qzweibo_check。
	 */
	public String loginWeibo(Context context, String type, String token, String tokenSecret, String openId) {
		return post(context, "loginWeibo", type, token, tokenSecret, openId);
	}

	/**
	 * 把微博授权绑定到当前用户。
	 */
	public String bindWeibo(Context context, String type, String token, String tokenSecret, String openId) {
		return post(context, "bindWeibo", type, token, tokenSecret, openId);
	}

	private String post(Context context, String endpoint, String type, String token, String tokenSecret, String openId) {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("type", type));
		list.add(new Parameter("token", token));
		if (tokenSecret != null) {
			list.add(new Parameter("token_secret", tokenSecret));
		}
		if (openId != null) {
			list.add(new Parameter("open_id", openId));
		}
		return new HttpClient().httpPost(URLHelper.HOST_TV_API + endpoint, URLHelper.getParamsString(context, list, true));
	}
}
