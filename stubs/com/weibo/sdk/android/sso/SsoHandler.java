// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.sso.SsoHandler (single sign-on through
// the Weibo app, which cannot be had here): the Weibo account signed in on the device is one fixed
// account, and authorize completes at once with a fresh token "sina-<uid>-<uuid>" of that account,
// valid for a day, which the stand-in TV API server accepts for loginWeibo/bindWeibo.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	private static final long EXPIRES_IN = 24 * 60 * 60;
	/** The uid of the Weibo account signed in on the device. */
	private static final String UID = "1860301001";

	/**
	 * Both arguments are ignored here, so the app key held by weibo never reaches the token,
	 * unlike the real handler, which passes it to Weibo.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "sina-" + UID + "-" + UUID.randomUUID());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** authorize opens no sign-in page here, so no page result ever comes back to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
