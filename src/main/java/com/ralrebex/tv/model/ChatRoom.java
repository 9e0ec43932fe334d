/*
 * Builds one chat room from its JSON object, including the vote options of a PK room. The class is
 * Serializable, so a room can be written into an Intent extra or Bundle. Since pkList is
 * serialized with the room, Vote.VoteItem must stay Serializable for this to work.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat room of a column. Type "0" is open to all; type "1" is a PK room whose pkList holds the
 * two vote options its members side with.
 */
public class ChatRoom implements Serializable {
	private static final long serialVersionUID = 1L;

	public String chatID;
	public String type;
	public String name;
	public String description;
	public String onlineNum;
	public String maxNum;
	public String createUser;
	public ArrayList<Vote.VoteItem> pkList = new ArrayList<Vote.VoteItem>();

	public static ChatRoom json2ChatRoom(JSONObject jo) {
		ChatRoom room = new ChatRoom();
		// The server's "id" key fills chatID.
		room.chatID = jo.optString("id");
		room.type = jo.optString("type");
		room.name = jo.optString("name");
		room.description = jo.optString("description");
		room.onlineNum = jo.optString("online_num");
		room.maxNum = jo.optString("max_num");
		room.createUser = jo.optString("create_user");
		JSONArray array = jo.optJSONArray("pk_list");
		// Rooms without a pk_list keep an empty list, and entries that are not objects are
		// skipped.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					room.pkList.add(Vote.VoteItem.json2VoteItem(item));
				}
			}
		}
		return room;
	}
}
