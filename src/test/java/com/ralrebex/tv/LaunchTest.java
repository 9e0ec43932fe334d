/*
 * Robolectric tests of app start-up. Each test starts LoadingActivity against the server held in
 * AppTestRunner.server and checks what follows: the first-run tips pager, the upgrade dialog, the
 * no-network prompt, the boot receiver's alarm, the message notification and the image cache
 * cleanup. upgradePrompt changes the server's latestVersion and minVersion fields, which every
 * test shares, so the @After method puts back the values captured in seeded. Most waits go through
 * AppRun.waitFor with a timeout in milliseconds, and each must return true.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.NinePatchDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrebex.tv.activity.LoadingActivity;
import com.ralrebex.tv.activity.TabActivity;
import com.ralrebex.tv.service.AlarmService;
import com.ralrebex.tv.util.ImageUtil;
import com.ralrebex.tv.util.URLHelper;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 beyond the plain start (tips, start image, upgrade, no network) and J11 (boot, messages, cache). */
@RunWith(AppTestRunner.class)
public class LaunchTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by upgradePrompt so that a test can inspect the activity that showed the dialog and what
	 * it started.
	 */
	private LoadingActivity loading;

	/**
	 * Runs LoadingActivity through create, start and resume with Robolectric's setup and returns
	 * it.
	 */
	private static LoadingActivity start() {
		return Robolectric.buildActivity(LoadingActivity.class).setup().get();
	}

	/**
	 * Captured when the instance is built, before the test method changes the server. JUnit builds
	 * a new instance for each test method, so each test restores the pair the server held when it
	 * began.
	 */
	private final String[] seeded = { AppTestRunner.server.latestVersion, AppTestRunner.server.minVersion };

	/**
	 * Runs after every test, failed ones included, so a changed version pair cannot reach later
	 * tests.
	 */
	@After
	public void restoreVersions() {
		AppTestRunner.server.latestVersion = seeded[0];
		AppTestRunner.server.minVersion = seeded[1];
	}

	/** Starts the app while the server offers version latest and allows none older than min. */
	private AlertDialog upgradePrompt(String latest, String min) {
		AppTestRunner.server.latestVersion = latest;
		AppTestRunner.server.minVersion = min;
		// The dialog present before the start is remembered. The wait below then ends only when a
		// new dialog appears, not on one left over from an earlier step.
		android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		loading = start();
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 20000));
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The new dialog must be the upgrade prompt, checked by its title, before callers press
		// its buttons.
		assertEquals("升级提示", shadowOf(prompt).getTitle().toString());
		return prompt;
	}

	@Test
	public void firstRunShowsTipsAndSecondRunGoesStraightOnWithTheStartImage() {
		LoadingActivity first = start();
		ViewPager tips = (ViewPager) first.findViewById(R.id.features);
		// On this first start the tips pager must become visible. On the second start below it
		// must stay GONE.
		assertTrue(AppRun.waitFor(() -> tips.getVisibility() == View.VISIBLE, 20000));
		assertEquals(3, tips.getAdapter().getCount());
		AppRun.swipeLeft(tips);
		assertEquals(1, tips.getCurrentItem());
		// The child found by id 1 is taken as the page now shown. After one swipe, the second dot
		// of its row must have been created from dot_selected.
		LinearLayout dots = (LinearLayout) tips.findViewById(1).findViewById(R.id.position_layout);
		assertEquals(R.drawable.dot_selected, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// At most three more swipes. The loop stops as soon as the activity is finishing, and
		// next() then looks for the TabActivity it started.
		for (int i = 0; i < 3 && !first.isFinishing(); i++) {
			AppRun.swipeLeft(tips);
		}
		AppRun.next(first, TabActivity.class, 10000);
		// The start must have given URLHelper.USER_ID a number above 100000 and set the
		// application's systemTime to a 19-character string.
		assertTrue(Long.parseLong(URLHelper.USER_ID) > 100000 && ((RalreBexApplication) app).systemTime.length() == 19);
		// The start image is saved in the background into the files directory. The second start
		// relies on the file being there.
		assertTrue(AppRun.waitFor(() -> new File(app.getFilesDir(), "start_page.png").exists(), 10000));

		LoadingActivity second = start();
		// Checked without waiting, so the start-page background must already be a
		// NinePatchDrawable when setup returns.
		assertTrue(second.findViewById(R.id.relativelayout_startpage).getBackground() instanceof NinePatchDrawable);
		AppRun.next(second, TabActivity.class, 20000);
		assertEquals(View.GONE, second.findViewById(R.id.features).getVisibility());
	}

	@Test
	public void optionalUpgradeOkDownloadsTheApkAndOpensTheInstaller() throws Exception {
		// Latest 9.0.0 with minimum 3.0.0 gives the optional prompt. The cancel test below treats
		// it as optional and treats 9.0.0 with 9.0.0 as mandatory.
		upgradePrompt("9.0.0", "3.0.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it finds. getNextStartedActivity
		// removes each intent it returns, so the found one must be stored.
		Intent[] install = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (install[0] = shadowOf(loading).getNextStartedActivity()) != null, 20000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data string is a file URI. Its path is the downloaded APK, which must lie in
		// RalreBexTV/save on external storage.
		File apk = new File(Uri.parse(install[0].getDataString()).getPath());
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "RalreBexTV/save"), apk.getParentFile());
		// The served APK is a zip whose version.txt entry holds the offered version, so reading
		// "9.0.0" ties the file to this offer.
		try (ZipFile zip = new ZipFile(apk)) {
			assertEquals("9.0.0", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void cancelGoesOnWhenOptionalAndExitsWhenMandatory() {
		// Cancelling the optional prompt lets the start go on to TabActivity.
		upgradePrompt("9.0.0", "3.0.0").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.next(loading, TabActivity.class, 5000);

		// With the minimum equal to the latest version, the same cancel must end the process.
		AlertDialog prompt = upgradePrompt("9.0.0", "9.0.0");
		SecurityManager none = System.getSecurityManager();
		// The manager turns System.exit into a SecurityException that carries the status, so the
		// test JVM keeps running. checkPermission is overridden with an empty body, so every other
		// check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling the main looper also runs an exit that was posted to it rather than called at
			// once.
			shadowOf(Looper.getMainLooper()).idle();
			fail("mandatory upgrade cancelled without exiting");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that a failing assertion cannot leave exit blocked for later
			// tests.
			System.setSecurityManager(none);
		}
		// After the exit attempt the activity must be finishing and must not have started another
		// screen.
		assertTrue(loading.isFinishing());
		assertEquals(null, shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsTheSettingsPrompt() {
		// Setting a null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		// Read right after start without waiting, so the prompt must be shown during setup.
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("联上网络"));
		assertEquals("设置", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void bootSchedulesTheMessageServiceIn15Seconds() throws Exception {
		// the device delivers the boot broadcast to the receiver that the manifest declares
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The receiver is found through the package manager's answer for the boot action, not by
		// naming its class. Exactly one receiver must be declared for it.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, boot);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The trigger time must be 15 000 ms from now, with 1000 ms of slack either way.
		assertEquals(System.currentTimeMillis() + 15000, alarm.getTriggerAtMs(), 1000);
		// The alarm's PendingIntent must start AlarmService.
		assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messageServiceNotifiesTheUsersUnreadMessages() {
		// Launching first runs the start-up that sets URLHelper.USER_ID before the service runs.
		Launcher.launch();
		// Starts the service by hand with flags 0 and start id 1.
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppRun.waitFor(() -> shadowOf(nm).size() == 1, 10000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification must carry a positive count and a non-empty text.
		assertTrue(n.number > 0);
		assertFalse(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().isEmpty());
	}

	@Test
	public void cacheCleanerRemovesOldImages() throws Exception {
		File dir = ImageUtil.getCacheDir();
		// mkdirs must succeed, so the cache directory must not exist when the test begins.
		assertTrue(dir.mkdirs());
		File old = new File(dir, "old");
		File fresh = new File(dir, "fresh");
		assertTrue(old.createNewFile() && fresh.createNewFile());
		// Back-dated by eight days, which is 8 * 24 * 3600 * 1000 = 691 200 000 ms.
		assertTrue(old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
		((RalreBexApplication) app).onCreate();
		// onCreate is called again by hand to run the cleanup. The old file must vanish in the
		// background while the fresh one stays.
		assertTrue(AppRun.waitFor(() -> !old.exists(), 10000));
		assertTrue(fresh.exists());
	}
}
