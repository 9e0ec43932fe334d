/*
 * Builds one chat message from its JSON object, copying the sender, content, chosen option and any
 * attached ranking into public fields.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

import java.util.List;

/**
 * A chat room message. Type "1" is a user's message; "0", "2", "3" and "4" are notices, and a
 * notice with showType "1" carries a ranking. index is -1 for messages from the server and the
 * local list position for messages still being sent.
 */
public class ChatMsg {
	public String id;
	public String type;
	public String content;
	public String showType;
	public List<ChatRankInfo> ranks;
	public String userRank;
	public String userId;
	public String nickName;
	public String avatar;
	public String optionId;
	public String optionContent;
	/**
	 * Messages parsed by json2ChatMsg keep the default -1; only code that creates a message
	 * locally sets a list position.
	 */
	public int index = -1;

	public static ChatMsg json2ChatMsg(JSONObject jo) {
		ChatMsg msg = new ChatMsg();
		msg.id = jo.optString("id");
		msg.type = jo.optString("type");
		msg.content = jo.optString("content");
		msg.showType = jo.optString("show_type");
		// ranks is always a list, empty when the message has no "ranks" array, so callers can
		// iterate it without a null check.
		msg.ranks = ChatRankInfo.json2ChatRankInfos(jo.optJSONArray("ranks"));
		msg.userRank = jo.optString("user_rank");
		msg.userId = jo.optString("user_id");
		msg.nickName = jo.optString("nick_name");
		msg.avatar = jo.optString("avatar");
		msg.optionId = jo.optString("option_id");
		msg.optionContent = jo.optString("option_content");
		return msg;
	}
}
