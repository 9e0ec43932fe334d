/*
 * Lists the columns the user follows, ten per page. initPageData fetches a page of
 * userAttentionColumns on a worker thread and posts it to handler, which appends it to
 * UserAttentionAdapter and adds or removes the adapter's more row based on the server's
 * total_page. mPage records the last page shown and stays 0 until one loads, which is what enables
 * the retry tap on mTvInfo. The public handler also receives row removals and cancel failures
 * posted from elsewhere, and showEmpty decides whether the empty notice is visible.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.UserAttentionAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Attention;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My follows: the columns the user follows, page by page (UserAttentionAdapter). A row's cancel
 * button stops following it; a pick returns 3002 with the column id.
 */
public class PersonalCenterActivity extends BaseActivity {

	private static final String TAG = "PersonalCenterActivity";
	private static final int PAGE_SIZE = 10;

	private ListView mListView;
	private TextView mTvInfo;
	private UserAttentionAdapter mAdapter;
	private int mPage;
	private Thread mThread;
	private RalrebexToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mListView = (ListView) findViewById(R.id.lv_attention);
		mTvInfo = (TextView) findViewById(R.id.tv_attention_info);
	}

	@Override
	public void setListener() {
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only while nothing has loaded; once a page is shown the text is the
				// empty notice and a tap does nothing.
				if (mPage == 0) {
					initPageData(1);
				}
			}
		});
	}

	@Override
	public void init() {
		toast = new RalrebexToast(this);
		mAdapter = new UserAttentionAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		initPageData(1);
	}

	/**
	 * Loads the given page of followed columns; 0 loads the page after the last one shown.
	 */
	public void initPageData(int page) {
		// For example, with mPage 2, initPageData(0) asks for page 3, while initPageData(1) always
		// asks for page 1.
		final int p = page > 0 ? page : mPage + 1;
		// Only one request runs at a time; a call made while one is in flight is dropped, not
		// queued.
		if (mThread != null && mThread.isAlive()) {
			return;
		}
		if (p == 1) {
			mTvInfo.setText(R.string.drop_down_list_header_loading_text);
			mTvInfo.setVisibility(View.VISIBLE);
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("page", String.valueOf(p)));
				params.add(new Parameter("page_size", String.valueOf(PAGE_SIZE)));
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "userAttentionColumns", URLHelper.getParamsString(PersonalCenterActivity.this, params, true));
				Console.d(TAG, "userAttentionColumns ret " + ret);
				// Starts as the failure message and is swapped for the success message only when
				// result-code is "0", so a null or unparsable reply reports a failure.
				Message msg = handler.obtainMessage(2);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if ("0".equals(response.optString("result-code"))) {
						List<Attention> list = new ArrayList<Attention>();
						JSONArray array = response.optJSONArray("attentions");
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(Attention.json2Attention(array.getJSONObject(i)));
						}
						// The page and the total page count travel in arg1 and arg2; a missing
						// total_page reads as 0, which removes the more row.
						msg = handler.obtainMessage(1, p, response.optInt("total_page"), list);
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.sendMessage(msg);
			}
		});
		mThread.start();
	}

	/**
	 * 1 a page loaded (arg1 page, arg2 total pages), 2 a load failed; 16 / 15 a cancelled follow
	 * succeeded / failed (ChangeUserAttentionRunnable, arg1 the row). Also hands loaded images to
	 * the rows.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.bAdding = false;
				mPage = msg.arg1;
				mAdapter.addAllItem((List<Attention>) msg.obj);
				// For example, with total_page 3 the more row stays after page 2 and is removed
				// after page 3.
				if (mPage < msg.arg2) {
					mAdapter.addMore();
				} else {
					mAdapter.removeMore();
				}
				mAdapter.notifyDataSetChanged();
				showEmpty();
				break;
			case 2:
				mAdapter.bAdding = false;
				mAdapter.notifyDataSetChanged();
				// A failed later page leaves the loaded rows in place and only clears bAdding.
				if (mPage == 0) {
					mTvInfo.setText(R.string.load_failed_retry);
					mTvInfo.setVisibility(View.VISIBLE);
				}
				break;
			case 16:
				mAdapter.removeItem(msg.arg1);
				showEmpty();
				break;
			case 15:
				toast.showToast(getString(R.string.attention_cancel_failed));
				break;
			default:
				break;
			}
		}
	};

	private void showEmpty() {
		// The text is set to the empty notice even when it ends up hidden, which also replaces the
		// loading text.
		mTvInfo.setText(R.string.attention_none);
		mTvInfo.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
