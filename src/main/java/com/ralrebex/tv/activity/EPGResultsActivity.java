/*
 * Lists the channels of an identify result that matched more than one channel; a tap opens
 * MainActivity on that channel's first column and closes this list.
 */
package com.ralrebex.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.EPGIdentityAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.model.EPGTV;

/**
 * 识别出多个频道：列出频道，选中一个打开其栏目页。
 */
public class EPGResultsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "EPGResultsActivity";

	private ListView mListView;
	private EPGIdentityAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epg_results);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mListView = (ListView) findViewById(R.id.lv_epg_results);
	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		EPGIdentify epgIdentify = (EPGIdentify) getIntent().getSerializableExtra("intent_name_identify");
		mAdapter = new EPGIdentityAdapter(this, epgIdentify);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EPGTV epgtv = mAdapter.getItem(position);
		// Channels without columns ignore the tap, since there is no column id to pass on.
		if (epgtv.columns.columns.isEmpty()) {
			return;
		}
		Console.d(TAG, "onItemClick tv id = " + epgtv.id + " column id = " + epgtv.columns.columns.get(0).id);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tvId", epgtv.id);
		intent.putExtra("columnId", epgtv.columns.columns.get(0).id);
		startActivity(intent);
		// Finishing removes the result list, so Back from the column screen skips it.
		finish();
	}
}
