/*
 * Fetches the home ads with only the common parameters (a null list) and reports once to the home
 * activity's eventHandler. Success, with the IndexAdvs parsed from the Response object, needs
 * result-code "0". A null reply, malformed JSON or any other code leaves the failure message.
 */
package com.ralrebex.tv.runnable;

import android.os.Message;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.IndexAdvs;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the home ads: 223 with the IndexAdvs, or 224 on failure.
 */
public class GetIndexAdvsRunnable implements Runnable {
	private static final String TAG = "GetIndexAdvsRunnable";

	private HomeActivity activity;

	public GetIndexAdvsRunnable(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "indexAdvs",
				URLHelper.getParamsString(activity, null, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_GET_INDEX_ADVS_FAILED;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.optString("result-code"))) {
					msg.what = Constants.MSG_HANDLER_GET_INDEX_ADVS_SUCCESS;
					msg.obj = IndexAdvs.json2IndexAdvs(response);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		activity.eventHandler.sendMessage(msg);
	}
}
