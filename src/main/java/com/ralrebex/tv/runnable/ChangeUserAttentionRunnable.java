/*
 * Blocks on a POST of type and tv_column_id to changeUserAttention, then sends exactly one message
 * to the handler. The message starts as failure and becomes success only when the reply parses and
 * its Response result-code is "0". A network error, bad JSON, a missing Response or any other code
 * all report failure.
 */
package com.ralrebex.tv.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows ("add") or stops following ("del") a column. 16 on success, 15 on failure; both carry
 * the list position set by setPosition in arg1 and the column id in obj.
 */
public class ChangeUserAttentionRunnable implements Runnable {
	private static final String TAG = "ChangeUserAttentionRunnable";

	private Context context;
	private Handler handler;
	private String type;
	private String columnId;
	/**
	 * Stays -1 unless setPosition is called before run, so the handler gets -1 when no list
	 * position was set.
	 */
	private int position = -1;

	public ChangeUserAttentionRunnable(Context context, Handler handler, String type, String columnId) {
		this.context = context;
		this.handler = handler;
		this.type = type;
		this.columnId = columnId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("type", type));
		list.add(new Parameter("tv_column_id", columnId));
		String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "changeUserAttention",
				URLHelper.getParamsString(context, list, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = 15;
		msg.arg1 = position;
		msg.obj = columnId;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.optString("result-code"))) {
					msg.what = 16;
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		handler.sendMessage(msg);
	}
}
