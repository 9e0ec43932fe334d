/*
 * Maps one recommended-app JSON object onto fields. Missing keys give empty strings, and the logo
 * comes from the "app_logo" key.
 */
package com.ralrebex.tv.model;

import org.json.JSONObject;

/**
 * An app recommended to the user, with the address of its APK.
 */
public class OfferApp {
	public String name;
	public String description;
	public String appLogo;
	public String url;

	public static OfferApp json2OfferApp(JSONObject jo) {
		OfferApp app = new OfferApp();
		app.name = jo.optString("name");
		app.description = jo.optString("description");
		app.appLogo = jo.optString("app_logo");
		app.url = jo.optString("url");
		return app;
	}
}
