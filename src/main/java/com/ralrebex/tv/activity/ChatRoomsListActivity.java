/*
 * Shows the chat rooms of one column and moves the user into a chosen room, asking for a vote
 * first when the room requires one. Each resume reloads the list on a background thread. Outcomes
 * of loading, joining and voting arrive as messages on the main-thread handler, which updates the
 * waiting, error and no-data views. A single watchdog thread posts a failure code if no answer
 * comes within 20 seconds. onItemClickIndex ties these steps together: it remembers the tapped
 * room from the click, through any vote, until the join succeeds.
 */
package com.ralrebex.tv.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.tv.R;
import com.ralrebex.tv.adapter.ChatRoomsListAdapter;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.ChatRoom;
import com.ralrebex.tv.model.ChatRooms;
import com.ralrebex.tv.model.Vote;
import com.ralrebex.tv.runnable.GetChatRoomsListRunnable;
import com.ralrebex.tv.runnable.JoinChatRoomRunnable;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.LogRecord;
import com.ralrebex.tv.widget.RalrebexToast;
import com.ralrebex.tv.widget.NoBackListView;
import com.ralrebex.tv.widget.VoteDialog;

/**
 * 聊天室列表界面
 * 
 */
public class ChatRoomsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "ChatRoomsListActivity";

	/**返回按钮**/
	private TextView mButtonBack;
	/**标题**/
	private TextView mTextTitle;
	/**聊天室列表**/
	private NoBackListView mChatRoomsListView;

	private Thread getChatRoomsThread;

	/**
	 * The list currently shown; click positions and onItemClickIndex are resolved against it. It
	 * stays null until the first successful load.
	 */
	private ChatRooms mChatRooms;

	private View viewWaiting;
	private View viewErrorInfo;
	private View viewNoData;

	private ChatRoomsListAdapter mAdapter;

	private String mColumnID;
	private String mColumnName;

	private VoteDialog mVoteDialog;

	private Vote mVote;
	
	private String mActiveId;
	
	private TextView createChatRoom;

	/** 加载检测 **/
	private Thread loadingCheckerThread;
	private Thread joinChatRoomThread;

	private String mColumnImageUrl;
	private ImageView bg;

	/**
	 * Position of the room whose join or vote is in progress, or -1 when nothing is pending.
	 */
	private int onItemClickIndex = -1;

	private RalrebexToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatroomslist);
		findView();
		setListener();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, including on return from a chat room, so the rooms
		// stay current.
		getChatRooms();
	}

	@Override
	public void findView() {
		mButtonBack = (TextView) findViewById(R.id.ib_chatroomslist_back);

		mTextTitle = (TextView) findViewById(R.id.tv_chatroomslist_title);

		mChatRoomsListView = (NoBackListView) findViewById(R.id.lv_chatroomslist_list);
		viewWaiting = findViewById(R.id.view_chatrooms_main_waiting);
		viewErrorInfo = findViewById(R.id.view_chatrooms_main_error_info);
		viewNoData = findViewById(R.id.view_chatrooms_main_no_data_info);
		
		bg = (ImageView) findViewById(R.id.iv_chatroomslist_bg);
		createChatRoom =(TextView) findViewById(R.id.createChatRoom);
	}

	@Override
	public void setListener() {
		mButtonBack.setOnClickListener(this);

		viewErrorInfo.setOnClickListener(this);
		viewNoData.setOnClickListener(this);
		createChatRoom.setOnClickListener(this);
	}

	@Override
	public void init() {

		// The extras must be read before the title and the adapter are set up, because both use
		// the values read here.
		handleIntent();

		// The default title from the layout is kept when the column name is null or blank.
		if (mColumnName != null && !"".equals(mColumnName.trim())) {
			mTextTitle.setText(mColumnName);
		}

		mToast = new RalrebexToast(this);
		
		mAdapter = new ChatRoomsListAdapter(this,mColumnImageUrl);
		mChatRoomsListView.setAdapter(mAdapter);
		mChatRoomsListView.setOnItemClickListener(this);
	}

	private void handleIntent() {
		mColumnID = getIntent().getExtras().getString("intent_name_column_id");
		mColumnName = getIntent().getExtras().getString("intent_name_column_name");
		mVote = (Vote) getIntent().getSerializableExtra("intent_name_user_vote");
		mActiveId = getIntent().getExtras().getString("active_id");
		mColumnImageUrl = getIntent().getExtras().getString("intent_name_column_image_url");
	}

	/**
	 * The waiting view is shown and the other status views are hidden. The 20-second checker then
	 * posts MSG_HANDLER_FAILED_GET_DATA if no outcome arrives in time. Any earlier load that is
	 * still running is interrupted, so only the newest request is meant to report back.
	 */
	private void getChatRooms() {

		viewErrorInfo.setVisibility(View.GONE);
		viewNoData.setVisibility(View.GONE);
		viewWaiting.setVisibility(View.VISIBLE);

		startLoadingChecker(20000L, Constants.MSG_HANDLER_FAILED_GET_DATA);

		if (getChatRoomsThread != null && getChatRoomsThread.isAlive()) {
			getChatRoomsThread.interrupt();
		}
		getChatRoomsThread = new Thread(new GetChatRoomsListRunnable(this, mColumnID));
		getChatRoomsThread.start();
	}

	/**
	 * This mirrors getChatRooms, but the error and no-data views are left as they are and the
	 * timeout code is MSG_HANDLER_JOIN_CHATROOM_FAILED.
	 */
	private void joinChatRoom(String chatRoomID) {

		viewWaiting.setVisibility(View.VISIBLE);

		startLoadingChecker(20000L, Constants.MSG_HANDLER_JOIN_CHATROOM_FAILED);

		if (joinChatRoomThread != null && joinChatRoomThread.isAlive()) {
			joinChatRoomThread.interrupt();
		}
		joinChatRoomThread = new Thread(new JoinChatRoomRunnable(this, chatRoomID));
		joinChatRoomThread.start();
	}

	/**
	 * 初始化UI
	 */
	private void InitUI(final ChatRooms chatRooms) {

		// A list judged identical to the one shown is not added again. In either case the view is
		// scrolled back to the top.
		if (!isSameData(mChatRooms, chatRooms)) {
			mChatRooms = chatRooms;
			ImageUtil.getInstance().setImage(this, null, bg, chatRooms.cover);
			mAdapter.addData(chatRooms);
			mAdapter.notifyDataSetChanged();
		}
		
		// The selection is posted so that it runs after the list view has processed the data
		// change.
		mChatRoomsListView.post(new Runnable() {
			@Override
			public void run() {
				mChatRoomsListView.setSelection(0);
			}
		});
	}

	/**
	 * This is a quick check, not a full comparison: two lists count as the same when their sizes
	 * match and their last rooms share a chatID. For example, sizes 3 and 3 with last IDs "a" and
	 * "a" give true, even if earlier rooms differ. Two empty lists give true, and a null list on
	 * either side gives false.
	 */
	private boolean isSameData(ChatRooms source, ChatRooms dest) {
		boolean isSameData = false;

		if (source != null && dest != null && source.chatRoomsList.size() == dest.chatRoomsList.size()) {

			int count = source.chatRoomsList.size();

			if (count == 0) {
				isSameData = true;
			} else {
				ChatRoom scr = source.chatRoomsList.get(count - 1);
				ChatRoom dcr = dest.chatRoomsList.get(count - 1);
				isSameData = scr.chatID.equals(dcr.chatID);
			}
		}
		
		return isSameData;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_chatroomslist_back: // 返回
			finish();
			break;
		case R.id.createChatRoom:
			createChatRoom();
			break;
		case R.id.view_chatrooms_main_error_info: // 错误
			getChatRooms();
			break;
		case R.id.view_chatrooms_main_no_data_info: // 无数据
			getChatRooms();
			break;
		default:
			break;
		}
	}
	
	private void createChatRoom(){
		Intent i = new Intent(this,CreateChatRoomActivity.class);
		i.putExtra("intent_name_column_id", mColumnID);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The click is logged before the pending check, so clicks that are ignored are still
		// recorded.
		LogRecord.getInstance(this).setLogData(this, "86", "", "", "", "", "", "", "", "");

		// A non-negative index means a join or vote is pending, so further clicks are ignored
		// until a list reload (code 11), a failed vote (217) or a closed vote dialog resets it
		// to -1.
		if(onItemClickIndex < 0){
            // Type "1" rooms require a vote. A room with no vote data is reported as not existing.
            // A user who has already voted joins directly, and anyone else gets the vote dialog
            // first. Type "0" rooms join at once. Any other type does nothing and leaves the index
            // at -1.
            if ("1".equals(mChatRooms.chatRoomsList.get(position).type)) {
                // 无投票
                if (mVote == null) {
                    mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
                } else { // 已投票
                    if (mVote.userVoteIds != null && mVote.userVoteIds.length() > 0) {
                        if (mVote.userVoteIds.length() > 0) {
                            Console.e(TAG, "userVoteIds: " + mVote.userVoteIds);
                            joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
                            onItemClickIndex = position;
                        }
                    } else { // 未投票
                        Console.e(TAG, "userVoteIds: " + mVote.userVoteIds);
                        doVote();
                        onItemClickIndex = position;
                    }
                }
            } else if ("0".equals(mChatRooms.chatRoomsList.get(position).type)) {
                joinChatRoom(mChatRooms.chatRoomsList.get(position).chatID);
                onItemClickIndex = position;
            }
        }
	}

	private void doVote() {

		// The dialog is built once and reused. Cancelling it clears the pending click so that
		// another room can be tapped.
		if (mVoteDialog == null) {
			mVoteDialog = new VoteDialog(this, mVote);
			mVoteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onItemClickIndex = -1;
				}
			});
		}

		mVoteDialog.show();
	}

	private void startChatsActivity() {
		
		// The bounds check guards against the list having changed since the click was recorded.
		if(onItemClickIndex >= 0 && onItemClickIndex < mChatRooms.chatRoomsList.size()){
			Intent intent = new Intent(this, ChatsActivity.class);
			intent.putExtra("intent_name_chatroom", mChatRooms.chatRoomsList.get(onItemClickIndex));
			intent.putExtra("intent_name_column_id", mColumnID);
			intent.putExtra("active_id", mActiveId);
			intent.putExtra("intent_name_column_name", mColumnName);
			if (mVote != null) {
				// The vote travels both as its ID string and as the whole object.
				intent.putExtra("intent_name_user_vote_str", mVote.userVoteIds);
				intent.putExtra("intent_name_user_vote", mVote);
			}
			startActivity(intent);
		}
	}

	/**
	 * 显示错误界面
	 */
	protected void showErrorInfo() {
		// These helpers post a code to the handler instead of touching views, so the work is
		// queued on the main thread.
		handler.sendEmptyMessage(Constants.MSG_HANDLER_SHOW_ERROR_INFO);
	}

	/**
	 * 隐藏错误界面
	 */
	protected void hideErrorInfo() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_HIDE_ERROR_INFO);
	}

	/**
	 * 启动分页加载
	 */
	protected void startLoading(int page) {
		Message msg = new Message();
		msg.what = Constants.MSG_HANDLER_LOADING_BLOCK_START;
		// The page number travels to the handler in arg1.
		msg.arg1 = page;
		handler.sendMessage(msg);
	}

	/**
	 * 停止分页加载
	 */
	protected void stopLoading() {
		handler.sendEmptyMessage(Constants.MSG_HANDLER_LOADING_BLOCK_STOP);
	}

	/**
	 * 开启连接检测功能
	 */
	private void startLoadingChecker(final long time, final int msgWhat) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					// The timeout is reported as a normal message, so the handler treats it just
					// like a failure sent by a worker.
					Message msg = handler.obtainMessage();
					msg.what = msgWhat;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// Interruption is the normal way a checker ends early, through
					// stopLoadingChecker. In that case the stop message is posted instead of the
					// failure code.
					stopLoading();
				}
			}
		};

		// Only one checker runs at a time: while one is alive, a new call starts nothing, so the
		// earlier delay and message code still apply. A stopped checker no longer counts.
		if (loadingCheckerThread == null || !loadingCheckerThread.isAlive()) {
			loadingCheckerThread = new Thread(runnable);
			loadingCheckerThread.start();
		}
	}

	/**
	 * 关闭连接检测功能
	 */
	private void stopLoadingChecker() {
		if (loadingCheckerThread != null && loadingCheckerThread.isAlive()) {
			loadingCheckerThread.interrupt();
		}
		// The field is cleared so that the next startLoadingChecker always begins a fresh thread.
		loadingCheckerThread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watchdog is stopped so it cannot post a timeout after the screen is gone.
		stopLoadingChecker();
		if (getChatRoomsThread != null) {
			getChatRoomsThread.interrupt();
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_HANDLER_SUCCESS_GET_DATA:
				ChatRooms chatRooms = (ChatRooms) msg.obj;
				// Each outcome case first stops the watchdog, so a late timeout cannot override a
				// result that has already arrived.
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				InitUI(chatRooms);
				// A fresh list ends any pending click, because positions may now refer to
				// different rooms.
				onItemClickIndex = -1;
				break;
			case Constants.MSG_HANDLER_JOIN_CHATROOM_FAILED:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				if (msg.obj != null) {
					String returnCode = (String) msg.obj;
					// obj holds the server's result code as a decimal string. Known codes get
					// specific toasts, and a missing code gets the generic toast.
					switch (Integer.parseInt(returnCode)) {
					case Constants.RESULT_CODE_CHATROOM_NOT_EXIST:
						mToast.showToast(getString(R.string.join_chatroom_fail_not_exist));
						break;
					case Constants.RESULT_CODE_CHATROOM_FULL:
						mToast.showToast(getString(R.string.join_chatroom_fail_full));
						break;
					default:
						mToast.showToast(getString(R.string.join_chatroom_fail));
						break;
					}
				}
				else{
					mToast.showToast(getString(R.string.join_chatroom_fail));
				}
				// After a failed join the list is reloaded. Its success resets onItemClickIndex
				// and may drop the room that failed.
				getChatRooms();
				break;
			case Constants.MSG_HANDLER_JOIN_CHATROOM_SUCCESS:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				startChatsActivity();
				break;
			case Constants.MSG_HANDLER_FAILED_GET_DATA:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				viewErrorInfo.setVisibility(View.VISIBLE);
				break;
			case Constants.MSG_HANDLER_VOTE_SUCCESS:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				mToast.showToast(getString(R.string.vote_sucess));
				String optionID = (String) msg.obj;
				StringBuilder sb = new StringBuilder();
				// The new option ID is appended to a comma-separated list. For example, "3" plus
				// option "7" becomes "3,7", while an empty or null list plus "7" becomes "7". The
				// non-empty result makes later taps on vote rooms join directly.
				if(mVote.userVoteIds != null && mVote.userVoteIds.length()>0){
					sb.append(mVote.userVoteIds);
					sb.append(",");
				}
				sb.append(optionID);
				mVote.userVoteIds = sb.toString();
				Console.e(TAG, "MSG_HANDLER_VOTE_SUCCESS, voteIds is : " + mVote.userVoteIds);
				// After a successful vote, the room clicked before voting is joined, unless the
				// click was reset meanwhile (a timeout or a list reload).
				if (onItemClickIndex >= 0) {
					joinChatRoom(mChatRooms.chatRoomsList.get(onItemClickIndex).chatID);
				}
				break;
			case Constants.MSG_HANDLER_WAIT_VOTE_RESULT:
				viewWaiting.setVisibility(View.VISIBLE);
				// A vote gets its own 20-second watchdog, which posts MSG_HANDLER_VOTE_FAILED if
				// no result arrives.
				startLoadingChecker(20000L, Constants.MSG_HANDLER_VOTE_FAILED);
				break;
			case Constants.MSG_HANDLER_VOTE_FAILED:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				mToast.showToast(getString(R.string.vote_failed));
				// A failed vote clears the pending click, so the user can tap again.
				onItemClickIndex = -1;
				break;
			case Constants.MSG_HANDLER_NO_CHATROOM:
				stopLoadingChecker();
				viewWaiting.setVisibility(View.GONE);
				// The no-data view is clickable and retries the load, like the error view.
				viewNoData.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
