/*
 * Parses the home advertisements from the reply's "advs" array, copying each object's title,
 * image, url and target channel and column.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ads shown at the top of the home list. An ad opens its web page when it has a url, or else
 * the column it names.
 */
public class IndexAdvs {
	public ArrayList<Adv> advs = new ArrayList<Adv>();

	public static class Adv {
		public String title;
		public String img;
		public String url;
		public String tvId;
		public String columnId;
	}

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static IndexAdvs json2IndexAdvs(JSONObject jo) {
		IndexAdvs indexAdvs = new IndexAdvs();
		JSONArray array = jo.optJSONArray("advs");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				// Entries that are not objects are skipped, keeping the order of the rest.
				if (item == null) {
					continue;
				}
				Adv adv = new Adv();
				adv.title = item.optString("title");
				adv.img = item.optString("img");
				// A missing url becomes an empty string, which IndexAdvsAdapter treats as having
				// no web page, so it opens the column instead.
				adv.url = item.optString("url");
				adv.tvId = item.optString("tv_id");
				adv.columnId = item.optString("column_id");
				indexAdvs.advs.add(adv);
			}
		}
		return indexAdvs;
	}
}
