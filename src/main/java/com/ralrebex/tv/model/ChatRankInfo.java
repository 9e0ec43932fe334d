/*
 * Parses ranking rows, singly or from a JSON array, keeping rank and score as the server's text.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row of a score ranking.
 */
public class ChatRankInfo {
	public String rank;
	public String nickName;
	public String score;

	public static ChatRankInfo json2ChatRankInfo(JSONObject jo) {
		ChatRankInfo info = new ChatRankInfo();
		info.rank = jo.optString("rank");
		info.nickName = jo.optString("nick_name");
		info.score = jo.optString("score");
		return info;
	}

	public static ArrayList<ChatRankInfo> json2ChatRankInfos(JSONArray array) {
		// A null array gives an empty list, and entries that are not objects are skipped. For
		// example, an array of an object, a number and another object yields two rows, in the same
		// order.
		ArrayList<ChatRankInfo> list = new ArrayList<ChatRankInfo>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(json2ChatRankInfo(item));
				}
			}
		}
		return list;
	}
}
