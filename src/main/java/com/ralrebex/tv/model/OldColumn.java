/*
 * Maps one earlier broadcast's JSON object onto id, title and begin, each an empty string when its
 * key is missing.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * An earlier broadcast of a column.
 */
public class OldColumn {
	public String id;
	public String title;
	public String begin;

	public static OldColumn json2OldColumn(JSONObject jo) {
		OldColumn column = new OldColumn();
		column.id = jo.optString("id");
		column.title = jo.optString("title");
		column.begin = jo.optString("begin");
		return column;
	}
}
