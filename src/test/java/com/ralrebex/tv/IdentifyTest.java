/*
 * Tests of identifying the TV channel by sound, with Robolectric's audio recorder fed by mic() so
 * that each test chooses what the phone hears. The identify screens and the background
 * IdentifyThread record, upload and get a result from the shared server. The tests follow the
 * activity each outcome starts: an action, a list of channels to choose from, an ad page, or a
 * failure. Each test sets the source provider before anything records, because recording begins as
 * soon as the identify screen is set up.
 */
package com.ralrebex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.tv.activity.ActionActivity;
import com.ralrebex.tv.activity.AdWebActivity;
import com.ralrebex.tv.activity.EPGIdentifyActivity2;
import com.ralrebex.tv.activity.EPGResultsActivity;
import com.ralrebex.tv.activity.HomeActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.activity.TabActivity;
import com.ralrebex.tv.model.ActionNeededData;
import com.ralrebex.tv.record.AudioRecordManager;
import com.ralrebex.tv.record.IdentifyThread;
import com.ralrebex.tv.record.convert.Resampler;
import com.ralrebex.tv.util.URLHelper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * Identifying the channel on TV by its sound. The microphone plays seeded channels' tones
 * (seed.json): 500 Hz CCTV-1 (column 1001), 700 Hz CCTV-5 (interactive column 6594, action 501),
 * 1100 Hz 湖南卫视 (column 3001), 1300 Hz 浙江卫视 (advertising page).
 */
@RunWith(AppTestRunner.class)
public class IdentifyTest {

	/**
	 * The microphone: the sum of the given tones (none = silence), delivered in real time. Each
	 * recorder hears the tones from its own start, so one left recording does not cut the sound of
	 * another.
	 */
	static ShadowAudioRecord.AudioRecordSourceProvider mic(final double... hz) {
		// One sample counter per recorder, kept in a concurrent map because reads come from
		// recording threads.
		final Map<AudioRecord, long[]> clocks = new ConcurrentHashMap<AudioRecord, long[]>();
		return record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				long[] n = clocks.computeIfAbsent(record, r -> new long[1]);
				// Writes two bytes per 16-bit sample, low byte first. The counter carries on
				// across reads, so the tone keeps its phase. An odd last byte is left as it was.
				for (int i = 0; i + 1 < size; i += 2, n[0]++) {
					double v = 0;
					for (double f : hz) {
						// The sample index divided by 44100 gives seconds, so each tone is sampled
						// at 44100 Hz.
						v += Math.sin(2 * Math.PI * f * n[0] / 44100);
					}
					// Scales each tone by 8000, so two tones peak at 16000, within the range of a
					// short.
					short s = (short) (v * 8000);
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				try {
					// Blocks for the audio's play time: 44100 samples of 2 bytes make 88200 bytes
					// a second, so 4410 bytes take 50 ms.
					Thread.sleep(size * 1000L / 88200);
				} catch (InterruptedException e) {
					// An interrupted read returns no data.
					return 0;
				}
				return size;
			}
		};
	}

	/**
	 * The server's log of identify results as a JSON array; a parse failure fails the test.
	 */
	private static JSONArray identifyLogs() {
		try {
			return new JSONArray(AppTestRunner.server.identifyLogs());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Clicks the first visible row that shows the text, with that row's adapter position and id.
	 * If no row matches after the wait, it returns without clicking.
	 */
	private static void tap(ListView list, String text) {
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(list).contains(text), 5000));
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (AppRun.visibleTexts(child).contains(text)) {
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
	}

	@Test
	public void homeIdentifyButtonOpensTheInteractiveChannelsAction() throws Exception {
		TabActivity tab = Launcher.launch();
		HomeActivity home = AppRun.tab(tab, "home", HomeActivity.class);
		// The tone must be set before the click, since recording starts with the identify screen.
		ShadowAudioRecord.setSourceProvider(mic(700));
		// The number of log entries so far, so the new entry will sit at this index.
		int logs = identifyLogs().length();
		home.findViewById(R.id.home_recognizer_icon).performClick();
		// The home tab runs with the host as its parent, and the test expects the identify screen
		// among the host's starts.
		EPGIdentifyActivity2 identify = AppRun.next(tab, EPGIdentifyActivity2.class, 5000);
		// Within 20 s the identify screen must open the interactive column with its action id and
		// the auto flag set, and that page must in turn open the action.
		MainActivity main = AppRun.next(identify, MainActivity.class, 20000);
		Intent intent = main.getIntent();
		assertEquals("6594", intent.getStringExtra("columnId"));
		assertEquals("501", intent.getStringExtra("active_id"));
		assertTrue(intent.getBooleanExtra("is_auto_active", false));
		ActionActivity action = AppRun.next(main, ActionActivity.class, 5000);
		assertEquals("501", ((ActionNeededData) action.getIntent().getSerializableExtra("data_sent_by_intent")).mActionId);
		// the result log (1 = identified) reached the server for this user
		assertTrue(AppRun.waitFor(() -> identifyLogs().length() > logs, 10000));
		JSONObject log = identifyLogs().getJSONObject(logs);
		assertEquals("1", log.getString("result"));
		assertEquals(URLHelper.USER_ID, log.getString("user_id"));
	}

	@Test
	public void silenceFailsThenRetryOnTwoChannelsListsBoth() {
		ShadowAudioRecord.setSourceProvider(mic());
		EPGIdentifyActivity2 identify = Robolectric.buildActivity(EPGIdentifyActivity2.class).setup().get();
		TextView retry = (TextView) identify.findViewById(R.id.tv_retry);
		// Silence must end in failure within 60 s, showing the retry button and the failed text.
		assertTrue(AppRun.waitFor(() -> retry.getVisibility() == View.VISIBLE, 60000));
		assertEquals(identify.getString(R.string.identifying_tv_failed),
				((TextView) identify.findViewById(R.id.tv_identify_state)).getText().toString());

		// The new tones apply to the next recording, which retry starts; both channels must be
		// listed before the second is chosen.
		ShadowAudioRecord.setSourceProvider(mic(500, 1100));
		retry.performClick();
		ListView list = (ListView) identify.findViewById(R.id.lv_epg);
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(list).contains("CCTV-1"), 40000));
		tap(list, "湖南卫视");
		MainActivity main = AppRun.next(identify, MainActivity.class, 5000);
		assertEquals("3001", main.getIntent().getStringExtra("columnId"));
	}

	@Test
	public void destroyWithoutBackEndsTheIdentifyThread() {
		ShadowAudioRecord.setSourceProvider(mic());
		// Threads alive before the screen is built, so the new IdentifyThread can be told apart;
		// get fails the test if none started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<EPGIdentifyActivity2> identify = Robolectric.buildActivity(EPGIdentifyActivity2.class).setup();
		Thread thread = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof IdentifyThread && !before.contains(t)).findFirst().get();
		// Destroy alone, without a back press, must stop the thread within 5 s.
		identify.pause().stop().destroy();
		assertTrue(AppRun.waitFor(() -> !thread.isAlive(), 5000));
	}

	@Test
	public void advertisingChannelOpensItsAdPage() {
		ShadowAudioRecord.setSourceProvider(mic(1300));
		EPGIdentifyActivity2 identify = Robolectric.buildActivity(EPGIdentifyActivity2.class).setup().get();
		AdWebActivity ad = AppRun.next(identify, AdWebActivity.class, 20000);
		// The web view must load a URL containing adPage?id=1.
		assertTrue(shadowOf((android.webkit.WebView) ad.findViewById(R.id.wv_web)).getLastLoadedUrl().contains("adPage?id=1"));
	}

	@Test
	public void tabIdentifyButtonOpensEachOutcome() {
		TabActivity tab = Launcher.launch();
		View button = tab.findViewById(R.id.ib_tab_identify);

		ShadowAudioRecord.setSourceProvider(mic(700));
		button.performClick();
		assertEquals("501", AppRun.next(tab, MainActivity.class, 20000).getIntent().getStringExtra("active_id"));
		// Clears the starts so that each next call sees only the outcome of the latest click.
		shadowOf(tab).clearNextStartedActivities();

		ShadowAudioRecord.setSourceProvider(mic(500, 1100));
		button.performClick();
		EPGResultsActivity results = AppRun.next(tab, EPGResultsActivity.class, 20000);
		ListView list = (ListView) results.findViewById(R.id.lv_epg_results);
		assertTrue(AppRun.waitFor(() -> AppRun.visibleTexts(list).contains("CCTV-1"), 5000));
		tap(list, "湖南卫视");
		assertEquals("3001", AppRun.next(results, MainActivity.class, 5000).getIntent().getStringExtra("columnId"));
		shadowOf(tab).clearNextStartedActivities();

		ShadowAudioRecord.setSourceProvider(mic(1300));
		button.performClick();
		AppRun.next(tab, AdWebActivity.class, 20000);

		ShadowAudioRecord.setSourceProvider(mic());
		button.performClick();
		String failed = tab.getString(R.string.identifying_tv_failed);
		// Here the failure shows only as a toast, not as a screen.
		assertTrue(AppRun.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 60000));
	}

	@Test
	public void resamplerKeepsA1kHzToneAt1kHz() {
		double[] in = new double[44100];
		for (int i = 0; i < in.length; i++) {
			in[i] = 0.5 * Math.sin(2 * Math.PI * 1000 * i / 44100);
		}
		// 8000/44100 ≈ 0.181, so one second of input gives 8000 outputs.
		double ratio = 8000.0 / 44100;
		double[] out = new double[8000];
		new Resampler(false, ratio, ratio).process(ratio, in, 0, in.length, true, out, 0, out.length);
		// rising zero crossings over the middle 6000 samples (0.75 s): 750 at 1 kHz
		int crossings = 0;
		double peak = 0;
		// The first and last 1000 outputs are left out, so only the middle 0.75 s is measured. The
		// peak must stay near the input's 0.5.
		for (int i = 1000; i < 7000; i++) {
			if (out[i - 1] < 0 && out[i] >= 0) {
				crossings++;
			}
			peak = Math.max(peak, Math.abs(out[i]));
		}
		assertEquals(750, crossings, 2);
		assertEquals(0.5, peak, 0.05);
	}

	@Test
	public void uploadFailureAfterThreeUploadsEndsWith203() throws InterruptedException {
		ShadowAudioRecord.setSourceProvider(mic());
		AudioRecordManager recorder = new AudioRecordManager();
		AtomicInteger what = new AtomicInteger();
		// The handler keeps the last message what it receives; 0 means none has arrived yet.
		IdentifyThread thread = new IdentifyThread(recorder, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				what.set(msg.what);
			}
		});
		thread.start();
		try {
			// the looper's clock stands still meanwhile, so max_time does not end the silent run
			for (int i = 0; i < 400 && thread.getIdentifyCount() < 3; i++) {
				Thread.sleep(50);
			}
			assertEquals(3, thread.getIdentifyCount());
			// With the server stopped, the next upload must fail and the thread must report 203.
			AppTestRunner.server.stop();
			assertTrue(AppRun.waitFor(() -> what.get() != 0, 20000));
			assertEquals(203, what.get());
		} finally {
			// Releases the recorder and restarts the server even when an assert fails.
			recorder.release();
			AppTestRunner.restartServer();
		}
	}
}
