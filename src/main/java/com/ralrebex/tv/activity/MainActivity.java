/*
 * Shows one TV column. init reads the column and TV ids from the launching Intent, and load
 * fetches tvColumnInfo on a worker thread and posts the parsed Response to handler. showColumn
 * then fills the views and caches the column, description and vote that the buttons later pass on.
 * The three buttons do nothing until a column has been shown, since they all read mColumn. mTvInfo
 * serves as loading text, error message and retry button, and a column picked in the past-column
 * list comes back through onActivityResult to reload this same screen.
 */
package com.ralrebex.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.TVColumn;
import com.ralrebex.tv.model.Vote;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.DateUtil;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 栏目页：栏目名称、频道、时间和图片；进入互动、聊天室和栏目详情（往期）。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	private TextView mTvName, mTvChannel, mTvTime, mTvInfo;
	private ImageView mIvImage;
	private Button mBtnInteraction, mBtnChatRooms, mBtnColumnInfo;

	/**
	 * Ids sent with the next tvColumnInfo request; showColumn overwrites both with the values the
	 * server returned.
	 */
	private String mColumnId;
	private String mTvId;
	private TVColumn mColumn;
	private String mChannelName;
	private String mDescription;
	private Vote mVote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mTvName = (TextView) findViewById(R.id.tv_main_column_name);
		mTvChannel = (TextView) findViewById(R.id.tv_main_channel);
		mTvTime = (TextView) findViewById(R.id.tv_main_time);
		mTvInfo = (TextView) findViewById(R.id.tv_main_info);
		mIvImage = (ImageView) findViewById(R.id.iv_main_column_img);
		mBtnInteraction = (Button) findViewById(R.id.btn_main_interaction);
		mBtnChatRooms = (Button) findViewById(R.id.btn_main_chatrooms);
		mBtnColumnInfo = (Button) findViewById(R.id.btn_main_column_info);
	}

	@Override
	public void setListener() {
		mTvInfo.setOnClickListener(this);
		mBtnInteraction.setOnClickListener(this);
		mBtnChatRooms.setOnClickListener(this);
		mBtnColumnInfo.setOnClickListener(this);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		mColumnId = intent.getStringExtra("columnId");
		mTvId = intent.getStringExtra("tvId");
		String activeId = intent.getStringExtra("active_id");
		// 识别到正在互动的栏目时直接进入互动
		if (intent.getBooleanExtra("is_auto_active", false) && activeId != null && activeId.length() > 0) {
			// The interaction screen opens on top at once, while load below still runs, so this
			// column is ready when the user comes back.
			openAction(activeId, intent.getStringExtra("active_domain"));
		}
		load();
	}

	private void load() {
		// The interaction button stays hidden until a loaded column has a non-empty active_id.
		mBtnInteraction.setVisibility(View.GONE);
		mTvInfo.setText(R.string.drop_down_list_header_loading_text);
		mTvInfo.setVisibility(View.VISIBLE);
		// The fields are copied to finals so the request uses the ids as they were when load was
		// called.
		final String columnId = mColumnId;
		final String tvId = mTvId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> list = new ArrayList<Parameter>();
				list.add(new Parameter("tv_column_id", columnId));
				list.add(new Parameter("tv_id", tvId));
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "tvColumnInfo",
						URLHelper.getParamsString(MainActivity.this, list, true));
				Console.d(TAG, "tvColumnInfo ret " + ret);
				JSONObject response = null;
				try {
					// A parse error, a result-code other than "0" or a missing column object all
					// leave response null, which selects the failure message below.
					response = new JSONObject(ret).getJSONObject("Response");
					if (!"0".equals(response.optString("result-code")) || response.optJSONObject("column") == null) {
						response = null;
					}
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				handler.obtainMessage(response == null ? Constants.MSG_HANDLER_FAILED_GET_DATA : Constants.MSG_HANDLER_SUCCESS_GET_DATA, response).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.MSG_HANDLER_SUCCESS_GET_DATA) {
				showColumn((JSONObject) msg.obj);
			} else {
				// The previous column, if any, stays on screen; tapping this text calls load again
				// through onClick.
				mTvInfo.setText(R.string.load_failed_retry);
				mTvInfo.setVisibility(View.VISIBLE);
			}
		}
	};

	private void showColumn(JSONObject response) {
		JSONObject column = response.optJSONObject("column");
		mColumn = TVColumn.json2TVColumn(column);
		// The ids are replaced with the server's, so a reload asks for exactly the column now on
		// screen.
		mColumnId = mColumn.id;
		mTvId = column.optString("tv_id");
		mChannelName = column.optString("tv_name");
		mDescription = column.optString("description");
		JSONObject vote = response.optJSONObject("vote");
		// Without a vote object mVote stays null, and that null is still passed to the chat-room
		// list.
		mVote = vote == null ? null : Vote.json2Vote(vote);

		mTvInfo.setVisibility(View.GONE);
		mTvName.setText(mColumn.name);
		mTvChannel.setText(mChannelName);
		// Begin is printed with date and time and end with time only, giving text such as "05-01
		// 20:00-21:30".
		mTvTime.setText(DateUtil.format(DateUtil.PATTERN_FULL, "MM-dd HH:mm", mColumn.begin) + "-"
				+ DateUtil.format(DateUtil.PATTERN_FULL, "HH:mm", mColumn.end));
		ImageUtil.getInstance().setImage(this, handler, mIvImage, mColumn.img);
		mBtnInteraction.setVisibility(mColumn.active_id != null && mColumn.active_id.length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void openAction(String activeId, String activeDomain) {
		Intent i = new Intent(this, ActionActivity.class);
		// Only the interaction id and host are filled in before the data goes into the Intent
		// extras.
		ActionNeededData data = new ActionNeededData();
		data.mActionId = activeId;
		data.mActionHostUrl = activeDomain;
		i.putExtra("data_sent_by_intent", data);
		startActivityForResult(i, Constants.REQUEST_CODE_START_ACTION_ACTIVITY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_info:
			// Tapping the info text is the retry path after a failed load.
			load();
			break;
		case R.id.btn_main_interaction:
			// mColumn is null until the first successful load, so earlier taps are ignored.
			if (mColumn != null) {
				openAction(mColumn.active_id, mColumn.active_domain);
			}
			break;
		case R.id.btn_main_chatrooms:
			if (mColumn != null) {
				Intent intent = new Intent(this, ChatRoomsListActivity.class);
				intent.putExtra("intent_name_column_id", mColumn.id);
				intent.putExtra("intent_name_column_name", mColumn.name);
				intent.putExtra("intent_name_column_image_url", mColumn.img);
				intent.putExtra("active_id", mColumn.active_id);
				intent.putExtra("intent_name_user_vote", mVote);
				startActivity(intent);
			}
			break;
		case R.id.btn_main_column_info:
			if (mColumn != null) {
				Intent intent = new Intent(this, ColumnInfoActivity.class);
				intent.putExtra("intent_name_column_id", mColumn.id);
				intent.putExtra("intent_name_column_name", mColumn.name);
				intent.putExtra("intent_name_data", mDescription);
				// Opened for a result so that a past column picked there can replace the one shown
				// here.
				startActivityForResult(intent, Constants.REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3007：在往期列表中选中的栏目
		if (requestCode == Constants.REQUEST_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST && resultCode == Constants.RESULT_CODE_COLUMN_INFO_PREVIOUS_COLUMN_LIST && data != null) {
			TVColumn column = (TVColumn) data.getSerializableExtra("intent_name_column_info_column");
			if (column != null && column.id != null) {
				// Only the column id changes; mTvId keeps its previous value until showColumn
				// replaces it from the response.
				mColumnId = column.id;
				load();
			}
		}
	}
}
