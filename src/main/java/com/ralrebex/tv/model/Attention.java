/*
 * Maps one followed-column JSON object onto plain fields.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * A column the user follows.
 */
public class Attention {
	public String tv_column_id;
	public String tv_column_name;
	public String tv_column_img;
	public String tv_name;
	public String begin;
	public String end;

	public static Attention json2Attention(JSONObject jo) {
		Attention attention = new Attention();
		// Keys missing from the object come back from optString as empty strings, so no field is
		// null after parsing. begin and end keep the text the server sent.
		attention.tv_column_id = jo.optString("tv_column_id");
		attention.tv_column_name = jo.optString("tv_column_name");
		attention.tv_column_img = jo.optString("tv_column_img");
		attention.tv_name = jo.optString("tv_name");
		attention.begin = jo.optString("begin");
		attention.end = jo.optString("end");
		return attention;
	}
}
