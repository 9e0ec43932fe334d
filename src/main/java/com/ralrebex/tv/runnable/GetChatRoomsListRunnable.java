/*
 * Fetches a column's chat rooms and reports to the activity's handler. Success carries the parsed
 * ChatRooms. A null reply, bad JSON or a result-code other than "0" report failure. When an
 * interrupt has arrived, nothing is sent.
 */
package com.ralrebex.tv.runnable;

import android.os.Message;

import com.ralrebex.tv.activity.ChatRoomsListActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.ChatRooms;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chat rooms of a column: 11 with the ChatRooms, 218 when the column has none, 12 on
 * failure. A fetch interrupted by a newer one sends nothing.
 */
public class GetChatRoomsListRunnable implements Runnable {
	private static final String TAG = "GetChatRoomsListRunnable";

	private ChatRoomsListActivity activity;
	private String columnId;

	public GetChatRoomsListRunnable(ChatRoomsListActivity activity, String columnId) {
		this.activity = activity;
		this.columnId = columnId;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("tv_column_id", columnId));
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "chatRooms",
				URLHelper.getParamsString(activity, list, true));
		Console.d(TAG, "ret = " + ret);
		// The check comes after the GET, so an interrupted fetch still waits for its reply but
		// never reports it, and an older result cannot overwrite a newer one.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_FAILED_GET_DATA;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				if ("0".equals(response.optString("result-code"))) {
					ChatRooms chatRooms = ChatRooms.json2ChatRooms(response);
					// An empty room list has its own code, separate from failure, and carries no
					// obj.
					if (chatRooms.chatRoomsList.isEmpty()) {
						msg.what = Constants.MSG_HANDLER_NO_CHATROOM;
					} else {
						msg.what = Constants.MSG_HANDLER_SUCCESS_GET_DATA;
						msg.obj = chatRooms;
					}
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		activity.handler.sendMessage(msg);
	}
}
