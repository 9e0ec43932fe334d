/*
 * Models a vote and its options. json2Vote reads the id, the title and the user's chosen ids, then
 * appends one VoteItem for each object in the options array and skips other entries. Both classes
 * are Serializable, so a whole Vote, options included, serializes together.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A column's vote: its options and the ids the user has voted for, comma separated ("" when none).
 */
public class Vote implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	/**
	 * Starts as "" so a Vote built without parsing reads as no votes cast; json2Vote overwrites
	 * it, also with "" when the key is absent.
	 */
	public String userVoteIds = "";
	/**
	 * Starts empty and is filled in place by json2Vote, so it is not null after construction.
	 */
	public ArrayList<VoteItem> options = new ArrayList<VoteItem>();

	/**
	 * One option of a vote; a PK chat room lists the two options it sets against each other.
	 */
	public static class VoteItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String optionId;
		public String content;

		public static VoteItem json2VoteItem(JSONObject jo) {
			VoteItem item = new VoteItem();
			item.optionId = jo.optString("option_id");
			item.content = jo.optString("content");
			return item;
		}
	}

	public static Vote json2Vote(JSONObject jo) {
		Vote vote = new Vote();
		vote.id = jo.optString("vote_id");
		vote.title = jo.optString("title");
		vote.userVoteIds = jo.optString("user_vote_ids");
		JSONArray array = jo.optJSONArray("options");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					vote.options.add(VoteItem.json2VoteItem(item));
				}
			}
		}
		return vote;
	}
}
