// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboDialogError: a failure of the
// authorization page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	private static final long serialVersionUID = 1L;
}
