// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboException: a failure reported by
// the Weibo service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;
}
