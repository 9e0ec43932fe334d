/*
 * Shows the page given in the intent_url extra inside the app with JavaScript enabled. A missing
 * or empty URL leaves the view blank, and Back steps through the page history before closing the
 * screen.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;

/**
 * 网页：在应用内打开intent_url。
 */
public class WebViewActivity extends BaseActivity {

	private static final String TAG = "WebViewActivity";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mWebView = (WebView) findViewById(R.id.wv_web);
	}

	@Override
	public void setListener() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页内链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void init() {
		load(getIntent().getStringExtra("intent_url"));
	}

	protected void load(String url) {
		Console.d(TAG, "url = " + url);
		if (url != null && url.length() > 0) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first; the screen closes only when there is no earlier
		// page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
