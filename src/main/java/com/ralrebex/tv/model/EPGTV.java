/*
 * Parses one identified channel and its programmes; each "epg" entry becomes a TVColumn inside the
 * Columns wrapper.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel of an identify result with its programmes (the "epg" array).
 */
public class EPGTV implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String img;
	/**
	 * Created with the object, so columns.columns is empty, never null, for a channel without an
	 * "epg" array. EPGIdentityAdapter calls isEmpty on it without a null check.
	 */
	public Columns columns = new Columns();

	public static class Columns implements Serializable {
		private static final long serialVersionUID = 1L;

		public ArrayList<TVColumn> columns = new ArrayList<TVColumn>();
	}

	public static EPGTV json2EPGTV(JSONObject jo) {
		EPGTV tv = new EPGTV();
		tv.id = jo.optString("id");
		tv.name = jo.optString("name");
		tv.img = jo.optString("img");
		JSONArray epg = jo.optJSONArray("epg");
		if (epg != null) {
			for (int i = 0; i < epg.length(); i++) {
				JSONObject item = epg.optJSONObject(i);
				if (item != null) {
					tv.columns.columns.add(TVColumn.json2TVColumn(item));
				}
			}
		}
		return tv;
	}
}
