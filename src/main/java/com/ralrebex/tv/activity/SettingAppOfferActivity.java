/*
 * Lists apps recommended by the server. load fetches offerApps on a worker thread and posts an
 * OfferApps to handler, which builds a fresh AppOfferAdapter over it and shows the empty notice
 * when its offer list is empty. mOfferApps stays null until a load succeeds; that null is what
 * lets a tap on mTvInfo retry, and the item click reads its entries by list position.
 */
package com.ralrebex.tv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.AppOfferAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.OfferApp;
import com.ralrebex.tv.model.OfferApps;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Recommended apps: the apps the server recommends; a tap opens the app's page.
 */
public class SettingAppOfferActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "SettingAppOfferActivity";

	private ListView mListView;
	private TextView mTvInfo;
	private OfferApps mOfferApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_offer);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mListView = (ListView) findViewById(R.id.lv_app_offer);
		mTvInfo = (TextView) findViewById(R.id.tv_app_offer_info);
	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(this);
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOfferApps == null) {
					load();
				}
			}
		});
	}

	@Override
	public void init() {
		load();
	}

	private void load() {
		mTvInfo.setText(R.string.drop_down_list_header_loading_text);
		mTvInfo.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "offerApps",
						URLHelper.getParamsString(SettingAppOfferActivity.this, new ArrayList<Parameter>(), true));
				Console.d(TAG, "offerApps ret " + ret);
				OfferApps apps = null;
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if ("0".equals(response.optString("result-code"))) {
						apps = OfferApps.json2OfferApps(response);
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				// Message 1 carries the parsed apps; 2 means the reply was missing, could not be
				// parsed or had a result-code other than "0".
				handler.obtainMessage(apps == null ? 2 : 1, apps).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is used directly as the index into offerList.
		OfferApp app = mOfferApps.offerList.get(position);
		// Entries without a url do nothing when tapped; the others are opened through ACTION_VIEW
		// on their URI.
		if (app.url != null && app.url.length() > 0) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
		}
	}

	/** Also hands loaded logos to the list rows (AppOfferAdapter). */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mOfferApps = (OfferApps) msg.obj;
				// Each successful load replaces the adapter rather than adding to the old one.
				mListView.setAdapter(new AppOfferAdapter(SettingAppOfferActivity.this, mOfferApps));
				mTvInfo.setText(R.string.app_offer_none);
				mTvInfo.setVisibility(mOfferApps.offerList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 2:
				// With mOfferApps still null after a failure, tapping this text runs load again.
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
