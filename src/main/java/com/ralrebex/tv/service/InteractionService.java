package com.ralrebex.tv.service;

import android.content.Context;
import android.os.Handler;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Action;
import com.ralrebex.tv.model.ActionModel;
import com.ralrebex.tv.model.ActionPreloadData;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.model.PreloadData;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Interaction service: polls the action of one active id every second and tells the handler of the screen
 * that shows it. what = step (0 rule, 1 ad preload, 2 options, 3 waiting, 4 lottery result,
 * 5 statistics, 6 rank) with the Action when the step or the link changes; 308 with the seconds
 * left while a timer (type "1" at step 3) runs; 309 with the folder of the preloaded template
 * images; 101 when the action cannot be fetched; 104 when an answer cannot be posted.
 */
public class InteractionService {

	private static final String TAG = "InteractionService";
	private static final long POLL_INTERVAL = 1000;
	private static final String[] TEMPLETS = { "templet_tile.png", "templet_icon.png", "templet_circle.png", "templet_rectangle.png" };

	private static InteractionService instance;

	/** "1" when the user answers in the high-risk mode; sent with the next answer. */
	public String isAdvance = "0";

	private Context mContext;
	private Poller mPoller;

	private InteractionService(Context context) {
		mContext = context;
	}

	public static synchronized InteractionService getService(Context context) {
		if (instance == null) {
			instance = new InteractionService(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Starts polling the action, replacing any earlier one. Fails without an action id, a handler
	 * or a network.
	 */
	public synchronized boolean start(String activeId, String host, Handler handler) {
		if (activeId == null || activeId.length() == 0 || handler == null || !URLHelper.networkIsEnable(mContext)) {
			return false;
		}
		stop();
		// A new screen gets the current step even when it has not changed since the last poll.
		ActionModel.getInstance().setAction(activeId, null);
		mPoller = new Poller(activeId, host, handler);
		new Thread(mPoller).start();
		Console.d(TAG, "start " + activeId);
		return true;
	}

	public synchronized void stop() {
		if (mPoller != null) {
			mPoller.stopped = true;
			mPoller = null;
		}
	}

	/**
	 * Posts the option at index of the current action as the user's answer.
	 */
	public void handleClick(final int index) {
		final Poller poller;
		synchronized (this) {
			poller = mPoller;
		}
		if (poller == null) {
			return;
		}
		final Action action = poller.action;
		final String advance = isAdvance;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Parameter> params = new ArrayList<Parameter>();
				params.add(new Parameter("active_id", poller.activeId));
				params.add(new Parameter("link_id", action == null ? "" : action.link_id));
				String optionId = String.valueOf(index);
				if (action != null && action.option_list != null && index >= 0 && index < action.option_list.size()) {
					optionId = action.option_list.get(index).option_id;
				}
				params.add(new Parameter("option_id", optionId));
				params.add(new Parameter("is_advance", advance));
				String ret = new HttpClient().httpPost(poller.url("answer"), URLHelper.getParamsString(mContext, params, true));
				Console.d(TAG, "answer ret " + ret);
				if (getResponse(ret) == null) {
					poller.send(Constants.MSG_HANDLER_FAILED_ACTION_SUBMIT_ANSWER, null);
				}
			}
		}).start();
	}

	/** The reply's Response when its result-code is "0", else null. */
	static JSONObject getResponse(String ret) {
		try {
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			return "0".equals(response.optString("result-code")) ? response : null;
		} catch (Exception e) {
			return null;
		}
	}

	class Poller implements Runnable {
		final String activeId;
		final String host;
		final Handler handler;
		volatile boolean stopped;
		volatile Action action;
		private boolean isFailed;
		private boolean isPreloaded;
		private long timerEnd;

		Poller(String activeId, String host, Handler handler) {
			this.activeId = activeId;
			this.host = host;
			this.handler = handler;
		}

		/** The action's own host when it names one, else the TV API. */
		String url(String name) {
			if (host != null && host.startsWith("http")) {
				return (host.endsWith("/") ? host : host + "/") + name;
			}
			return URLHelper.HOST_TV_API + name;
		}

		void send(int what, Object obj) {
			if (!stopped) {
				handler.obtainMessage(what, obj).sendToTarget();
			}
		}

		@Override
		public void run() {
			while (!stopped) {
				poll();
				if (timerEnd > 0) {
					send(Constants.MSG_UPDATE_TIME, Math.max(0, (int) ((timerEnd - System.currentTimeMillis() + 999) / 1000)));
				}
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void poll() {
			List<Parameter> params = new ArrayList<Parameter>();
			params.add(new Parameter("active_id", activeId));
			JSONObject response = getResponse(new HttpClient().httpGet(url("getAction"), URLHelper.getParamsString(mContext, params, true)));
			if (response == null) {
				// Reported once until a poll succeeds again.
				if (!isFailed) {
					isFailed = true;
					send(Constants.MSG_HANDLER_FAILED_GET_ACTION, null);
				}
				return;
			}
			isFailed = false;
			Action a = Action.json2Action(response);
			action = a;
			if (!isPreloaded && a.preload != null) {
				isPreloaded = true;
				send(Constants.MSG_SET_AD_BACKGROUND, preload(a.preload));
			}
			Action last;
			// Under the lock of start, so a stopped poll cannot write over a new screen's reset.
			synchronized (InteractionService.this) {
				if (stopped) {
					return;
				}
				last = ActionModel.getInstance().getAction(activeId);
				ActionModel.getInstance().setAction(activeId, a);
			}
			boolean isTimer = "3".equals(a.step) && "1".equals(a.type);
			if (isTimer) {
				try {
					timerEnd = System.currentTimeMillis() + Long.parseLong(a.remain_time) * 1000;
				} catch (NumberFormatException e) {
					timerEnd = 0;
				}
			} else {
				timerEnd = 0;
			}
			if (last == null || !a.step.equals(last.step) || !a.link_id.equals(last.link_id)) {
				try {
					send(Integer.parseInt(a.step), a);
				} catch (NumberFormatException e) {
					Console.e(TAG, "no step in action " + activeId);
				}
			}
		}

		/**
		 * Fetches the template images into a folder of their own and returns its path with a
		 * trailing separator. An image that cannot be fetched is left out.
		 */
		private String preload(PreloadData data) {
			File dir = new File(mContext.getCacheDir(), "action_" + activeId);
			dir.mkdirs();
			String[] urls = { data.tile, data.icon, data.circle, data.rectangle };
			for (int i = 0; i < urls.length; i++) {
				if (urls[i] != null && urls[i].length() > 0) {
					download(urls[i], new File(dir, TEMPLETS[i]));
				}
			}
			ActionPreloadData.getInstance().setData(activeId, data);
			return dir.getAbsolutePath() + File.separator;
		}

		private void download(String url, File file) {
			try {
				byte[] data = new HttpClient().getBytes(new URL(new URL(URLHelper.BASE), url).toString());
				if (data == null) {
					file.delete();
					return;
				}
				OutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (Exception e) {
				Console.e(TAG, "preload " + url + " failed: " + e);
				file.delete();
			}
		}
	}
}
