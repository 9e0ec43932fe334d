/*
 * End-to-end tests of a column page, its chat rooms and the quiz panel, run against the shared
 * server and its seeded data. Most tests start from rooms(). It launches the app, opens a column
 * page directly and then that column's room list, keeping the list's controller in a field. join,
 * the pause-and-resume reloads and the click helpers all use that field. Other users act through
 * call(), plain HTTP requests whose effects reach the app only through the server. Tests that stop
 * the server restart it.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.activity.ChatRoomsListActivity;
import com.ralrebex.tv.activity.ChatsActivity;
import com.ralrebex.tv.activity.ColumnInfoActivity;
import com.ralrebex.tv.activity.CreateChatRoomActivity;
import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.adapter.ChatsAdapter;
import com.ralrebex.tv.adapter.SportEventsAdapter;
import com.ralrebex.tv.model.ChatMsg;
import com.ralrebex.tv.model.ChatRoom;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.URLHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J5 column page, J6 chat rooms and the chat, J7 the quiz panel in a chat room. */
@RunWith(AppTestRunner.class)
public class ColumnChatTest {
	/**
	 * Controller of the room list last opened by rooms(). It is null before that, so join and
	 * list.pause().resume() need rooms() to run first.
	 */
	private ActivityController<ChatRoomsListActivity> list;

	@Test
	public void homeEventOpensColumnPageAndPreviousEpisodeReloadsIt() throws Exception {
		HomeActivity home = AppRun.tab(Launcher.launch(), "home", HomeActivity.class);
		ExpandableListView events = (ExpandableListView) home.findViewById(R.id.expandableListview_sport_events);
		assertTrue(AppRun.waitFor(() -> events.getExpandableListAdapter() != null, 20000));
		SportEventsAdapter adapter = (SportEventsAdapter) events.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Every child of that column is clicked; if none exists, nothing is started and
				// the next call below fails.
				if ("6594".equals(adapter.getChild(g, c).columnId)) {
					events.performItemClick(null, events.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		}
		MainActivity main = AppRun.next(home, MainActivity.class, 5000);
		// The column name must appear as a whole line of visible text.
		assertTrue(AppRun.waitFor(() -> text(main.findViewById(android.R.id.content)).contains("天下足球\n"), 10000));

		main.findViewById(R.id.btn_main_column_info).performClick();
		ColumnInfoActivity info = AppRun.next(main, ColumnInfoActivity.class, 5000);
		ListView previous = (ListView) info.findViewById(R.id.lv_column_info_previous);
		assertTrue(AppRun.waitFor(() -> text(previous).contains("天下足球 第12期"), 10000));
		// Tapping the first previous episode must finish the info page with a result.
		previous.performItemClick(previous.getChildAt(0), 0, 0);
		assertTrue(info.isFinishing());
		// Robolectric does not deliver results by itself. The request recorded for main, together
		// with info's result code and intent, is passed to main by hand.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// The expected time comes from the server's begin value for column 6590. The label must
		// start with characters 5 to 15 of that value, the eleven characters after the first five.
		String begin = new JSONObject(call("tvColumnInfo", "tv_column_id=6590")).getJSONObject("Response").getJSONObject("column").getString("begin");
		TextView time = (TextView) main.findViewById(R.id.tv_main_time);
		assertTrue(AppRun.waitFor(() -> time.getText().toString().startsWith(begin.substring(5, 16)), 10000));
	}

	@Test
	public void createJoinChatSeeOthersAndKickOut() {
		ChatRoomsListActivity rooms = rooms();
		assertTrue(AppRun.waitFor(() -> text(rooms.findViewById(R.id.lv_chatroomslist_list)).contains("3/3\nVIP包厢"), 10000));
		rooms.findViewById(R.id.createChatRoom).performClick();
		CreateChatRoomActivity create = AppRun.next(rooms, CreateChatRoomActivity.class, 5000);
		// The name differs from run to run because the server keeps rooms across tests; nanoTime
		// modulo 100000 gives at most five digits.
		String name = "房间" + System.nanoTime() % 100000;
		((EditText) create.findViewById(R.id.et_create_chatroom_name)).setText(name);
		create.findViewById(R.id.btn_create_chatroom).performClick();
		assertTrue(AppRun.waitFor(create::isFinishing, 10000));
		// The list looks for the new room only after it has gone through pause and resume, and
		// find then waits for the room to appear.
		list.pause().resume();
		ChatsActivity chats = join(name);
		// The room id that the list passed to the chat, used below for the other user's requests.
		String room = ((ChatRoom) chats.getIntent().getSerializableExtra("intent_name_chatroom")).chatID;
		ListView msgs = (ListView) chats.findViewById(R.id.lv_chats);
		ChatsAdapter adapter = (ChatsAdapter) msgs.getAdapter();

		((EditText) chats.findViewById(R.id.et_chats_input)).setText("大家好");
		chats.findViewById(R.id.btn_chats_send).performClick();
		assertTrue(AppRun.waitFor(() -> view(adapter, "大家好") != null, 10000));
		// Only the copy returned by the server is matched (see view), and this user's own message
		// must show under the sender line.
		assertTrue(text(view(adapter, "大家好")).startsWith("我说：\n"));

		// A second user, 100003, joins and posts through the server only, so the message reaches
		// the app by its own fetching.
		call("joinChatRoom", "user_id=100003&chatroom_id=" + room);
		call("sendChatMsg", "user_id=100003&chatroom_id=" + room + "&content=%E6%9D%A5%E4%BA%86");
		assertTrue(AppRun.waitFor(() -> view(adapter, "来了") != null, 10000));
		// Tapping the sender's account area opens a confirm dialog that must name that user; OK
		// asks for the kick.
		view(adapter, "来了").findViewById(R.id.account_desc).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.findViewById(R.id.ok_cancel_dialog_content)).contains("追剧小美"));
		dialog.findViewById(R.id.ok_cancel_dialog_ok).performClick();
		assertTrue(AppRun.waitFor(() -> "已将其踢出聊天室".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(AppRun.waitFor(() -> text(msgs).contains("追剧小美 被请出了聊天室"), 10000));
		// The server side is checked too, by reading the room's messages as the kicked user.
		assertTrue(call("chatMsgs", "user_id=100003&chatroom_id=" + room).contains("3166"));
	}

	@Test
	public void quizQuestionShowsInChatRoomPanelAndAnswerIsPosted() {
		rooms();
		// enter between two questions, so that the whole answer time is ahead
		assertTrue(AppRun.waitFor(() -> !call("getAction", "active_id=501").contains("\"step\":\"2\""), 20000));
		ChatsActivity chats = join("球迷大本营");
		TextView question = (TextView) chats.findViewById(R.id.tv_iicr_title_question);
		// Waits up to 45 s because the question appears on the server's schedule. The question
		// line must show while the picked-answer line is hidden.
		assertTrue(AppRun.waitFor(() -> question.isShown() && chats.findViewById(R.id.tv_iicr_title_content).getVisibility() != View.VISIBLE, 45000));
		assertEquals("上半场谁先进球？", question.getText().toString());
		chats.findViewById(R.id.rl_iicr_title).performClick();
		ListView options = (ListView) chats.findViewById(R.id.lv_iicr_option);
		assertTrue(AppRun.waitFor(() -> options.getChildCount() > 0, 5000));
		// Picks the left option of the first row. The picked line must then name it, and the
		// server must hold option 1 for this app's user.
		options.getChildAt(0).findViewById(R.id.rl_option_left).performClick();
		TextView picked = (TextView) chats.findViewById(R.id.tv_iicr_title_content);
		assertTrue(AppRun.waitFor(() -> picked.isShown() && picked.getText().toString().contains("巴萨"), 10000));
		assertTrue(call("getAction", "active_id=501&user_id=" + URLHelper.USER_ID).contains("\"user_option_id\":\"1\""));
	}

	@Test
	public void fullAndMissingRoomsShowTheirToasts() {
		ChatRoomsListActivity rooms = rooms();
		// The seeded full room (3/3) must refuse entry with a toast.
		click(rooms, "VIP包厢");
		assertTrue(AppRun.waitFor(() -> "聊天室人数已满".equals(ShadowToast.getTextOfLatestToast()), 10000));
		rooms.findViewById(R.id.createChatRoom).performClick();
		CreateChatRoomActivity create = AppRun.next(rooms, CreateChatRoomActivity.class, 5000);
		((EditText) create.findViewById(R.id.et_create_chatroom_name)).setText("将被关闭");
		create.findViewById(R.id.btn_create_chatroom).performClick();
		assertTrue(AppRun.waitFor(create::isFinishing, 10000));
		list.pause().resume();
		find(rooms, "将被关闭");
		// The restarted server is expected to no longer know the room while the list still shows
		// it, so the tap reaches a room that is gone.
		AppTestRunner.server.stop();
		AppTestRunner.restartServer();
		click(rooms, "将被关闭");
		assertTrue(AppRun.waitFor(() -> "聊天室不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void pkRoomAsksForVoteThenJoins() {
		ChatRoomsListActivity rooms = rooms();
		click(rooms, "巴萨球迷团");
		// The room asks for a vote in a dialog before entry.
		Dialog vote = ShadowDialog.getLatestDialog();
		assertTrue(vote.isShowing());
		// a closed dialog, and then a failed vote, leave the room to be clicked again
		vote.cancel();
		click(rooms, "巴萨球迷团");
		// The same dialog object is shown again after cancel, so vote and options stay usable
		// across clicks.
		assertTrue(vote.isShowing());
		ViewGroup options = (ViewGroup) vote.findViewById(R.id.vote_dialog_options);
		assertEquals("巴萨", ((TextView) options.getChildAt(0)).getText().toString());
		// With the server down the vote fails; the finally block brings the server back even if
		// the toast never comes.
		AppTestRunner.server.stop();
		try {
			options.getChildAt(0).performClick();
			assertTrue(AppRun.waitFor(() -> rooms.getString(R.string.vote_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
		} finally {
			AppTestRunner.restartServer();
		}
		Launcher.launch();
		click(rooms, "巴萨球迷团");
		assertTrue(vote.isShowing());
		options.getChildAt(0).performClick();
		// A successful vote leads into the room, whose chat then shows the vote.
		ChatsActivity chats = AppRun.next(rooms, ChatsActivity.class, 10000);
		assertTrue(AppRun.waitFor(() -> text(chats.findViewById(R.id.lv_chats)).contains("投票支持了巴萨"), 10000));
	}

	@Test
	public void emptyColumnShowsNoDataUntilATapLoadsItsNewRoom() {
		// Column 6595 starts with no rooms, so the no-data view appears.
		ChatRoomsListActivity rooms = rooms("6595");
		View noData = rooms.findViewById(R.id.view_chatrooms_main_no_data_info);
		assertTrue(AppRun.waitFor(() -> noData.getVisibility() == View.VISIBLE, 10000));
		call("createChatRoom", "user_id=100003&tv_column_id=6595&name=NBAtalk");
		// The no-data view works as a reload button: the tap must bring in the room another user
		// created meanwhile and hide the view.
		noData.performClick();
		assertTrue(AppRun.waitFor(() -> text(rooms.findViewById(R.id.lv_chatroomslist_list)).contains("NBAtalk"), 10000));
		assertEquals(View.GONE, noData.getVisibility());
	}

	private ChatRoomsListActivity rooms() {
		return rooms("6594");
	}

	/** App start, then the column page of a column of CCTV-5 as Home opens it, then its chat rooms. */
	private ChatRoomsListActivity rooms(String columnId) {
		Launcher.launch();
		Intent intent = new Intent().putExtra("tvId", "2").putExtra("columnId", columnId);
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.tv_main_info).getVisibility() == View.GONE, 10000));
		main.findViewById(R.id.btn_main_chatrooms).performClick();
		list = Robolectric.buildActivity(ChatRoomsListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return list.get();
	}

	/**
	 * Starts the chat of the named room in the current list and returns it once it has launched.
	 */
	private ChatsActivity join(String room) {
		click(list.get(), room);
		return AppRun.next(list.get(), ChatsActivity.class, 10000);
	}

	/** The position of the room of that name once the list holds it. */
	private static int find(ChatRoomsListActivity rooms, String name) {
		ListView lv = (ListView) rooms.findViewById(R.id.lv_chatroomslist_list);
		int[] at = { -1 };
		AppRun.waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (name.equals(((ChatRoom) lv.getAdapter().getItem(i)).name)) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		}, 10000);
		assertTrue("no room " + name, at[0] >= 0);
		return at[0];
	}

	private static void click(ChatRoomsListActivity rooms, String name) {
		ListView lv = (ListView) rooms.findViewById(R.id.lv_chatroomslist_list);
		int i = find(rooms, name);
		// The child at index i is passed as the clicked view; it matches position i only while the
		// list shows its first row at the top.
		lv.performItemClick(lv.getChildAt(i), i, i);
	}

	/** The view of the message with this content as the server returned it. */
	private static View view(ChatsAdapter adapter, String content) {
		for (int i = 0; i < adapter.chatMsgsList.size(); i++) {
			ChatMsg m = adapter.chatMsgsList.get(i);
			if (content.equals(m.content) && m.index == -1) {
				return adapter.chatMsgsViews.get(i);
			}
		}
		return null;
	}

	private static String text(View v) {
		return AppRun.visibleTexts(v);
	}

	/** A request of another client to the stand-in server. */
	private static String call(String name, String query) {
		return new HttpClient().httpPost(URLHelper.HOST_TV_API + name, query);
	}
}
