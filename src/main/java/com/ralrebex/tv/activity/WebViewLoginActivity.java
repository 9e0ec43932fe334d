/*
 * Runs a web sign-in inside a WebView and turns its final redirect into a stored login. onCreate
 * runs findView, setListener and init in that order, so the WebViewClient is attached before init
 * loads the start page. Every URL the page opens or starts passes through handleUrl. The first one
 * containing "loginResult" is parsed once, saved through saveAccount on success, and ends the
 * screen. Subclasses can change the start page and the success code through getPageUrl and
 * getSuccessCode.
 */
package com.ralrebex.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrebex.tv.R;
import com.ralrebex.tv.RalreBexApplication;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

/**
 * Web sign-in for Tencent Weibo / QZone. The page given in intent_url_weibo_bind ends in a redirect to
 * tv_api/loginResult whose query carries the signed-in user; that user is saved like the Sina
 * login saves it, "action.user.binded" is broadcast and the screen finishes with 3001.
 */
public class WebViewLoginActivity extends BaseActivity {

	private static final String TAG = "WebViewLoginActivity";
	private static final String REDIRECT = "loginResult";

	private WebView mWebView;
	/**
	 * Set by the first redirect handled, so saving, setting the result and finish happen only once
	 * even when both WebViewClient callbacks report the same URL.
	 */
	private boolean isDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_login);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mWebView = (WebView) findViewById(R.id.wv_login);
	}

	@Override
	public void setListener() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for the redirect keeps the WebView from loading it; all other
				// URLs load normally.
				return handleUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked here too so that a redirect which starts loading without passing through
				// shouldOverrideUrlLoading is still caught; the page start is passed on only for
				// other URLs.
				if (!handleUrl(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
	}

	@Override
	public void init() {
		// JavaScript is switched on before loadUrl, so it already applies to the first page.
		mWebView.getSettings().setJavaScriptEnabled(true);
		String url = getPageUrl(getIntent().getStringExtra("intent_url_weibo_bind"));
		Console.d(TAG, "load " + url);
		mWebView.loadUrl(url);
	}

	/** The page to load; the bind screen adds the signed-in user. */
	protected String getPageUrl(String url) {
		return url;
	}

	/** Result code given back on success: 3001 after a login, 3006 after a bind. */
	protected int getSuccessCode() {
		return Constants.RESULT_CODE_LOGIN_WEIBO;
	}

	private boolean handleUrl(String url) {
		// Any URL containing the text, even in its query, counts as the redirect, and every such
		// URL is kept from loading, including after isDone is set.
		if (url == null || !url.contains(REDIRECT)) {
			return false;
		}
		if (!isDone) {
			isDone = true;
			Uri uri = Uri.parse(url);
			String userId = uri.getQueryParameter("user_id");
			// Success needs result-code exactly "0" and a non-empty user_id. For example
			// "...loginResult?result-code=0&user_id=42&nick_name=Li" saves user 42, while
			// result-code=1 or a missing user_id shows the failure toast and finishes without
			// setting a result here.
			if ("0".equals(uri.getQueryParameter("result-code")) && userId != null && userId.length() > 0) {
				saveAccount(this, userId, uri.getQueryParameter("nick_name"), uri.getQueryParameter("is_sweibo_check"),
						uri.getQueryParameter("is_qweibo_check"), uri.getQueryParameter("is_qzweibo_check"));
				setResult(getSuccessCode());
			} else {
				new RalrebexToast(this).showToast(getString(R.string.login_failed));
			}
			finish();
		}
		return true;
	}

	/**
	 * Stores the signed-in user in the application account, URLHelper.USER_ID and the preferences,
	 * then tells the other screens by broadcast. A check value other than "0" counts as bound.
	 */
	public static void saveAccount(Activity activity, String userId, String nickName, String sinaCheck, String tencentCheck, String qzoneCheck) {
		Account account = ((RalreBexApplication) activity.getApplication()).account;
		account.userId = userId;
		// A missing nick_name is stored as an empty string rather than null.
		account.nickName = nickName == null ? "" : nickName;
		// Null and "0" both count as unbound: "1" gives true, while "0" or a missing parameter
		// gives false.
		account.isSweiboCheck = sinaCheck != null && !"0".equals(sinaCheck);
		account.isQweibocheck = tencentCheck != null && !"0".equals(tencentCheck);
		account.isQZonecheck = qzoneCheck != null && !"0".equals(qzoneCheck);
		// The account fields are written first because the static URLHelper.USER_ID and the
		// preference values are copied from them.
		URLHelper.USER_ID = account.userId;
		PreferenceUtil.getInstance(activity).putString("key_uid", account.userId);
		PreferenceUtil.getInstance(activity).putString("key_nickname", account.nickName);
		PreferenceUtil.getInstance(activity).putBoolean("key_is_sweibo_check", account.isSweiboCheck);
		PreferenceUtil.getInstance(activity).putBoolean("key_is_qweibo_check", account.isQweibocheck);
		PreferenceUtil.getInstance(activity).putBoolean("key_is_qzweibo_check", account.isQZonecheck);
		// The broadcast goes out last, after the account and preferences already hold the new
		// user.
		Intent intent = new Intent();
		intent.setAction("action.user.binded");
		activity.sendBroadcast(intent);
	}
}
