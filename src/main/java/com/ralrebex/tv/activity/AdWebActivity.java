/*
 * Opens the ad address carried by an identify result in the inherited web view; without that
 * extra, nothing is loaded.
 */
package com.ralrebex.tv.activity;

import com.ralrebex.tv.model.EPGIdentify;

/**
 * 识别结果带广告时打开的广告页（识别结果中的广告地址）。
 */
public class AdWebActivity extends WebViewActivity {

	@Override
	public void init() {
		EPGIdentify epgIdentify = (EPGIdentify) getIntent().getSerializableExtra("intent_name_identify");
		if (epgIdentify != null) {
			load(epgIdentify.adUrl);
		}
	}
}
