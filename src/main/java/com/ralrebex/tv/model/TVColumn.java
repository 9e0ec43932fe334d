/*
 * Holds one programme read by json2TVColumn, which copies each key as a string and leaves it empty
 * when the key is missing. The active_ fields are kept exactly as the server sends them, with no
 * checking or conversion.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One programme of a channel, as an identify result or a previous-column pick carries it.
 */
public class TVColumn implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String img;
	public String begin;
	public String end;
	public String active_id;
	public String active_domain;
	public String active_type;

	public static TVColumn json2TVColumn(JSONObject jo) {
		TVColumn column = new TVColumn();
		column.id = jo.optString("id");
		column.name = jo.optString("name");
		column.img = jo.optString("img");
		column.begin = jo.optString("begin");
		column.end = jo.optString("end");
		column.active_id = jo.optString("active_id");
		column.active_domain = jo.optString("active_domain");
		column.active_type = jo.optString("active_type");
		return column;
	}
}
