/*
 * Hosts the home and account tabs, the identify button and the unread system-message badge on the
 * account tab. onResume starts loadSysMsgCount, whose worker thread posts message 16 with the
 * count to handler. The handler shows or hides the badge and copies the count into the account
 * tab's Intent extras, where that tab reads it. Identification runs through a lazily created
 * TVIdentify, whose callbacks come back here and clear the button's selected state. Results of
 * activities started for the embedded tabs arrive in onActivityResult and are forwarded to the
 * current tab before a picked column is opened.
 */
package com.ralrebex.tv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.record.TVIdentify;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.RalrebexToast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 主界面：首页和账户两个标签，识别按钮，账户标签上的未读系统消息数。
 * 嵌入的标签页由本界面代为启动的界面，其结果经OnTabActivityResultListener交回当前标签。
 */
public class TabActivity extends android.app.TabActivity implements TVIdentify.IdentifyEventListener {

	private static final String TAG = "TabActivity";
	private static final String TAB_HOME = "home";
	private static final String TAB_ACCOUNT = "account";
	/**
	 * Counts above this are shown as "99+".
	 */
	private static final int MAX_COUNT = 99;

	private TabHost mTabHost;
	private TextView mTvSysMsgCount;
	private ImageButton mBtnIdentify;
	private Intent mAccountIntent;
	private TVIdentify mTVIdentify;
	private RalrebexToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		mToast = new RalrebexToast(this);
		mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator(createIndicator(R.string.tab_home))
				.setContent(new Intent(this, HomeActivity.class)));
		View accountIndicator = createIndicator(R.string.tab_account);
		mTvSysMsgCount = (TextView) accountIndicator.findViewById(R.id.tv_tab_count);
		// Kept as a field so later counts can be written into the Intent the account tab is
		// started with.
		mAccountIntent = new Intent(this, AccountSettingActivity.class);
		// "-1" in this extra means no unread count is known; showSysMsgCount and hideSysMsgCount
		// rewrite it.
		mAccountIntent.putExtra("intent_name_sys_msg_count", "-1");
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ACCOUNT).setIndicator(accountIndicator).setContent(mAccountIntent));

		mBtnIdentify = (ImageButton) findViewById(R.id.ib_tab_identify);
		mBtnIdentify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				identify();
			}
		});
	}

	private View createIndicator(int title) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
		((TextView) view.findViewById(R.id.tv_tab_title)).setText(title);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the badge follows changes made while another screen was in
		// front.
		loadSysMsgCount();
	}

	@Override
	protected void onDestroy() {
		// A running identification is stopped before the object is released.
		if (mTVIdentify != null) {
			if (mTVIdentify.isRunning()) {
				mTVIdentify.forceStop();
			}
			mTVIdentify.release();
		}
		super.onDestroy();
	}

	/**
	 * 识别按钮：识别中再点则取消；成功由TVIdentify.open打开结果。
	 */
	private void identify() {
		// Created on the first tap only and reused afterwards, so the listener is registered once.
		if (mTVIdentify == null) {
			mTVIdentify = new TVIdentify(this);
			mTVIdentify.setIdentifyEventListener(this);
		}
		// A second tap while identifying cancels instead of starting again.
		if (mTVIdentify.isRunning()) {
			mTVIdentify.forceStop();
			mBtnIdentify.setSelected(false);
			return;
		}
		// If TVIdentify did not initialize, the recording-failure toast is shown and the button is
		// not selected.
		if (!mTVIdentify.isInitialized()) {
			mToast.showToast(getString(R.string.tab_identify_record_failed));
			return;
		}
		// The selected state marks identification in progress; each of the three callbacks below
		// clears it.
		mBtnIdentify.setSelected(true);
		mToast.showToast(getString(R.string.identifying_tv));
		mTVIdentify.startIndentify();
	}

	@Override
	public void identifySuccess(EPGIdentify epgIdentify) {
		mBtnIdentify.setSelected(false);
		mTVIdentify.open(epgIdentify);
	}

	@Override
	public void identifyFailureNetwork() {
		mBtnIdentify.setSelected(false);
		mToast.showToast(getString(R.string.tab_identify_failed_network));
	}

	@Override
	public void identifyFailureContent() {
		mBtnIdentify.setSelected(false);
		mToast.showToast(getString(R.string.identifying_tv_failed));
	}

	private void loadSysMsgCount() {
		// Without a user id no request is made and the badge keeps its last state.
		if (URLHelper.USER_ID == null || URLHelper.USER_ID.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "sysMsgCount",
						URLHelper.getParamsString(TabActivity.this, new ArrayList<Parameter>(), true));
				Console.d(TAG, "sysMsgCount ret " + ret);
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					if ("0".equals(response.optString("result-code"))) {
						// A count that is not a number throws and is only logged, and a failing
						// result-code sends nothing, so in both cases the badge stays as it was.
						handler.obtainMessage(16, Integer.parseInt(response.optString("count", "0")), 0).sendToTarget();
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A positive count shows the badge; zero or less hides it.
			if (msg.what == 16 && msg.arg1 > 0) {
				showSysMsgCount(msg.arg1);
			} else if (msg.what == 16) {
				hideSysMsgCount();
			}
		}
	};

	private void showSysMsgCount(int count) {
		// For example, 150 is shown as "99+", but the full "150" is still stored in the extras.
		mTvSysMsgCount.setText(count > MAX_COUNT ? "99+" : String.valueOf(count));
		mTvSysMsgCount.setVisibility(View.VISIBLE);
		mAccountIntent.putExtra("intent_name_sys_msg_count", String.valueOf(count));
		// A running account activity is told directly only if it implements
		// UnReadMessageCountListener.
		Activity account = getLocalActivityManager().getActivity(TAB_ACCOUNT);
		if (account instanceof UnReadMessageCountListener) {
			account.getIntent().putExtra("intent_name_sys_msg_count", String.valueOf(count));
			((UnReadMessageCountListener) account).unReadMsgCountUpdate();
		}
	}

	/**
	 * 隐藏账户标签上的未读数（进入系统消息、注销后或未读数为0时）。
	 */
	public void hideSysMsgCount() {
		mTvSysMsgCount.setText("");
		mTvSysMsgCount.setVisibility(View.GONE);
		mAccountIntent.putExtra("intent_name_sys_msg_count", "-1");
		Activity account = getLocalActivityManager().getActivity(TAB_ACCOUNT);
		// If the account tab has been started, its own Intent and its count view are reset too.
		if (account != null) {
			account.getIntent().putExtra("intent_name_sys_msg_count", "-1");
			account.findViewById(R.id.txt_sys_msg_count).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Console.d(TAG, "onActivityResult requestCode = " + requestCode + "|resultCode = " + resultCode);
		// The current tab receives every result first, whatever the request code.
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
		// 3002：所选栏目，打开栏目页
		if (resultCode == 3002 && data != null) {
			String columnId = data.getStringExtra("intent_name_column_id");
			// Nothing opens for a missing or empty column id.
			if (columnId != null && columnId.length() > 0) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("columnId", columnId);
				startActivity(intent);
			}
		}
	}

	/**
	 * 由TabActivity代为启动的界面返回结果时，交给当前标签。
	 */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * 未读系统消息数更新（新数目在该标签启动Intent的intent_name_sys_msg_count中）。
	 */
	public interface UnReadMessageCountListener {
		void unReadMsgCountUpdate();
	}
}
