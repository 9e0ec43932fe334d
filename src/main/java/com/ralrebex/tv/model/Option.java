/*
 * Turns a question's JSON into Option values: json2Options walks an array, skips entries that are
 * not objects and converts the rest with json2Option, so a null or empty array yields an empty
 * list.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An answer of an interactive question and the score it wins.
 */
public class Option {
	public String option_id;
	public String content;
	public String score;

	/**
	 * Missing keys become empty strings through optString, so fields are never null after parsing.
	 */
	public static Option json2Option(JSONObject jo) {
		Option option = new Option();
		option.option_id = jo.optString("option_id");
		option.content = jo.optString("content");
		option.score = jo.optString("score");
		return option;
	}

	public static ArrayList<Option> json2Options(JSONArray array) {
		ArrayList<Option> list = new ArrayList<Option>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(json2Option(item));
				}
			}
		}
		return list;
	}
}
