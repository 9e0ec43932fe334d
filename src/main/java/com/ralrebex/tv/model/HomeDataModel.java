/*
 * Parses a page of the home list into days, each holding its programmes, plus the page count.
 * json2HomeDataModel walks the "epgs" array of day objects and, inside each one, its "epg" array
 * of programmes. It maps server keys such as column_img onto SportEventDataModel fields.
 * SubjectDataModel holds a menu entry, and PopupMenuAdapter reads its selected flag for
 * highlighting.
 */
package com.ralrebex.tv.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of home events grouped by day, and the number of pages there are.
 */
public class HomeDataModel {
	/** server time of the last page received */
	public static String timeStamp;

	public int totalPage;
	public ArrayList<SportEventsDataModel> epgs = new ArrayList<SportEventsDataModel>();

	/**
	 * The events of one day ("yyyy-MM-dd").
	 */
	public static class SportEventsDataModel {
		public String day;
		public ArrayList<SportEventDataModel> epgList = new ArrayList<SportEventDataModel>();
	}

	/**
	 * One programme on the home list.
	 */
	public static class SportEventDataModel {
		public String tvId;
		public String tvName;
		public String columnId;
		public String columnName;
		public String columnBackgroundImage;
		public String recommendTitle;
		public String begin;
		public String end;
		public String activeStatus;
	}

	/**
	 * A subject of the home menu: recommend, interactive or followed columns.
	 */
	public static class SubjectDataModel {
		public String id;
		public String name;
		public boolean selected;

		public SubjectDataModel(String id, String name, boolean selected) {
			this.id = id;
			this.name = name;
			this.selected = selected;
		}
	}

	/**
	 * @param jo the "Response" object of the reply
	 */
	public static HomeDataModel json2HomeDataModel(JSONObject jo) {
		HomeDataModel model = new HomeDataModel();
		// timeStamp is static, so every parse overwrites it for all instances; after two pages it
		// holds the second reply's value.
		timeStamp = jo.optString("TimeStamp");
		// optInt gives 0 when total_page is missing or not a number.
		model.totalPage = jo.optInt("total_page");
		JSONArray days = jo.optJSONArray("epgs");
		if (days != null) {
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.optJSONObject(i);
				// Day entries that are not objects are skipped, as are such programme entries
				// below.
				if (day == null) {
					continue;
				}
				SportEventsDataModel events = new SportEventsDataModel();
				events.day = day.optString("day");
				// A day without an "epg" array is still added, with an empty epgList. For example,
				// two day objects where the second lacks "epg" give two entries in epgs, the
				// second one empty.
				JSONArray epg = day.optJSONArray("epg");
				if (epg != null) {
					for (int j = 0; j < epg.length(); j++) {
						JSONObject item = epg.optJSONObject(j);
						if (item == null) {
							continue;
						}
						SportEventDataModel event = new SportEventDataModel();
						event.tvId = item.optString("tv_id");
						event.tvName = item.optString("tv_name");
						event.columnId = item.optString("column_id");
						event.columnName = item.optString("column_name");
						event.columnBackgroundImage = item.optString("column_img");
						event.recommendTitle = item.optString("recommend_title");
						event.begin = item.optString("begin");
						event.end = item.optString("end");
						event.activeStatus = item.optString("active_status");
						events.epgList.add(event);
					}
				}
				model.epgs.add(events);
			}
		}
		return model;
	}
}
