/*
 * Reuses the web login flow and changes only the page URL and the result code.
 */
package com.ralrebex.tv.activity;

import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

/**
 * Binds Tencent Weibo / QZone to the signed-in user: the same page as the web login, opened with the
 * user's id so the server binds the network to that user; finishes with 3006.
 */
public class BindWeiboActivity extends WebViewLoginActivity {

	@Override
	protected String getPageUrl(String url) {
		// The id is joined with "&", so the url passed in must already carry a query string; it is
		// the id copied into URLHelper at startup.
		return url + "&user_id=" + URLHelper.USER_ID;
	}

	@Override
	protected int getSuccessCode() {
		return Constants.RESULT_CODE_SYS_BIND_WEIBO;
	}
}
