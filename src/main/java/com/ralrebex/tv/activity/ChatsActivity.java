/*
 * Runs one chat room screen. A background thread asks every three seconds for messages newer than
 * the last seen id, and a main-thread Handler applies every result, so the adapter is only touched
 * on the UI thread. A sent message shows at once as a local row kept in mPending, is posted on its
 * own thread, and is swapped for the server's copy on a later poll. On exit, server messages are
 * saved into the application's map so a later visit resumes from the last id, and a leave request
 * is sent unless the server has already ended the membership.
 */
package com.ralrebex.tv.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.ChatsAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.ChatMsg;
import com.ralrebex.tv.model.ChatRoom;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.Vote;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.runnable.KickOutChatRoomRunnable;
import com.ralrebex.tv.service.InteractionService;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.InteractionInChatRoom;
import com.ralrebex.tv.widget.RalrebexToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天室：消息列表（打开期间定时取新消息）、输入和发送；房主可踢人（ChatsAdapter）；
 * 栏目有互动时显示聊天室内的互动面板。
 */
public class ChatsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ChatsActivity";
	/**
	 * Time between polls in milliseconds; a successful send interrupts the sleep so the next poll
	 * comes sooner.
	 */
	private static final long POLL_INTERVAL = 3000;

	private TextView mTvBack, mTvTitle;
	private ListView mListView;
	private EditText mEtInput;
	private Button mBtnSend;
	private InteractionInChatRoom mInteraction;

	private ChatRoom mChatRoom;
	private String mActiveId;
	private ChatsAdapter mAdapter;
	private RalrebexToast mToast;
	/** 已发出、服务器尚未确认的本地消息 */
	private List<ChatMsg> mPending = new ArrayList<ChatMsg>();
	/**
	 * The PK side chosen in init; when it is set, sent messages carry its option id and text.
	 */
	private Vote.VoteItem mMyPkOption;
	/** 最后一条服务器消息的id，只由取消息线程写 */
	private volatile String mLastId = "";
	/**
	 * Cleared in onDestroy so the poll loop ends after its current pass.
	 */
	private volatile boolean mPolling;
	private Thread mPollThread;
	/**
	 * True only if the interaction service actually started, so onDestroy stops only what this
	 * screen started.
	 */
	private boolean isInteractionStart;
	/** 已离开（被踢、聊天室关闭或退出界面），不再处理踢人结果 */
	private boolean mLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats);
		findView();
		setListener();
		init();
	}

	@Override
	public void findView() {
		mTvBack = (TextView) findViewById(R.id.tv_chats_back);
		mTvTitle = (TextView) findViewById(R.id.tv_chats_title);
		mListView = (ListView) findViewById(R.id.lv_chats);
		mEtInput = (EditText) findViewById(R.id.et_chats_input);
		mBtnSend = (Button) findViewById(R.id.btn_chats_send);
		mInteraction = (InteractionInChatRoom) findViewById(R.id.iicr_chats);
	}

	@Override
	public void setListener() {
		mTvBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void init() {
		mToast = new RalrebexToast(this);
		mChatRoom = (ChatRoom) getIntent().getSerializableExtra("intent_name_chatroom");
		mActiveId = getIntent().getStringExtra("active_id");
		mTvTitle.setText(mChatRoom.name);

		// PK聊天室里自己所站的一方：用户投过的选项中属于本聊天室的那一个
		String voteIds = getIntent().getStringExtra("intent_name_user_vote_str");
		// Example: with "12,15" and a room whose pkList holds options 15 and 20, option 15 is
		// chosen; if several options match, the last one wins.
		if (voteIds != null && voteIds.length() > 0) {
			List<String> ids = Arrays.asList(voteIds.split(","));
			for (Vote.VoteItem item : mChatRoom.pkList) {
				if (ids.contains(item.optionId)) {
					mMyPkOption = item;
				}
			}
		}

		mAdapter = new ChatsAdapter(this, mChatRoom, application.account);
		ArrayList<ChatMsg> saved = application.savedMsgs.get(mChatRoom.chatID);
		if (saved != null && !saved.isEmpty()) {
			for (ChatMsg msg : saved) {
				mAdapter.addMsg(msg, false);
			}
			// Polling resumes after the newest saved message instead of fetching the whole history
			// again.
			mLastId = saved.get(saved.size() - 1).id;
		}
		mListView.setAdapter(mAdapter);
		scrollToBottom();

		// The interaction panel appears only when an action id was passed in.
		if (mActiveId != null && mActiveId.length() > 0) {
			mInteraction.setVisibility(View.VISIBLE);
			isInteractionStart = InteractionService.getService(this).start(mActiveId, URLHelper.HOST_TV_API, mInteraction.handler);
		} else {
			mInteraction.setVisibility(View.GONE);
		}

		mPolling = true;
		mPollThread = new Thread(new PollRunnable());
		mPollThread.start();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag before interrupting makes the woken loop exit instead of polling
		// again.
		mPolling = false;
		if (mPollThread != null) {
			mPollThread.interrupt();
		}
		if (isInteractionStart) {
			InteractionService.getService(this).stop();
			isInteractionStart = false;
		}
		// 保存已收到的消息，再次进入时接着取
		ArrayList<ChatMsg> saved = new ArrayList<ChatMsg>();
		for (ChatMsg msg : mAdapter.chatMsgsList) {
			// Local rows get an index of zero or more in send and showMsgs, so only server
			// messages, which are still marked -1, are kept.
			if (msg.index == -1) {
				saved.add(msg);
			}
		}
		application.savedMsgs.put(mChatRoom.chatID, saved);
		// 离开聊天室
		if (!mLeft) {
			mLeft = true;
			new Thread(new KickOutChatRoomRunnable(this, mChatRoom.chatID, application.account.userId, true)).start();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chats_back:
			finish();
			break;
		case R.id.btn_chats_send:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		String text = mEtInput.getText().toString().trim();
		// Blank or whitespace-only input is refused before any local row is created.
		if (text.length() == 0) {
			mToast.showToast(getString(R.string.chats_input_empty));
			return;
		}
		final ChatMsg msg = new ChatMsg();
		msg.type = "1";
		msg.content = text;
		msg.userId = application.account.userId;
		msg.nickName = application.account.nickName;
		msg.avatar = "";
		if (mMyPkOption != null) {
			msg.optionId = mMyPkOption.optionId;
			msg.optionContent = mMyPkOption.content;
		}
		// The local row's index is its position in the list, which also keeps it out of the saved
		// messages.
		msg.index = mAdapter.getCount();
		mAdapter.addMsg(msg, true);
		mPending.add(msg);
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
		mEtInput.setText("");

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("chatroom_id", mChatRoom.chatID));
				params.add(new Parameter("content", msg.content));
				String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "sendChatMsg",
						URLHelper.getParamsString(ChatsActivity.this, params, true));
				Console.d(TAG, "sendChatMsg ret " + ret);
				// Any reply that is not result-code 0, including one that fails to parse, counts
				// as a failure; the message object goes along so the handler can find its row.
				handler.obtainMessage("0".equals(resultCode(ret)) ? Constants.MSG_HANDLER_SEND_COMMENT_SUCESS : Constants.MSG_HANDLER_SEND_COMMENT_FAILED, msg).sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns null when the reply is null or not the expected JSON, and callers treat that as a
	 * failure.
	 */
	private static String resultCode(String ret) {
		try {
			return new JSONObject(ret).getJSONObject("Response").optString("result-code");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 定时取聊天室的新消息（last_id之后的）。
	 */
	class PollRunnable implements Runnable {
		@Override
		public void run() {
			while (mPolling) {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("chatroom_id", mChatRoom.chatID));
				params.add(new Parameter("last_id", mLastId));
				String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "chatMsgs",
						URLHelper.getParamsString(ChatsActivity.this, params, true));
				// Parse errors and unknown result codes are only logged or ignored, and the loop
				// tries again after the interval.
				try {
					JSONObject response = new JSONObject(ret).getJSONObject("Response");
					String code = response.optString("result-code");
					if ("0".equals(code)) {
						JSONArray array = response.optJSONArray("msgs");
						List<ChatMsg> list = new ArrayList<ChatMsg>();
						for (int i = 0; array != null && i < array.length(); i++) {
							list.add(ChatMsg.json2ChatMsg(array.getJSONObject(i)));
						}
						if (!list.isEmpty()) {
							// Written only on this thread; the next request asks for messages
							// after this id.
							mLastId = list.get(list.size() - 1).id;
							handler.obtainMessage(Constants.MSG_HANDLER_SUCCESS_GET_DATA, list).sendToTarget();
						}
					} else if (Constants.VALUE_RESULT_CODE_CHATROOM_CLOSED.equals(code) || "3156".equals(code)) {
						handler.sendEmptyMessage(Constants.MSG_HANDLER_CHATROOM_CLOSED);
						return;
					} else if (Constants.RESULT_CODE_NOT_INCLUDE.equals(code)) {
						handler.sendEmptyMessage(Constants.MSG_HANDLER_NOT_IN_CHATROOM);
						return;
					}
				} catch (Exception e) {
					Console.d(TAG, "chatMsgs failed: " + e);
				}
				try {
					// An interrupt that arrives during the request also lands here, because the
					// flag stays set and sleep throws at once.
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					// 发送成功后提前取一次
				}
			}
		}
	}

	private void showMsgs(List<ChatMsg> list) {
		// 本地待确认的消息放在服务器消息之后
		mAdapter.removeLocalMsg();
		for (ChatMsg msg : list) {
			mAdapter.addMsg(msg, false);
		}
		// Example: with five server rows and one pending row at index 5, two new server messages
		// make seven rows, and the pending row is re-added with index 7.
		for (ChatMsg msg : mPending) {
			msg.index = mAdapter.getCount();
			mAdapter.addMsg(msg, true);
		}
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
	}

	private void scrollToBottom() {
		// Guards against calling setSelection(-1) on an empty list.
		if (mAdapter.getCount() > 0) {
			mListView.setSelection(mAdapter.getCount() - 1);
		}
	}

	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
				showMsgs((List<ChatMsg>) msg.obj);
				break;
			case Constants.MSG_HANDLER_SEND_COMMENT_SUCESS:
				// 服务器的那一条会在下次取消息时到来，随即替换本地这条
				mPending.remove(msg.obj);
				if (mPollThread != null) {
					mPollThread.interrupt();
				}
				break;
			case Constants.MSG_HANDLER_SEND_COMMENT_FAILED: {
				ChatMsg failed = (ChatMsg) msg.obj;
				mPending.remove(failed);
				int index = mAdapter.chatMsgsList.indexOf(failed);
				if (index >= 0) {
					mAdapter.removeMsg(index);
					mAdapter.notifyDataSetChanged();
				}
				// The failed text is put back only if the user has not started typing something
				// else.
				if (mEtInput.getText().length() == 0) {
					mEtInput.setText(failed.content);
				}
				mToast.showToast(getString(R.string.chats_send_failed));
				break;
			}
			case Constants.MSG_HANDLER_CHATROOM_CLOSED:
				// Setting mLeft stops onDestroy from sending a leave request and silences any
				// later kick results.
				mLeft = true;
				mToast.showToast(getString(R.string.chats_room_closed));
				finish();
				break;
			case Constants.MSG_HANDLER_NOT_IN_CHATROOM:
				mLeft = true;
				mToast.showToast(getString(R.string.chats_not_in_room));
				finish();
				break;
			case Constants.MSG_HANDLER_KICKOUT_SUCCESS:
				// Kick results that arrive after leaving are dropped without a toast.
				if (!mLeft) {
					mToast.showToast(getString(R.string.chats_kick_out_success));
				}
				break;
			case Constants.MSG_HANDLER_KICKOUT_FAILED:
				if (!mLeft) {
					mToast.showToast(getString(R.string.chats_kick_out_failed));
				}
				break;
			default:
				break;
			}
		}
	};
}
