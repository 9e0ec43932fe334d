/*
 * Posts the removal of kick_user_id from a chat room, with is_self "1" when the user leaves and
 * "0" when another member is kicked, and reports once to the chat activity's handler. Failure
 * carries a non-empty result-code, or nothing when the reply is missing, malformed or has no code.
 */
package com.ralrebex.tv.runnable;

import android.os.Message;

import com.ralrebex.tv.activity.ChatsActivity;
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
 * Removes a user from a chat room: the room's creator kicking another member out, or, with isSelf,
 * the user leaving the room. 221 with the removed user id as obj on success, 222 with the result
 * code as obj (no obj when the server could not be reached).
 */
public class KickOutChatRoomRunnable implements Runnable {
	private static final String TAG = "KickOutChatRoomRunnable";

	private ChatsActivity activity;
	private String chatRoomId;
	private String kickOutUserId;
	private boolean isSelf;

	public KickOutChatRoomRunnable(ChatsActivity activity, String chatRoomId, String kickOutUserId, boolean isSelf) {
		this.activity = activity;
		this.chatRoomId = chatRoomId;
		this.kickOutUserId = kickOutUserId;
		this.isSelf = isSelf;
	}

	@Override
	public void run() {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("chatroom_id", chatRoomId));
		list.add(new Parameter("kick_user_id", kickOutUserId));
		list.add(new Parameter("is_self", isSelf ? "1" : "0"));
		String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "kickOutChatRoom",
				URLHelper.getParamsString(activity, list, true));
		Console.d(TAG, "ret = " + ret);
		Message msg = Message.obtain();
		msg.what = Constants.MSG_HANDLER_KICKOUT_FAILED;
		if (ret != null) {
			try {
				JSONObject response = new JSONObject(ret).getJSONObject("Response");
				String code = response.optString("result-code");
				if ("0".equals(code)) {
					msg.what = Constants.MSG_HANDLER_KICKOUT_SUCCESS;
					// On success obj is the runnable's own kickOutUserId, not a value read from
					// the reply, so it is exactly the id that was requested.
					msg.obj = kickOutUserId;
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
