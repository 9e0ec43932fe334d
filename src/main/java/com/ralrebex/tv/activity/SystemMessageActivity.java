/*
 * Pages through the user's system messages ten at a time. loadPage fetches sysMessages on a worker
 * thread and posts the page to handler, which appends it to SysMsgAapter, keeps or drops the
 * adapter's more row based on total_page, and updates mPage. Tapping the more row requests the
 * next page, and a tap on mTvInfo retries page 1 while nothing has loaded. The adapter's bAdding
 * flag is set when a next page is requested and cleared by every reply, success or failure.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.SysMsgAapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.SysMessage;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System messages: the user's messages page by page; the "more" row loads the next page. A message row
 * opens its column or its interaction (SysMsgAapter).
 */
public class SystemMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "SystemMessageActivity";
	private static final int PAGE_SIZE = 10;

	private ListView mListView;
	private TextView mTvInfo;
	private SysMsgAapter mAdapter;
	private int mPage;
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mListView = (ListView) findViewById(R.id.lv_sys_msg);
		mTvInfo = (TextView) findViewById(R.id.tv_sys_msg_info);
	}

	@Override
	public void setListener() {
		mListView.setOnItemClickListener(this);
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPage stays 0 until a page loads, so this is the retry after a failed first
				// load.
				if (mPage == 0) {
					loadPage(1);
				}
			}
		});
	}

	@Override
	public void init() {
		mAdapter = new SysMsgAapter(this);
		mListView.setAdapter(mAdapter);
		loadPage(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// bAdding blocks a second request from repeated taps on the more row while one is pending.
		if (mAdapter.isMoreItem(position) && !mAdapter.bAdding) {
			mAdapter.bAdding = true;
			// Refreshes the list at once so the changed bAdding state is drawn before the request
			// returns.
			mAdapter.notifyDataSetChanged();
			loadPage(mPage + 1);
		}
	}

	private void loadPage(final int page) {
		// A request already in flight takes precedence; this one is dropped.
		if (mThread != null && mThread.isAlive()) {
			return;
		}
		// Only the first page uses the full-screen loading text; later pages rely on the more row.
		if (page == 1) {
			mTvInfo.setText(R.string.drop_down_list_header_loading_text);
			mTvInfo.setVisibility(View.VISIBLE);
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("page", String.valueOf(page)));
				params.add(new Parameter("page_size", String.valueOf(PAGE_SIZE)));
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "sysMessages", URLHelper.getParamsString(SystemMessageActivity.this, params, true));
				Console.d(TAG, "sysMessages ret " + ret);
				// Defaults to failure and is replaced only when result-code is "0", so a null or
				// malformed reply reports 2.
				Message msg = handler.obtainMessage(2);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if ("0".equals(response.optString("result-code"))) {
						List<SysMessage> list = new ArrayList<SysMessage>();
						JSONArray array = response.optJSONArray("messages");
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(SysMessage.json2SysMessage(array.getJSONObject(i)));
						}
						msg = handler.obtainMessage(1, page, response.optInt("total_page"), list);
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			mAdapter.bAdding = false;
			if (msg.what == 1) {
				mPage = msg.arg1;
				mAdapter.addAllItem((List<SysMessage>) msg.obj);
				// For example, with total_page 2 the more row stays after page 1 and is removed
				// after page 2.
				if (mPage < msg.arg2) {
					mAdapter.addMore();
				} else {
					mAdapter.removeMore();
				}
				mTvInfo.setText(R.string.sys_msg_none);
				mTvInfo.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			} else if (mPage == 0) {
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
	};
}
