/*
 * Helpers that let the tests drive the app under Robolectric as a person would. waitFor is the
 * loop that the other helpers and the tests rely on: it moves the main looper's clock forward and
 * polls a condition until a real-time limit runs out. next and tab turn recorded start intents
 * into live activities. swipeLeft feeds in a touch gesture, and visibleTexts reads back what is on
 * screen for assertions.
 */
package com.ralrebex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part in a run: the main looper driven with the clock, the next started activity
 * launched, and a tab's embedded activity started with its parent set (AppTestRunner starts the
 * stand-in server).
 */
public final class AppRun {
	/**
	 * No instances are made; every member is static.
	 */
	private AppRun() {
	}

	/** Runs the main looper, with its clock, until the condition holds; false after the time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The limit is measured in wall-clock time. Each round also moves the looper's clock on by
		// 50 ms, and each round takes at least the 20 ms sleep in real time. So 20000 ms allows
		// about 20 s of real waiting and usually more than that in app time.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// The condition is checked after the looper has run, so work posted by a click just
			// before the call already counts on the first round.
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	/** Waits for the activity that {@code from} starts next, and launches it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls, long millis) {
		// A one-element array lets the lambda, which can capture only effectively final locals,
		// hand the intent out.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null, millis);
		// The check fails both when nothing was started in time, and the message then shows null,
		// and when a different activity was started.
		if (started[0] == null || !cls.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but started " + started[0]);
		}
		// Peeking left the intent queued; taking it here removes it, so a later call on the same
		// activity sees the start that follows.
		shadowOf(from).getNextStartedActivity();
		// The new activity is built on its own from the intent and run through setup; it is not
		// linked to from as its parent.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Starts the activity of a tab of a TabActivity, with the tab activity as its parent. */
	public static <T extends Activity> T tab(android.app.TabActivity host, String tag, Class<T> cls) {
		// Looks up the host's tab by its tag and takes the intent that this tab would launch.
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		Intent intent = shadowOf(spec).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// The parent must be set before setup, so that it is already present while the activity is
		// created and resumed.
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	/** A finger swiping a view from right to left, as on the tips pager. */
	public static void swipeLeft(View view) {
		long t = android.os.SystemClock.uptimeMillis();
		// Example for a view 1200 px wide: the finger goes down at x 1190. Moves follow every 10
		// ms from 1090 to 190 in steps of 100, and the finger lifts at 190 after 120 ms. Every
		// point is at half height.
		float y = view.getHeight() / 2f;
		float x = view.getWidth() - 10f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * view.getWidth() / 12f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - view.getWidth() * 10 / 12f, y, 0));
		// Runs 500 ms of looper time, so that work posted in response to the gesture is done
		// before the caller looks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** The texts that a person sees on the screen, one a line. */
	public static String visibleTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	/**
	 * Walks depth first in child order, and a view that is not VISIBLE (INVISIBLE or GONE) hides
	 * its whole subtree. Only the given view's own state is checked, not its parents'. Any
	 * TextView subclass counts, so buttons and edit fields add their text, while empty texts add
	 * no line.
	 */
	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
