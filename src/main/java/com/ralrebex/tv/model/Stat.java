/*
 * Parses the per-option result statistics of a question. json2Stats turns a JSON array into a
 * list, skips entries that are not objects and returns an empty list for null. json2Stat copies
 * four keys as strings.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Statistics of one option: the share of answers in percent, and answer "1" for the right one.
 */
public class Stat {
	public String option_id;
	public String content;
	/**
	 * Kept as the server's text, not a number; callers parse it before doing arithmetic.
	 */
	public String rate;
	public String answer;

	public static Stat json2Stat(JSONObject jo) {
		Stat stat = new Stat();
		stat.option_id = jo.optString("option_id");
		stat.content = jo.optString("content");
		stat.rate = jo.optString("rate");
		stat.answer = jo.optString("answer");
		return stat;
	}

	public static ArrayList<Stat> json2Stats(JSONArray array) {
		ArrayList<Stat> list = new ArrayList<Stat>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(json2Stat(item));
				}
			}
		}
		return list;
	}
}
