// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.sso.SsoHandler (single sign-on through
// the Weibo app, which cannot be had here): authorize completes at once with a fresh token
// "sina-<uuid>" valid for a day, which the stand-in TV API server accepts for loginWeibo/bindWeibo.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	/** request code of a Weibo sign-in page started for result */
	public static final int REQUEST_CODE = 0x5150;
	private static final long EXPIRES_IN = 24 * 60 * 60;

	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Bundle values = new Bundle();
		values.putString("access_token", "sina-" + UUID.randomUUID());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** Passes on the result of a Weibo sign-in page: its token, or a cancel. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
