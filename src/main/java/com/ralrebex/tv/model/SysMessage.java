/*
 * Copies one system message from JSON into fields. action_type is read as an int, which is 0 when
 * absent or not numeric; the other fields are strings that are empty when absent.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * A system message to the user. actionType 1 is a reminder of a column (actionId is the column),
 * 2 an interaction reminder (actionId is the action, apiDomain its host), 3 a plain notice.
 */
public class SysMessage {
	public String content;
	public String time;
	public int actionType;
	public String actionId;
	public String actionImg;
	public String apiDomain;

	public static SysMessage json2SysMessage(JSONObject jo) {
		SysMessage msg = new SysMessage();
		msg.content = jo.optString("content");
		msg.time = jo.optString("time");
		msg.actionType = jo.optInt("action_type");
		msg.actionId = jo.optString("action_id");
		msg.actionImg = jo.optString("action_img");
		msg.apiDomain = jo.optString("api_domain");
		return msg;
	}
}
