/*
 * Prints what the app shows after a normal start. It also provides launch(), which other tests
 * call to take the app from LoadingActivity to TabActivity whether or not the first-run tips
 * appear. start() waits until the Home tab shows text containing a colon. It then prints the
 * visible texts of the tab screen, of the home and account tab indicators and of the Home screen.
 */
package com.ralrebex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.LoadingActivity;
import com.ralrebex.tv.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start command (README): the stand-in server, then the app from LoadingActivity to the Home
 * tab, printing what the screen shows.
 */
@RunWith(AppTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		// Setting LAUNCHER_LOG sends Robolectric's log output to standard out.
		if (System.getenv("LAUNCHER_LOG") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		System.out.println("stand-in server: http://127.0.0.1:" + AppTestRunner.server.getPort() + "/");
		TabActivity tab = launch();
		HomeActivity home = AppRun.tab(tab, "home", HomeActivity.class);
		// The result is ignored, so the printout goes ahead even if this wait times out.
		AppRun.waitFor(() -> AppRun.visibleTexts(home.getWindow().getDecorView()).contains(":"), 20000);
		System.out.println("---- TabActivity ----");
		System.out.print(AppRun.visibleTexts(tab.getWindow().getDecorView()));
		for (String tag : new String[] { "home", "account" }) {
			System.out.print("tab: " + AppRun.visibleTexts(shadowOf(shadowOf(tab.getTabHost()).getSpecByTag(tag)).getIndicatorAsView()));
		}
		System.out.println("---- Home tab ----");
		System.out.print(AppRun.visibleTexts(home.getWindow().getDecorView()));
	}

	/** Starts the app and goes on to TabActivity, paging through the first run's tips. */
	public static TabActivity launch() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ViewPager tips = (ViewPager) loading.findViewById(R.id.features);
		// Either the activity finishes by itself, when the tips were already seen, or the tips
		// pager shows. Up to four swipes then page through the tips until the activity finishes.
		AppRun.waitFor(() -> loading.isFinishing() || tips.getVisibility() == View.VISIBLE, 20000);
		for (int i = 0; i < 4 && !loading.isFinishing(); i++) {
			AppRun.swipeLeft(tips);
		}
		return AppRun.next(loading, TabActivity.class, 10000);
	}
}
