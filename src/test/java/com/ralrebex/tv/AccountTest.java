/*
 * Robolectric tests that start the app from its launcher against a local test server and drive the
 * account tab. They cover sign-in and binding for each network, the unread-message badge, the
 * user's sub-screens, logout, and logout surviving a simulated restart. Each test waits on UI
 * state with AppRun.waitFor, because replies arrive on background threads. Tests that stop the
 * server restart it, so later tests find it running.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.activity.AccountSettingActivity;
import com.ralrebex.tv.activity.BindWeiboActivity;
import com.ralrebex.tv.activity.EPGIdentifyActivity2;
import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.IdentifyHistoriesActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.activity.PersonalCenterActivity;
import com.ralrebex.tv.activity.PersonalInformationActivity;
import com.ralrebex.tv.activity.SettingAppOfferActivity;
import com.ralrebex.tv.activity.SystemMessageActivity;
import com.ralrebex.tv.activity.TabActivity;
import com.ralrebex.tv.activity.WebViewLoginActivity;
import com.ralrebex.tv.model.Account;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * The account tab (embedded in TabActivity) from the app's start on the stand-in server: Sina and
 * QQ sign-in, bind, the unread badge, the user's screens and logout.
 */
@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * A missing id or a view that is not a TextView fails with an exception, not an assertion.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static TextView tabBadge(TabActivity tab) {
		// Finds the tab spec tagged account through the TabHost shadow and returns the count
		// TextView inside its indicator, which is the unread badge.
		View indicator = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("account")).getIndicatorAsView();
		return (TextView) indicator.findViewById(R.id.tv_tab_count);
	}

	/** Plays the QQ page the screen loaded: submits its form (net, account, user_id) and follows the redirect. */
	static void signInOnQqPage(WebViewLoginActivity page, String account) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.wv_login);
		// The last URL the page loaded shows which network it offers and which user, if any, is
		// already signed in.
		Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
		String userId = loaded.getQueryParameter("user_id");
		// Sends the form post directly. net is qq when the path ends in loginQ, otherwise qzone,
		// and a missing user_id is sent empty.
		HttpURLConnection c = (HttpURLConnection) new URL(URLHelper.HOST_TV_API + "qqAuth?password=pw&account=" + account
				+ "&net=" + (loaded.getPath().endsWith("loginQ") ? "qq" : "qzone") + "&user_id=" + (userId == null ? "" : userId)).openConnection();
		// Redirects are turned off, so the Location header can be read instead of followed.
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		// The redirect target goes to the page's WebViewClient, as a WebView would pass it on
		// navigation; the tests then check the screen's result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
	}

	@Test
	public void sinaLoginBindAndMessagesFromTheStart() throws Exception {
		TabActivity tab = Launcher.launch();
		TextView badge = tabBadge(tab);
		// The badge appears once the launch's unread-count request returns.
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
		AccountSettingActivity acc = AppRun.tab(tab, "account", AccountSettingActivity.class);
		View root = acc.getWindow().getDecorView();
		// After a fresh start every network shows as not signed in and logout is hidden. The tab's
		// count must match the badge.
		assertEquals("未登录", text(root, R.id.tv_sina));
		assertEquals("未登录", text(root, R.id.tv_zone));
		assertEquals(View.GONE, acc.findViewById(R.id.button_logout).getVisibility());
		assertEquals(badge.getText().toString(), text(root, R.id.txt_sys_msg_count));

		// The Sina row signs in without opening a page; logout becomes visible once the reply
		// arrives.
		acc.findViewById(R.id.rl_bind_sina).performClick();
		assertTrue(AppRun.waitFor(() -> acc.findViewById(R.id.button_logout).getVisibility() == View.VISIBLE, 10000));
		assertEquals("已绑定", text(root, R.id.tv_sina));
		assertEquals("未绑定", text(root, R.id.tv_tencent));
		PreferenceUtil prefs = PreferenceUtil.getInstance(acc);
		assertTrue(prefs.getBoolean("key_is_sweibo_check", false));
		assertEquals("100001", prefs.getString("key_uid", "")); // the seed user of the device's Weibo account

		acc.findViewById(R.id.rl_bind_tencent).performClick();
		BindWeiboActivity bind = AppRun.next(tab, BindWeiboActivity.class, 5000);
		// A nanoTime suffix means repeated runs never reuse an account name.
		signInOnQqPage(bind, "zhang" + System.nanoTime());
		assertEquals(3006, shadowOf(bind).getResultCode());
		assertTrue(AppRun.waitFor(() -> "已绑定".equals(text(root, R.id.tv_tencent)), 5000));
		assertEquals("未绑定", text(root, R.id.tv_zone));
		// back from the bind page, the tab reloads the signed-in user's count
		new Instrumentation().callActivityOnPause(tab);
		new Instrumentation().callActivityOnResume(tab);
		assertTrue(AppRun.waitFor(() -> "3".equals(badge.getText().toString()), 10000));

		int unread = Integer.parseInt(badge.getText().toString());
		// Opening the messages hides the badge and the count at once, before the list loads.
		acc.findViewById(R.id.txt_sys_msg).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertFalse(acc.findViewById(R.id.txt_sys_msg_count).isShown());
		SystemMessageActivity msgs = AppRun.next(acc, SystemMessageActivity.class, 5000);
		ListView list = (ListView) msgs.findViewById(R.id.lv_sys_msg);
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 10000));
		// The list shows exactly as many messages as the unread count read before the click.
		assertEquals(unread, list.getCount());
		// the newest: 天下足球 on air (the seed user's own message)
		list.getChildAt(0).performClick();
		// startedBy takes the next started intent off the queue, so each call sees a different
		// one.
		assertEquals("6594", startedBy(list, MainActivity.class).getStringExtra("columnId"));
	}

	@Test
	public void userScreensFromTheAccountTab() throws Exception {
		TabActivity tab = Launcher.launch();
		// The recorder reads its samples from IdentifyTest.mic(700). The test waits through the
		// identify screen to the column screen it opens, allowing 20 s.
		ShadowAudioRecord.setSourceProvider(IdentifyTest.mic(700));
		AppRun.tab(tab, "home", HomeActivity.class).findViewById(R.id.home_recognizer_icon).performClick();
		AppRun.next(AppRun.next(tab, EPGIdentifyActivity2.class, 5000), MainActivity.class, 20000);
		AccountSettingActivity acc = AppRun.tab(tab, "account", AccountSettingActivity.class);

		acc.findViewById(R.id.identify_history).performClick();
		ListView history = (ListView) AppRun.next(acc, IdentifyHistoriesActivity.class, 5000).findViewById(R.id.lv_identify_histories);
		// The identification just made appears in the history list.
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(history).contains("CCTV-5 体育"), 10000));
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("6594", startedBy(history, MainActivity.class).getStringExtra("columnId"));

		acc.findViewById(R.id.account_info).performClick();
		PersonalInformationActivity info = AppRun.next(acc, PersonalInformationActivity.class, 5000);
		// A unique nickname shows that the saved value reached the server, which is checked
		// through userScore.
		String nick = "看球" + System.nanoTime();
		((TextView) info.findViewById(R.id.et_nickname)).setText(nick);
		info.findViewById(R.id.btn_save_nickname).performClick();
		// Saving finishes the screen, which must carry result code 3009.
		assertTrue(AppRun.waitFor(info::isFinishing, 10000));
		assertEquals(3009, shadowOf(info).getResultCode());
		assertTrue(new HttpClient().httpGet(URLHelper.HOST_TV_API + "userScore", "user_id=" + URLHelper.USER_ID).contains(nick));

		acc.findViewById(R.id.app_offer).performClick();
		ListView apps = (ListView) AppRun.next(acc, SettingAppOfferActivity.class, 5000).findViewById(R.id.lv_app_offer);
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(apps).matches("(?s).*看球宝.*追剧助手.*电视购物.*"), 10000));
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		// The first offer opens a URL, not an activity of this app, so no class is checked.
		assertTrue(startedBy(apps, null).getDataString().endsWith("adPage?id=3"));

		// A message pushed on the server after launch appears at the top of the list when it is
		// opened.
		AppTestRunner.server.pushSysMessage(URLHelper.USER_ID, 1, "6595", "NBA直播开始了");
		acc.findViewById(R.id.txt_sys_msg).performClick();
		ListView msgs = (ListView) AppRun.next(acc, SystemMessageActivity.class, 5000).findViewById(R.id.lv_sys_msg);
		assertTrue(AppRun.waitFor(() -> msgs.getChildCount() > 0, 10000));
		msgs.getChildAt(0).performClick();
		assertEquals("6595", startedBy(msgs, MainActivity.class).getStringExtra("columnId"));
	}

	/** What the screen holding v started next (of class cls, when given). */
	static Intent startedBy(View v, Class<?> cls) {
		// Takes the next intent started by the screen holding v. A null cls short-circuits, so
		// getComponent is never called on an intent that has no component.
		Intent i = shadowOf((android.app.Activity) v.getContext()).getNextStartedActivity();
		assertTrue(cls == null || cls.getName().equals(i.getComponent().getClassName()));
		return i;
	}

	@Test
	public void sinaLoginFailureShowsToast() {
		TabActivity tab = Launcher.launch();
		AccountSettingActivity acc = AppRun.tab(tab, "account", AccountSettingActivity.class);
		// With the server stopped, the Sina sign-in fails, a toast says so and the row stays
		// signed out.
		AppTestRunner.server.stop();
		try {
			acc.findViewById(R.id.rl_bind_sina).performClick();
			assertTrue(AppRun.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertEquals("未登录", text(acc.getWindow().getDecorView(), R.id.tv_sina));
		} finally {
			// Restarted in finally, so a failed assertion still leaves a server for the next test.
			AppTestRunner.restartServer();
		}
	}

	@Test
	public void badgeCapsAt99AndMessagesPage() throws Exception {
		TabActivity tab = Launcher.launch();
		// the launch's own count (0) arrives before the messages, not after the resume's count
		AppRun.waitFor(() -> false, 1000);
		// A constant false makes waitFor just sleep 1 s; its result is ignored. The 120 unread
		// messages go past the badge's cap, which shows 99+.
		for (int i = 0; i < 120; i++) {
			AppTestRunner.server.pushSysMessage(URLHelper.USER_ID, 3, "", "通知" + i);
		}
		// the user leaves the app and comes back
		new Instrumentation().callActivityOnPause(tab);
		new Instrumentation().callActivityOnResume(tab);
		TextView badge = tabBadge(tab);
		assertTrue(AppRun.waitFor(() -> "99+".equals(badge.getText().toString()), 10000));
		AccountSettingActivity acc = AppRun.tab(tab, "account", AccountSettingActivity.class);
		assertEquals("99+", text(acc.getWindow().getDecorView(), R.id.txt_sys_msg_count));
		// all read on another device: a count of 0 hides the badge
		new HttpClient().httpGet(URLHelper.HOST_TV_API + "sysMessages", "page_size=200&user_id=" + URLHelper.USER_ID);
		// The next resume reads a count of 0.
		new Instrumentation().callActivityOnPause(tab);
		new Instrumentation().callActivityOnResume(tab);
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.GONE, 10000));

		acc.findViewById(R.id.txt_sys_msg).performClick();
		SystemMessageActivity msgs = AppRun.next(acc, SystemMessageActivity.class, 5000);
		ListView list = (ListView) msgs.findViewById(R.id.lv_sys_msg);
		// The first page holds 11 rows. Clicking position 10, the last row, loads more and brings
		// the count to 21.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 11, 10000));
		list.performItemClick(null, 10, 10);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 21, 10000));
	}

	@Test
	public void qqLoginFollowsAndLogoutSurvivesRestart() throws Exception {
		TabActivity tab = Launcher.launch();
		AccountSettingActivity acc = AppRun.tab(tab, "account", AccountSettingActivity.class);
		View root = acc.getWindow().getDecorView();
		// The QQ zone row opens a web sign-in page. Signing in there binds both QQ rows but not
		// Sina.
		acc.findViewById(R.id.rl_bind_zone).performClick();
		signInOnQqPage(AppRun.next(tab, WebViewLoginActivity.class, 5000), "li");
		assertTrue(AppRun.waitFor(() -> "已绑定".equals(text(root, R.id.tv_zone)), 5000));
		assertEquals("已绑定", text(root, R.id.tv_tencent));
		assertEquals("未绑定", text(root, R.id.tv_sina));
		assertEquals("100002", PreferenceUtil.getInstance(acc).getString("key_uid", ""));
		// A Sina click while signed in binds Sina as well.
		acc.findViewById(R.id.rl_bind_sina).performClick();
		assertTrue(AppRun.waitFor(() -> "已绑定".equals(text(root, R.id.tv_sina)), 10000));
		assertTrue(PreferenceUtil.getInstance(acc).getBoolean("key_is_sweibo_check", false));

		// 我的关注: seed user 100002 (QQ "li") follows more than a page of columns
		acc.findViewById(R.id.my_favorite).performClick();
		PersonalCenterActivity fav = AppRun.next(tab, PersonalCenterActivity.class, 5000);
		ListView list = (ListView) fav.findViewById(R.id.lv_attention);
		// The first page holds 11 rows; clicking position 10 loads more.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 11, 10000));
		list.performItemClick(null, 10, 10);
		assertTrue(AppRun.waitFor(() -> list.getCount() > 11, 10000));
		int n = list.getCount();
		// Cancelling the first follow removes one row once the server replies.
		list.getChildAt(0).findViewById(R.id.attention_item_cancel).performClick();
		assertTrue(AppRun.waitFor(() -> list.getCount() == n - 1, 10000));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Picking a column finishes with 3002 and an intent that carries intent_name_column_id.
		assertEquals(3002, shadowOf(fav).getResultCode());
		Intent picked = shadowOf(fav).getResultIntent();
		// That result is handed to the tab by hand as its 3002 reply. The tab then starts
		// MainActivity with the same id as columnId.
		shadowOf(tab).receiveResult(new Intent(tab, PersonalCenterActivity.class), 3002, picked);
		Intent column = shadowOf(tab).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), column.getComponent().getClassName());
		assertEquals(picked.getStringExtra("intent_name_column_id"), column.getStringExtra("columnId"));

		// Logout asks for confirmation; the positive button of the latest alert confirms it.
		acc.findViewById(R.id.button_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> acc.findViewById(R.id.button_logout).getVisibility() == View.GONE, 5000));
		assertEquals("未登录", text(root, R.id.tv_zone));

		// a restart: the application reads the account from the preferences again
		RalreBexApplication app = (RalreBexApplication) RuntimeEnvironment.getApplication();
		// A blank Account makes onCreate load whatever the preferences hold, so the signed-out
		// state must have been saved.
		app.account = new Account();
		app.onCreate();
		TabActivity tab2 = Launcher.launch();
		AccountSettingActivity acc2 = AppRun.tab(tab2, "account", AccountSettingActivity.class);
		assertEquals("未登录", text(acc2.getWindow().getDecorView(), R.id.tv_tencent));
		assertEquals("未登录", text(acc2.getWindow().getDecorView(), R.id.tv_zone));
		assertEquals(View.GONE, acc2.findViewById(R.id.button_logout).getVisibility());

		// Sina sign-in, logout, Sina sign-in: the same user, 老李, who holds the Weibo account since the bind
		for (int i = 0; i < 2; i++) {
			acc2.findViewById(R.id.rl_bind_sina).performClick();
			assertTrue(AppRun.waitFor(() -> acc2.findViewById(R.id.button_logout).getVisibility() == View.VISIBLE, 10000));
			// Each round must give the same user id and nickname.
			assertEquals("100002球迷老李", app.account.userId + app.account.nickName);
			acc2.findViewById(R.id.button_logout).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppRun.waitFor(() -> acc2.findViewById(R.id.button_logout).getVisibility() == View.GONE, 5000));
		}
		// the restart drops the bind
		AppTestRunner.server.stop();
		AppTestRunner.restartServer();
	}
}
