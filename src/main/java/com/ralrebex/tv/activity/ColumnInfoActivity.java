/*
 * Shows a column's name and description from intent extras, fetches its previous episodes on a
 * worker thread, and hands the parsed list to a main-thread Handler. One TextView serves as
 * loading text, empty notice and retry prompt, and tapping it runs the request again. A null list
 * stands for failure; an empty list means the column has no previous episodes.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.ColumnInfoPreviousListAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.OldColumn;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目详情：简介和往期节目；选中一期以3007返回（见ColumnInfoPreviousListAdapter）。
 */
public class ColumnInfoActivity extends BaseActivity {

	private static final String TAG = "ColumnInfoActivity";

	private TextView mTvTitle, mTvDesc, mTvInfo;
	private ListView mListView;
	private String mColumnId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_info);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mTvTitle = (TextView) findViewById(R.id.tv_column_info_title);
		mTvDesc = (TextView) findViewById(R.id.tv_column_info_desc);
		mTvInfo = (TextView) findViewById(R.id.tv_column_info_info);
		mListView = (ListView) findViewById(R.id.lv_column_info_previous);
	}

	@Override
	public void setListener() {
		// The info label doubles as the retry button after a failed load.
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	@Override
	public void init() {
		mColumnId = getIntent().getStringExtra("intent_name_column_id");
		mTvTitle.setText(getIntent().getStringExtra("intent_name_column_name"));
		mTvDesc.setText(getIntent().getStringExtra("intent_name_data"));
		load();
	}

	private void load() {
		// Set before the request starts so that a retry visibly replaces the failure text.
		mTvInfo.setText(R.string.drop_down_list_header_loading_text);
		mTvInfo.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("tv_column_id", mColumnId));
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "previousColumns",
						URLHelper.getParamsString(ColumnInfoActivity.this, params, true));
				Console.d(TAG, "previousColumns ret " + ret);
				List<OldColumn> list = null;
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					// Any other result code leaves list null, and it is reported as a failure.
					if ("0".equals(response.optString("result-code"))) {
						list = new ArrayList<OldColumn>();
						JSONArray array = response.optJSONArray("columns");
						// A missing "columns" array gives an empty list, which shows the "none"
						// notice rather than an error.
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(OldColumn.json2OldColumn(array.getJSONObject(i)));
						}
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.obtainMessage(list == null ? Constants.MSG_HANDLER_FAILED_GET_DATA : Constants.MSG_HANDLER_SUCCESS_GET_DATA, list).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.MSG_HANDLER_SUCCESS_GET_DATA) {
				List<OldColumn> list = (List<OldColumn>) msg.obj;
				// Each successful load builds a new adapter, which also handles taps on items.
				ColumnInfoPreviousListAdapter adapter = new ColumnInfoPreviousListAdapter(ColumnInfoActivity.this,
						R.layout.column_info_list_item, list);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(adapter);
				mTvInfo.setText(R.string.column_info_previous_none);
				// The label text is set first and stays hidden unless the list is empty.
				mTvInfo.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
			}
		}
	};
}
