/*
 * Parses the identify reply: confirm and max_time as text, the matched channels through
 * EPGTV.json2EPGTV, and an optional advertising address that containAdvertising tests. Being
 * Serializable together with EPGTV lets the whole result travel in an Intent.
 */
package com.ralrebex.tv.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of the identify upload: whether a channel was confirmed, the matching channels, the
 * longest time to keep trying and an advertising page the matched channel may carry.
 */
public class EPGIdentify implements Serializable {
	private static final long serialVersionUID = 1L;

	public String confirm;
	public String max_time;
	public String timeStamp;
	public String adUrl;
	public ArrayList<EPGTV> list = new ArrayList<EPGTV>();

	public boolean containAdvertising() {
		// optString gives "" for a missing ad_url, so this is false unless the reply carries a
		// non-empty address.
		return adUrl != null && adUrl.length() > 0;
	}

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static EPGIdentify json2EPGIdentify(Context context, JSONObject jo) {
		EPGIdentify identify = new EPGIdentify();
		// confirm defaults to "0" when the key is missing.
		identify.confirm = jo.optString("confirm", "0");
		identify.max_time = jo.optString("max_time");
		// The timestamp key starts with a capital T, unlike the other keys.
		identify.timeStamp = jo.optString("TimeStamp");
		identify.adUrl = jo.optString("ad_url");
		JSONArray epgs = jo.optJSONArray("epgs");
		if (epgs != null) {
			for (int i = 0; i < epgs.length(); i++) {
				JSONObject item = epgs.optJSONObject(i);
				if (item != null) {
					identify.list.add(EPGTV.json2EPGTV(item));
				}
			}
		}
		return identify;
	}
}
