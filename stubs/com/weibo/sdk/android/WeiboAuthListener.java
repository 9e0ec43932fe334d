// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.WeiboAuthListener: the outcome of an
// authorization.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values carries "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
