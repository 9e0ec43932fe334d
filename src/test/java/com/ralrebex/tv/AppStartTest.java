/*
 * A test of a cold start: launching reaches the tab host, the Home tab is started inside it, and
 * within 20 s the seeded event title must appear on screen.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertTrue;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AppStartTest {
	@Test
	public void startReachesHomeTabWithSeededEvents() {
		TabActivity tab = Launcher.launch();
		HomeActivity home = AppRun.tab(tab, "home", HomeActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(home.getWindow().getDecorView()).contains("巴萨VS皇马"), 20000));
	}
}
