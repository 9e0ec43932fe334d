/*
 * Reads an action's four template image addresses from its JSON object into string fields. A
 * missing key leaves its field empty rather than null.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * Addresses of an action's advertising template images, fetched ahead of the question and stored
 * as templet_tile.png, templet_icon.png, templet_circle.png and templet_rectangle.png.
 */
public class PreloadData {
	public String tile;
	public String icon;
	public String circle;
	public String rectangle;

	public static PreloadData json2PreloadData(JSONObject jo) {
		PreloadData data = new PreloadData();
		data.tile = jo.optString("templet_tile");
		data.icon = jo.optString("templet_icon");
		data.circle = jo.optString("templet_circle");
		data.rectangle = jo.optString("templet_rectangle");
		return data;
	}
}
