/*
 * Wraps the page_format object of a home reply, which HomeRecommendRunnable parses and hands to
 * the home handler.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * Layout of the home event list chosen by the server ("1" is the default).
 */
public class RecommendPageFormat {
	public String id;

	public static RecommendPageFormat json2RecommendPageFormat(JSONObject jo) {
		RecommendPageFormat format = new RecommendPageFormat();
		// An absent id becomes "1".
		format.id = jo.optString("id", "1");
		return format;
	}
}
