/*
 * Fetches an action's current state through GetActionRunnable and lists its top entries, over the
 * same tiled background as the rule screen. Loading, empty and failure states share one label, and
 * tapping it reloads.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.CurrentRankAdapter;
import com.ralrebex.tv.model.Action;
import com.ralrebex.tv.runnable.GetActionRunnable;
import com.ralrebex.tv.util.Constants;

/**
 * 互动的当前排名：取互动当前状态，列出其中的排名（top）。
 */
public class CurrentRankActivity extends BaseActivity {

	private TextView mTvTitle, mTvInfo;
	private ListView mListView;
	private String mActiveId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_rank);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mTvTitle = (TextView) findViewById(R.id.tv_current_rank_title);
		mTvInfo = (TextView) findViewById(R.id.tv_current_rank_info);
		mListView = (ListView) findViewById(R.id.lv_current_rank);
	}

	@Override
	public void setListener() {
		mTvInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	@Override
	public void init() {
		// The action id, title and background directory come from the extras "id", "name" and
		// "data".
		mActiveId = getIntent().getStringExtra("id");
		mTvTitle.setText(getIntent().getStringExtra("name"));
		ActionRuleActivity.setTemplateBackground(this, findViewById(R.id.ll_current_rank), getIntent().getStringExtra("data"));
		load();
	}

	private void load() {
		mTvInfo.setText(R.string.drop_down_list_header_loading_text);
		mTvInfo.setVisibility(View.VISIBLE);
		new Thread(new GetActionRunnable(this, mActiveId, handler)).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.MSG_HANDLER_SUCCESS_GET_ACTION) {
				Action action = (Action) msg.obj;
				// A null or empty top list shows the "none" notice and leaves any earlier adapter
				// in place.
				boolean empty = action.top == null || action.top.isEmpty();
				if (!empty) {
					mListView.setAdapter(new CurrentRankAdapter(CurrentRankActivity.this, action.top));
				}
				mTvInfo.setText(R.string.current_rank_none);
				mTvInfo.setVisibility(empty ? View.VISIBLE : View.GONE);
			} else {
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
			}
		}
	};
}
