/*
 * Parses the recommended apps from the reply's "apps" array through OfferApp.json2OfferApp.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The list of recommended apps.
 */
public class OfferApps {
	public ArrayList<OfferApp> offerList = new ArrayList<OfferApp>();

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static OfferApps json2OfferApps(JSONObject jo) {
		OfferApps apps = new OfferApps();
		JSONArray array = jo.optJSONArray("apps");
		// A missing array leaves offerList empty, never null. Entries that are not objects are
		// skipped, and the rest keep their order.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					apps.offerList.add(OfferApp.json2OfferApp(item));
				}
			}
		}
		return apps;
	}
}
