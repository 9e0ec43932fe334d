/*
 * Posts a join request for one chat room and sends one message to the list activity's handler.
 * Success needs result-code "0". Any other non-empty code goes along as obj so the handler sees
 * the server's reason. A null reply, malformed JSON or an empty code leave obj null.
 */
package com.ralrebex.tv.runnable;

import android.os.Message;

import com.ralrebex.tv.activity.ChatRoomsListActivity;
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
 * Joins the user to a chat room: 206 on success, 207 with the server's result code as obj (no
 * obj when the server could not be reached).
 */
public class JoinChatRoomRunnable implements Runnable {
	private static final String TAG = "JoinChatRoomRunnable";

	private ChatRoomsListActivity activity;
	private String chatRoomId;

	public JoinChatRoomRunnable(ChatRoomsListActivity activity, String chatRoomId) {
		this.activity = activity;
		this.chatRoomId = chatRoomId;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("chatroom_id", chatRoomId));
		String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "joinChatRoom",
				URLHelper.getParamsString(activity, list, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_JOIN_CHATROOM_FAILED;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				String code = response.optString("result-code");
				if ("0".equals(code)) {
					msg.what = Constants.MSG_HANDLER_JOIN_CHATROOM_SUCCESS;
				} else if (code.length() > 0) {
					msg.obj = code;
				}
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}
		activity.handler.sendMessage(msg);
	}
}
