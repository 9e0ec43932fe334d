/*
 * Parses a column's chat room list and cover image from the reply, building each room with
 * ChatRoom.json2ChatRoom.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chat rooms of a column and the column's cover image.
 */
public class ChatRooms {
	public String cover;
	public ArrayList<ChatRoom> chatRoomsList = new ArrayList<ChatRoom>();

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static ChatRooms json2ChatRooms(JSONObject jo) {
		ChatRooms rooms = new ChatRooms();
		// A missing cover gives an empty string. A missing chatrooms array leaves an empty list,
		// and entries that are not objects are skipped.
		rooms.cover = jo.optString("cover");
		JSONArray array = jo.optJSONArray("chatrooms");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					rooms.chatRoomsList.add(ChatRoom.json2ChatRoom(item));
				}
			}
		}
		return rooms;
	}
}
