/*
 * Parses one step of an interactive action from the reply's "Response" object into plain public
 * fields, which callers read directly. json2Action fills every text field with optString and fills
 * the option and statistics lists through Option and Stat. It builds score_list and top itself,
 * and keeps preload data only when the reply has it.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * State of an interactive action at one step: 0 rule, 1 ad preload, 2 options, 3 waiting,
 * 4 lottery result, 5 statistics, 6 rank. Type "0" is a quiz, type "1" a lottery guess.
 */
public class Action {
	public String step;
	public String type;
	public String title;
	public String activity_name;
	public String activity_status;
	public String link_id;
	public String comment;
	public String description;
	public String show_desc;
	public String display;
	public String real_time;
	/** seconds left in the current step */
	public String remain_time;
	public String option_num;
	public String limit_num;
	public String isAnswer;
	public String score;
	public String total_score;
	public String user_option_id;
	public String user_option_content;
	public String user_option_score;
	public String activity_score;
	public String item_score;
	public String rate;
	public ArrayList<Option> option_list;
	public ArrayList<Stat> stat_list;
	/**
	 * Created with the object, so it is empty, never null, when the reply has no score_list.
	 */
	public ArrayList<TeamScore> score_list = new ArrayList<TeamScore>();
	public ArrayList<ChatRankInfo> top;
	/**
	 * Null unless the reply has a "preload" object.
	 */
	public PreloadData preload;

	/**
	 * The current score of one side of the match the action is about.
	 */
	public static class TeamScore {
		public String name;
		public String score;
	}

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static Action json2Action(JSONObject jo) {
		Action action = new Action();
		// optString returns an empty string for a missing key, so absent fields are "" rather than
		// null.
		action.step = jo.optString("step");
		action.type = jo.optString("type");
		action.title = jo.optString("title");
		action.activity_name = jo.optString("activity_name");
		action.activity_status = jo.optString("activity_status");
		action.link_id = jo.optString("link_id");
		action.comment = jo.optString("comment");
		action.description = jo.optString("description");
		action.show_desc = jo.optString("show_desc");
		action.display = jo.optString("display");
		action.real_time = jo.optString("real_time");
		action.remain_time = jo.optString("remain_time");
		// Count and score fields default to "0" instead of "". For example, a reply with only
		// "step":"2" gives option_num "0", limit_num "0", score "0" and type "".
		action.option_num = jo.optString("option_num", "0");
		action.limit_num = jo.optString("limit_num", "0");
		action.isAnswer = jo.optString("isAnswer");
		action.score = jo.optString("score", "0");
		action.total_score = jo.optString("total_score");
		action.user_option_id = jo.optString("user_option_id");
		action.user_option_content = jo.optString("user_option_content");
		action.user_option_score = jo.optString("user_option_score");
		action.activity_score = jo.optString("activity_score");
		action.item_score = jo.optString("item_score");
		action.rate = jo.optString("rate");
		action.option_list = Option.json2Options(jo.optJSONArray("option_list"));
		action.stat_list = Stat.json2Stats(jo.optJSONArray("stat_list"));
		JSONArray scores = jo.optJSONArray("score_list");
		if (scores != null) {
			for (int i = 0; i < scores.length(); i++) {
				JSONObject item = scores.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so score_list may be shorter than
				// the array.
				if (item != null) {
					TeamScore ts = new TeamScore();
					ts.name = item.optString("name");
					ts.score = item.optString("score");
					action.score_list.add(ts);
				}
			}
		}
		// top is never null, because json2ChatRankInfos returns an empty list for a missing array.
		action.top = ChatRankInfo.json2ChatRankInfos(jo.optJSONArray("top"));
		JSONObject preload = jo.optJSONObject("preload");
		if (preload != null) {
			action.preload = PreloadData.json2PreloadData(preload);
		}
		return action;
	}
}
