/*
 * Asks getActionShare for the share text of a link id and reports once through the handler.
 * Success needs both result-code "0" and a non-empty share_text, so an empty text counts as
 * failure; on success the text is the message obj. A network failure or bad JSON also ends in the
 * failure message.
 */
package com.ralrebex.tv.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the text to share about an action: 305 with the text, or 306 when there is none.
 */
public class GetActionShareRunnable implements Runnable {
	private static final String TAG = "GetActionShareRunnable";

	private Context context;
	private Handler handler;
	private String linkId;

	public GetActionShareRunnable(Context context, Handler handler, String linkId) {
		this.context = context;
		this.handler = handler;
		this.linkId = linkId;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("link_id", linkId));
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "getActionShare",
				URLHelper.getParamsString(context, list, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_GET_SHARE_CONTENT_FAILED;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				// optString gives "" for a missing key, so the length test also covers an absent
				// share_text.
				String text = response.optString("share_text");
				if ("0".equals(response.optString("result-code")) && text.length() > 0) {
					msg.what = Constants.MSG_HANDLER_GET_SHARE_CONTENT_SUCCESS;
					msg.obj = text;
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		handler.sendMessage(msg);
	}
}
