/*
 * Blocks on a GET of getAction with the active_id and the common parameters, then sends one
 * message to the handler. Failure is the default, and only a Response with result-code "0" turns
 * it into success. A null reply, malformed JSON or a reply without a Response object all leave the
 * failure message.
 */
package com.ralrebex.tv.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Action;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the current state of an action: 100 with the Action, or 101 on failure.
 */
public class GetActionRunnable implements Runnable {
	private static final String TAG = "GetActionRunnable";

	private Context context;
	private String activeId;
	private Handler handler;

	public GetActionRunnable(Context context, String activeId, Handler handler) {
		this.context = context;
		this.activeId = activeId;
		this.handler = handler;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("active_id", activeId));
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "getAction",
				URLHelper.getParamsString(context, list, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_FAILED_GET_ACTION;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.optString("result-code"))) {
					msg.what = Constants.MSG_HANDLER_SUCCESS_GET_ACTION;
					// The whole Response object goes to json2Action, the same object whose
					// result-code was just checked.
					msg.obj = Action.json2Action(response);
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		handler.sendMessage(msg);
	}
}
