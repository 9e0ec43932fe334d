/*
 * Robolectric tests of the quiz screen's share dialog. open() signs in once through
 * signInOnQqPage, builds ActionActivity for action 501 and keeps it in quiz, then taps the share
 * button and returns the ShareDialog shown. Each platform row has a btn_ch child whose tag "1"
 * marks it selected, and mark() reads that tag, so rows 0 to 2 are checked as strings such as
 * "110". The first test shares with an expired grant, grants again, binds an unbound platform,
 * then fails a share on a stopped server, in that order. Each step builds on the account state the
 * previous one left.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.tv.activity.ActionActivity;
import com.ralrebex.tv.activity.BindWeiboActivity;
import com.ralrebex.tv.activity.LoginActivity;
import com.ralrebex.tv.activity.WebViewLoginActivity;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 the share dialog of the quiz screen, signed in as the seed user 老李 (QQ "li"). */
@RunWith(AppTestRunner.class)
public class ShareTest {
	private ActionActivity quiz;

	@Test
	public void shareToBoundNetworksBindSinaExpiredGrantAndFailure() throws Exception {
		Dialog dialog = open();
		EditText input = (EditText) dialog.findViewById(R.id.edit_input);
		String text = input.getText().toString();
		assertTrue(text, text.startsWith("我正在参与《天下足球 竞猜》"));
		// The counter shows the share_text label followed by the characters left out of 140. A
		// 40-character text, for example, shows the label and then 100.
		assertEquals(quiz.getString(R.string.share_text) + (140 - text.length()), ((TextView) dialog.findViewById(R.id.text_mark)).getText().toString());
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.linearlayout_share_mainlayout);
		// Rows 0 and 1 must start selected and row 2 must not.
		assertEquals("110", "" + mark(rows, 0) + mark(rows, 1) + mark(rows, 2));
		View sina = rows.getChildAt(2), qzone = rows.getChildAt(1), tencent = rows.getChildAt(0);

		// 腾讯微博 and QQ空间 selected: the QZone grant is marked expired in the seed data
		dialog.findViewById(R.id.button_share).performClick();
		// The wait needs an alert that is showing, not merely the latest one created.
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		assertEquals(quiz.getString(R.string.qqzoneweibo_timeout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 授权 grants QQ空间 again on the bind page, after which sharing to it succeeds
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric does not pass results between activities by itself. The bind screen's result
		// code and intent are therefore handed to the quiz with receiveResult.
		BindWeiboActivity bind = AppRun.next(quiz, BindWeiboActivity.class, 5000);
		AccountTest.signInOnQqPage(bind, "li");
		shadowOf(quiz).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		dialog = open();
		dialog.findViewById(R.id.button_share).performClick();
		assertTrue(AppRun.waitFor(() -> quiz.getString(R.string.share_sucsess).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The server's record of shares must now hold an entry with sns_id 5.
		assertTrue(AppTestRunner.server.shares().contains("\"sns_id\":5"));
		// Cleared so that the next wait cannot match the success toast just seen.
		ShadowToast.reset();

		// Sina is not bound: a tap signs in (bind), after which it can be selected
		dialog = open();
		sina.performClick();
		// Tapping the unbound row starts a sign-in. The wait ends when the application's account
		// has isSweiboCheck set.
		assertTrue(AppRun.waitFor(() -> ((RalreBexApplication) quiz.getApplication()).account.isSweiboCheck, 10000));
		// The second tap selects the row, and the next two taps deselect rows 0 and 1, which gives
		// "001".
		sina.performClick();
		tencent.performClick();
		qzone.performClick();
		assertEquals("001", "" + mark(rows, 0) + mark(rows, 1) + mark(rows, 2));
		dialog.findViewById(R.id.button_share).performClick();
		assertTrue(AppRun.waitFor(() -> quiz.getString(R.string.share_sucsess).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The last share recorded must carry sns_id 1 and exactly the dialog's text.
		JSONArray shares = new JSONArray(AppTestRunner.server.shares());
		JSONObject post = shares.getJSONObject(shares.length() - 1);
		assertEquals(1, post.getInt("sns_id"));
		assertEquals(((EditText) dialog.findViewById(R.id.edit_input)).getText().toString(), post.getString("content"));

		// a failed share opens the sign-in screen; the restart also drops the Sina binding given to 老李
		AppTestRunner.server.stop();
		try {
			dialog = open();
			dialog.findViewById(R.id.button_share).performClick();
			assertTrue(AppRun.waitFor(() -> {
				// Intents started for a result are drained one by one until the sign-in screen
				// with request code 1001 turns up.
				for (IntentForResult r; (r = shadowOf(quiz).getNextStartedActivityForResult()) != null;) {
					if (r.requestCode == 1001 && LoginActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
						return true;
					}
				}
				return false;
			}, 10000));
		} finally {
			// Restarted in finally so that later tests get a running server even if the wait
			// fails.
			AppTestRunner.restartServer();
		}
	}

	@Test
	public void emptyTextAndNoPlatformSelectedAreRefused() throws Exception {
		Dialog dialog = open();
		EditText input = (EditText) dialog.findViewById(R.id.edit_input);
		// With the text empty, the counter shows the full 140 and sharing is refused with the
		// ralrebex_input_none toast.
		input.setText("");
		assertEquals(quiz.getString(R.string.share_text) + 140, ((TextView) dialog.findViewById(R.id.text_mark)).getText().toString());
		dialog.findViewById(R.id.button_share).performClick();
		assertEquals(quiz.getString(R.string.ralrebex_input_none), ShadowToast.getTextOfLatestToast());
		input.setText("一起看球");
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.linearlayout_share_mainlayout);
		// Every selected row is tapped to deselect it, which leaves no platform chosen.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if ("1".equals(mark(rows, i))) {
				rows.getChildAt(i).performClick();
			}
		}
		dialog.findViewById(R.id.button_share).performClick();
		assertEquals(quiz.getString(R.string.share_nochoice), ShadowToast.getTextOfLatestToast());
		// The dialog must stay open after the refusal.
		assertTrue(dialog.isShowing());
	}

	/** Signs in as 老李 through 腾讯微博, opens the quiz and its share dialog. */
	private Dialog open() throws Exception {
		// Sign-in and the quiz screen are built only on the first call. Later calls reuse quiz and
		// only reopen the dialog.
		if (quiz == null) {
			Launcher.launch();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(R.id.btn_login_tencent).performClick();
			WebViewLoginActivity web = AppRun.next(login, WebViewLoginActivity.class, 5000);
			AccountTest.signInOnQqPage(web, "li");
			assertTrue(web.isFinishing());
			// The web page's result is handed to the login screen by hand. The login screen must
			// then finish with result code 3001.
			shadowOf(login).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
			assertTrue(login.isFinishing());
			assertEquals(3001, shadowOf(login).getResultCode());
			ActionNeededData data = new ActionNeededData();
			data.mActionId = "501";
			data.mActionHostUrl = "";
			quiz = Robolectric.buildActivity(ActionActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class)
					.putExtra("data_sent_by_intent", data)).setup().get();
			assertTrue(AppRun.waitFor(() -> quiz.findViewById(R.id.view_action_waiting).getVisibility() == View.GONE, 10000));
		}
		quiz.findViewById(R.id.activity_ib_share).performClick();
		// The latest dialog must be a ShareDialog that is showing, not an alert left from an
		// earlier step.
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	private static String mark(ViewGroup rows, int i) {
		// Selection is read from the tag of the row's btn_ch view.
		return (String) rows.getChildAt(i).findViewById(R.id.btn_ch).getTag();
	}
}
