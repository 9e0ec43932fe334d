/*
 * Robolectric tests of ActionActivity, the quiz screen. Each test opens the screen, then calls
 * AppTestRunner.server.skipTo(actionId, step) to move the server's action to a step and waits for
 * the screen to follow. Judging by what the tests wait for, step 0 shows the rules, step 2 the
 * options, step 5 the answer statistics, step 6 the round's ranking and step 1 the rank and
 * live-data buttons. answered() polls the server's getAction reply for a stored answer, and text()
 * reads a TextView's text or null. Actions 501, 502 and 503 offer different numbers of options.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.activity.ActionActivity;
import com.ralrebex.tv.activity.ActionRuleActivity;
import com.ralrebex.tv.activity.CurrentRankActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.activity.WebViewActivity;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;
import com.ralrebex.tv.widget.OptionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J8 the interactive quiz screen; the test moves the action's schedule on (TvApiServer.skipTo). */
@RunWith(AppTestRunner.class)
public class QuizTest {

	@Test
	public void ruleOptionsAnswerStatisticsAndRankFromColumnPage() throws Exception {
		Launcher.launch();
		// The column page is built directly from the tvId and columnId extras. Its join button
		// must become visible before the quiz can be reached from it.
		Intent column = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tvId", "2").putExtra("columnId", "6594");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, column).setup().get();
		View join = main.findViewById(R.id.btn_main_interaction);
		assertTrue(AppRun.waitFor(() -> join.getVisibility() == View.VISIBLE, 10000));
		join.performClick();
		ActionActivity quiz = AppRun.next(main, ActionActivity.class, 5000);
		// The waiting view must hide once the quiz's first load has come back.
		assertTrue(AppRun.waitFor(() -> quiz.findViewById(R.id.view_action_waiting).getVisibility() == View.GONE, 10000));

		AppTestRunner.server.skipTo("501", 0);
		TextView rule = (TextView) quiz.findViewById(R.id.rule_text);
		assertTrue(AppRun.waitFor(() -> rule.isShown() && rule.getText().toString().startsWith("1. 每轮竞猜选一个答案"), 10000));
		quiz.findViewById(R.id.activity_ib_rule).performClick();
		ActionRuleActivity ruleScreen = AppRun.next(quiz, ActionRuleActivity.class, 5000);
		// The rule screen must show the same text as the quiz's rule box.
		assertEquals(rule.getText().toString(), text(ruleScreen, R.id.tv_action_rule_text));

		AppTestRunner.server.skipTo("501", 2);
		assertTrue(AppRun.waitFor(() -> "巴萨".equals(text(quiz, R.id.content_1)) && "皇马".equals(text(quiz, R.id.content_2)), 10000));
		// Tapping the first option makes it the current choice at once. answered() then confirms
		// that the server stored it.
		quiz.findViewById(R.id.option_1).performClick();
		assertEquals("巴萨", text(quiz, R.id.current_option));
		assertTrue(answered());

		AppTestRunner.server.skipTo("501", 5);
		// With this test's one answer on the first option, the statistics read 100% and 0%. The
		// colours mark the first option as right and the second as wrong.
		assertTrue(AppRun.waitFor(() -> "100%".equals(text(quiz, R.id.content_1)), 10000));
		assertEquals("0%", text(quiz, R.id.content_2));
		assertEquals(quiz.getResources().getColor(R.color.action_correct), ((TextView) quiz.findViewById(R.id.content_1)).getCurrentTextColor());
		assertEquals(quiz.getResources().getColor(R.color.action_wrong), ((TextView) quiz.findViewById(R.id.content_2)).getCurrentTextColor());

		AppTestRunner.server.skipTo("501", 6);
		ListView rank = (ListView) quiz.findViewById(R.id.listView_current_rank_action);
		// The round's ranking must list this user's score line with 10 points.
		assertTrue(AppRun.waitFor(() -> rank.isShown() && AppRun.visibleTexts(rank).contains("本场积分：10"), 10000));

		AppTestRunner.server.skipTo("501", 1);
		assertTrue(AppRun.waitFor(() -> quiz.findViewById(R.id.activity_ib_rank).isShown(), 10000));
		quiz.findViewById(R.id.activity_ib_rank).performClick();
		CurrentRankActivity ranks = AppRun.next(quiz, CurrentRankActivity.class, 5000);
		// A rank row is matched as the user id, a newline, then the score 10.
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(ranks.findViewById(R.id.lv_current_rank)).contains(URLHelper.USER_ID + "\n10"), 10000));
		quiz.findViewById(R.id.activity_ib_realdata).performClick();
		WebViewActivity live = AppRun.next(quiz, WebViewActivity.class, 5000);
		// The live-data button must open WebViewActivity on the server's adPage for id 2.
		assertTrue(live.getIntent().getStringExtra("intent_url").endsWith("/tv_api/adPage?id=2"));
	}

	@Test
	public void answerFailureToastsAndStoppedServerShowsRetryView() throws Exception {
		ActionActivity quiz = open("501", 2);
		assertTrue(AppRun.waitFor(() -> "巴萨".equals(text(quiz, R.id.content_1)), 10000));
		// Stopping the server makes the answer submission fail. The finally block restarts the
		// server whatever happens.
		AppTestRunner.server.stop();
		try {
			quiz.findViewById(R.id.option_2).performClick();
			assertTrue(AppRun.waitFor(() -> "网络不给力，答案提交失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			View error = quiz.findViewById(R.id.view_action_error_info);
			assertTrue(AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
			error.performClick();
			// A tap hides the error view at once while the retry runs. With the server still down
			// the retry fails and the view must come back.
			assertEquals(View.GONE, error.getVisibility());
			assertTrue(AppRun.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
		} finally {
			AppTestRunner.restartServer();
		}
		Launcher.launch();
		// On the restarted server the action is moved to step 2 again before the retry.
		AppTestRunner.server.skipTo("501", 2);
		// the retry's load (100) restores the advance box from the preferences and hides the waiting view
		PreferenceUtil.getInstance(quiz).putBoolean("is_advance_check", true);
		View error = quiz.findViewById(R.id.view_action_error_info);
		error.performClick();
		CheckBox advance = (CheckBox) quiz.findViewById(R.id.cb_advance);
		assertTrue(AppRun.waitFor(() -> advance.isChecked(), 10000));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.view_action_waiting).getVisibility());
		assertTrue(AppRun.waitFor(() -> "皇马".equals(text(quiz, R.id.content_2)), 10000));
		quiz.findViewById(R.id.option_2).performClick();
		assertTrue(answered());
		AppTestRunner.server.skipTo("501", 5);
		// This time the second option was answered, so it gets 100%.
		assertTrue(AppRun.waitFor(() -> "100%".equals(text(quiz, R.id.content_2)), 10000));
	}

	@Test
	public void optionCountChoosesTheOptionsView() throws Exception {
		// Two options are laid out as plain LinearLayout rows, four as OptionView rows and nine as
		// a list adapter. Actions 501, 502 and 503 give those counts.
		ActionActivity two = open("501", 2);
		assertTrue(AppRun.waitFor(() -> two.findViewById(R.id.option_2) != null, 10000));
		assertTrue(two.findViewById(R.id.option_2) instanceof LinearLayout && !(two.findViewById(R.id.option_2) instanceof OptionView));
		ActionActivity four = open("502", 2);
		assertTrue(AppRun.waitFor(() -> four.findViewById(R.id.option_4) != null, 10000));
		assertTrue(four.findViewById(R.id.option_4) instanceof OptionView);
		// With four options, no fifth option view may exist.
		assertEquals(null, four.findViewById(R.id.option_5));
		ActionActivity nine = open("503", 2);
		assertTrue(AppRun.waitFor(() -> nine.findViewById(R.id.options_list) != null, 10000));
		assertEquals(9, ((ListView) nine.findViewById(R.id.options_list)).getAdapter().getCount());
	}

	@Test
	public void resultWhilePausedShowsTheStatisticsWithoutRotation() throws Exception {
		// The controller is kept so that the test can pause the activity.
		ActivityController<ActionActivity> controller = quiz("501", 2);
		ActionActivity quiz = controller.get();
		assertTrue(AppRun.waitFor(() -> "巴萨".equals(text(quiz, R.id.content_1)), 10000));
		// Paused before the result arrives. The statistics must still reach the option area, and
		// the last-stat image must stay hidden.
		controller.pause();
		AppTestRunner.server.skipTo("501", 5);
		assertTrue(AppRun.waitFor(() -> String.valueOf(text(quiz, R.id.content_1)).endsWith("%"), 10000));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.activity_option_and_bg).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.iv_activity_last_stat).getVisibility());
	}

	/** The quiz screen as MainActivity opens it, with the action moved to the given step. */
	private static ActionActivity open(String activeId, int step) throws Exception {
		return quiz(activeId, step).get();
	}

	/**
	 * Moves the server first so that the screen's first load already sees the step. The intent
	 * carries an ActionNeededData with the action id and an empty host url, and setup runs the
	 * activity through resume.
	 */
	private static ActivityController<ActionActivity> quiz(String activeId, int step) throws Exception {
		AppTestRunner.server.skipTo(activeId, step);
		ActionNeededData data = new ActionNeededData();
		data.mActionId = activeId;
		data.mActionHostUrl = "";
		return Robolectric.buildActivity(ActionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class)
				.putExtra("data_sent_by_intent", data)).setup();
	}

	/** Waits until the server holds the user's answer of the current round of 501. */
	private static boolean answered() {
		// String.valueOf turns a null reply into the text "null", which keeps the wait polling
		// instead of throwing.
		return AppRun.waitFor(() -> String.valueOf(new HttpClient().httpGet(URLHelper.HOST_TV_API + "getAction",
				"active_id=501&user_id=" + URLHelper.USER_ID)).contains("user_option_id"), 10000);
	}

	private static String text(android.app.Activity a, int id) {
		// Gives null when the id is missing or is not a TextView. This keeps checks written as
		// constant.equals(text(...)) from throwing while the screen changes.
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}
}
