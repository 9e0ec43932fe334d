/*
 * Tests of the Home tab against the seeded server: its ads and events, paging, the subject filter
 * and error recovery. openHome launches the app, starts Home inside the tab host and waits for the
 * first load. It fills the home and events fields that adapter, eventCount and pickSubject then
 * read. The seed gives 15 events on the first page and one more on the second.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.adapter.SportEventsAdapter;
import com.ralrebex.tv.model.HomeDataModel.SportEventDataModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J2: the Home tab from the app's start. */
@RunWith(AppTestRunner.class)
public class HomeTest {
	private HomeActivity home;
	private ExpandableListView events;

	/**
	 * Ready means the adapter holds at least one day group, the waiting view is gone and no error
	 * view shows.
	 */
	private void openHome() {
		home = AppRun.tab(Launcher.launch(), "home", HomeActivity.class);
		events = (ExpandableListView) home.findViewById(R.id.expandableListview_sport_events);
		assertTrue(AppRun.waitFor(() -> adapter() != null && adapter().getGroupCount() > 0
				&& home.findViewById(R.id.view_main_waiting).getVisibility() == View.GONE, 15000));
		assertEquals(View.GONE, home.findViewById(R.id.view_main_error_info).getVisibility());
	}

	private SportEventsAdapter adapter() {
		return (SportEventsAdapter) events.getExpandableListAdapter();
	}

	/**
	 * Counts events over all day groups, since the expandable adapter counts children per group.
	 */
	private int eventCount() {
		int n = 0;
		for (int g = 0; g < adapter().getGroupCount(); g++) {
			n += adapter().getChildrenCount(g);
		}
		return n;
	}

	/**
	 * The subject menu is a popup opened by the classification label, and the latest popup window
	 * that the application shadow recorded holds its list. Position 2 leads to the interactive
	 * label checked below.
	 */
	private void pickSubject(int position) {
		home.findViewById(R.id.tv_classification).performClick();
		ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.channel_popup_menu_list);
		menu.performItemClick(null, position, position);
	}

	@Test
	public void showsAdsAndTodaysEventsAndATapOpensTheColumn() {
		openHome();
		String texts = AppRun.visibleTexts(home.getWindow().getDecorView());
		assertTrue(texts, texts.contains(home.getString(R.string.today_events)));
		// The pager indicator must hold three children once the ads have loaded.
		assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.page_indicator) != null
				&& ((LinearLayout) home.findViewById(R.id.page_indicator)).getChildCount() == 3, 10000));
		assertTrue(home.findViewById(R.id.adv).isShown());

		SportEventDataModel first = adapter().getChild(0, 0);
		// Clicks use the flat position, which also counts day headers, so the packed child
		// position is converted first.
		events.performItemClick(null, events.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(first.columnId, intent.getStringExtra("columnId"));
		assertEquals(first.tvId, intent.getStringExtra("tvId"));
	}

	@Test
	public void footerAppendsPageTwoIntoTheSameDay() {
		openHome();
		int groups = adapter().getGroupCount();
		int lastDayEvents = adapter().getChildrenCount(groups - 1);
		// Page one holds 15 events and the list has one footer; selecting the last row, which is
		// the footer, loads page two.
		assertEquals(15, eventCount());
		assertEquals(1, events.getFooterViewsCount());
		events.setSelection(events.getCount() - 1);
		assertTrue(AppRun.waitFor(() -> eventCount() == 16, 10000));
		// Page two's event falls on the last day already shown, so it joins that group instead of
		// adding a new one, and the footer is removed.
		assertEquals(groups, adapter().getGroupCount());
		assertEquals(lastDayEvents + 1, adapter().getChildrenCount(groups - 1));
		assertEquals(0, events.getFooterViewsCount());
	}

	@Test
	public void subjectSwitchShowsOnlyInteractiveThenEmptyAttention() {
		openHome();
		pickSubject(2);
		// The label must switch and the list must shrink below 15 before the checks run; every
		// event left must have activeStatus 1.
		assertTrue(AppRun.waitFor(() -> home.getString(R.string.interactivity_column)
				.equals(((android.widget.TextView) home.findViewById(R.id.tv_classification)).getText().toString())
				&& eventCount() < 15 && events.isShown(), 20000));
		for (int g = 0; g < adapter().getGroupCount(); g++) {
			for (int c = 0; c < adapter().getChildrenCount(g); c++) {
				assertEquals("1", adapter().getChild(g, c).activeStatus);
			}
		}
		assertTrue(AppRun.visibleTexts(events).contains("天下足球"));
		// today's group says today; the group a month on keeps its date
		assertEquals(home.getString(R.string.today_events), adapter().getGroupDate(0));
		Calendar monthOn = Calendar.getInstance();
		monthOn.add(Calendar.MONTH, 1);
		// Group dates use the pattern MM 月 dd 日 in the default locale, and the last group must be
		// one month from today.
		assertEquals(new SimpleDateFormat("MM 月 dd 日").format(monthOn.getTime()), adapter().getGroupDate(adapter().getGroupCount() - 1));
		assertEquals(View.GONE, home.findViewById(R.id.adv).getVisibility());

		pickSubject(3);
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(home.getWindow().getDecorView())
				.contains(home.getString(R.string.info_no_tvcolumn)), 20000));
	}

	@Test
	public void stoppedServerShowsErrorAndATapReloads() {
		// The tab host is launched first and the server stopped afterwards, so only Home's own
		// load meets the failure.
		android.app.TabActivity tab = Launcher.launch();
		AppTestRunner.server.stop();
		View error;
		try {
			home = AppRun.tab(tab, "home", HomeActivity.class);
			error = home.findViewById(R.id.view_main_error_info);
			assertTrue(AppRun.waitFor(error::isShown, 20000));
		} finally {
			AppTestRunner.restartServer();
		}
		events = (ExpandableListView) home.findViewById(R.id.expandableListview_sport_events);
		// The error view reloads on tap; it must then hide and the events must show.
		error.performClick();
		assertTrue(AppRun.waitFor(() -> !error.isShown() && events.isShown() && adapter() != null && eventCount() > 0, 20000));
	}
}
