// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android.Weibo), a sign-in service that cannot be
// had here: holds the app key and redirect address the app registers.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;

	private final String appKey;
	private final String redirectUrl;

	private Weibo(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null || !instance.appKey.equals(appKey) || !instance.redirectUrl.equals(redirectUrl)) {
			instance = new Weibo(appKey, redirectUrl);
		}
		return instance;
	}
}
