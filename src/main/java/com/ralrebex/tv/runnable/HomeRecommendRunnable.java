/*
 * Fetches one page of home events from an endpoint the caller names and reports to the home
 * activity's eventHandler with three messages in a fixed order. The reply is parsed once into
 * response, which stays null on network failure or bad JSON. The page format and the events are
 * then judged separately from it, so a reply can carry a format yet fail its result code, or the
 * reverse. The last message is sent in every case.
 */
package com.ralrebex.tv.runnable;

import android.os.Message;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.HomeDataModel;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.RecommendPageFormat;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of home events from the given endpoint. The page format goes to the home
 * handler first (300, or 301 when the reply has none), then the events (302, page in arg1) or
 * the failure (303), and last SHOW_INFO_IN_ROOT to end the root loading.
 */
public class HomeRecommendRunnable implements Runnable {
	private static final String TAG = "HomeRecommendRunnable";

	private HomeActivity activity;
	private String method;
	private int page;
	private int pageSize;

	public HomeRecommendRunnable(HomeActivity activity, String method, int page, int pageSize) {
		this.activity = activity;
		this.method = method;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("page", String.valueOf(page)));
		list.add(new Parameter("page_size", String.valueOf(pageSize)));
		// method names the endpoint and is appended to the API host.
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + method,
				URLHelper.getParamsString(activity, list, true));
		Console.d(TAG, method + " page " + page + " ret = " + ret);

		JSONObject response = null;
		if (ret != null) {
			try {
				// optJSONObject leaves response null when Response is missing, instead of throwing
				// like getJSONObject.
				response = new JSONObject(ret).optJSONObject("Response");
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}

		Message format = Message.obtain();
		// The format message does not depend on result-code: any page_format object in a parsed
		// reply is used.
		JSONObject formatJson = response == null ? null : response.optJSONObject("page_format");
		if (formatJson != null) {
			format.what = Constants.MSG_HANDLER_SUCCESS_RECOMMEND_LAYOUT;
			format.obj = RecommendPageFormat.json2RecommendPageFormat(formatJson);
		} else {
			format.what = Constants.MSG_HANDLER_FAILURE_RECOMMEND_LAYOUT;
		}
		activity.eventHandler.sendMessage(format);

		Message msg = Message.obtain();
		if (response != null && "0".equals(response.optString("result-code"))) {
			msg.what = Constants.MSG_HANDLER_SUCCESS_RECOMMEND_SPORT_EVENT;
			// arg1 echoes the requested page, so each reply can be matched to the page it was
			// asked for.
			msg.arg1 = page;
			msg.obj = HomeDataModel.json2HomeDataModel(response);
		} else {
			msg.what = Constants.MSG_HANDLER_FAILURE_RECOMMEND_SPORT_EVENT;
		}
		activity.eventHandler.sendMessage(msg);
		// the reply is in: the waiting view goes and its watchdog stops
		activity.eventHandler.sendEmptyMessage(HomeActivity.SHOW_INFO_IN_ROOT);
	}
}
