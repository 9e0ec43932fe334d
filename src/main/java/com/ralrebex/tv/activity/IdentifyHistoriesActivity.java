/*
 * Fetches the user's identify history on a worker thread, turns each entry into a string map, and
 * shows the maps through a SimpleAdapter bound to mHistories. The Handler replaces that backing
 * list on the main thread and then notifies the adapter, so the list view and tap lookups always
 * see the same rows. A label shows loading, empty or failure text, and tapping it reloads.
 */
package com.ralrebex.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Identify history: the channels the server recognised for this user; a tap opens that column.
 */
public class IdentifyHistoriesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "IdentifyHistoriesActivity";

	private ListView mListView;
	private TextView mTvInfo;
	/**
	 * The adapter's backing list; it must be changed only on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> mHistories = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identify_histories);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mListView = (ListView) findViewById(R.id.lv_identify_histories);
		mTvInfo = (TextView) findViewById(R.id.tv_identify_histories_info);
	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(this);
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	@Override
	public void init() {
		// The row title is the column name; the second line is the "desc" value built in load.
		mListView.setAdapter(new SimpleAdapter(this, mHistories, android.R.layout.simple_list_item_2,
				new String[] { "tv_column_name", "desc" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		load();
	}

	private void load() {
		mTvInfo.setText(R.string.drop_down_list_header_loading_text);
		mTvInfo.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "identifyHistories",
						URLHelper.getParamsString(IdentifyHistoriesActivity.this, new ArrayList<Parameter>(), true));
				Console.d(TAG, "identifyHistories ret " + ret);
				List<Map<String, String>> list = null;
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if ("0".equals(response.optString("result-code"))) {
						list = new ArrayList<Map<String, String>>();
						JSONArray array = response.optJSONArray("histories");
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							// The ids are kept in the map for the tap handler even though the rows
							// do not show them.
							item.put("tv_id", o.optString("tv_id"));
							item.put("tv_column_id", o.optString("tv_column_id"));
							item.put("tv_column_name", o.optString("tv_column_name"));
							// Example: a tv_name of "A" and a time of "T" give "A  T", joined by
							// two spaces.
							item.put("desc", o.optString("tv_name") + "  " + o.optString("time"));
							list.add(item);
						}
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				// 1 marks success and 2 failure; a null list only ever goes with 2.
				handler.obtainMessage(list == null ? 2 : 1, list).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mHistories directly, which works because the adapter shows that
		// list unchanged.
		Map<String, String> item = mHistories.get(position);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("columnId", item.get("tv_column_id"));
		intent.putExtra("tvId", item.get("tv_id"));
		// Unlike the identify results screen, this one stays open, so Back returns to the history.
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mHistories.clear();
				mHistories.addAll((List<Map<String, String>>) msg.obj);
				((SimpleAdapter) mListView.getAdapter()).notifyDataSetChanged();
				mTvInfo.setText(R.string.identify_histories_none);
				mTvInfo.setVisibility(mHistories.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
			}
		}
	};
}
