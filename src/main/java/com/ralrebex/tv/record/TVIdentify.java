/*
 * Runs one audio identification at a time on a background IdentifyThread that records through the
 * shared AudioRecordManager, and receives the outcome as a Message on the handler. The handler
 * stops recording and, unless the run was canceled, passes the outcome to the listener. It then
 * uploads a log holding result, attempt count and elapsed seconds. forceStop sets the shared
 * isCanceled flag, stops the thread and recorder, and logs result "2" itself. open sends a
 * successful result to the activity that matches its kind.
 */
package com.ralrebex.tv.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.AdWebActivity;
import com.ralrebex.tv.activity.EPGResultsActivity;
import com.ralrebex.tv.activity.MainActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.EPGIdentify;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class TVIdentify {
	public static final String TAG = "TVIdentify";

	private Context context;
	private AudioRecordManager recordManager;
	private IdentifyThread identifyThread;
	private IdentifyEventListener identifyEventListener;
	/**
	 * Built with no Looper, so it binds to the looper of the thread that constructs TVIdentify;
	 * that thread must have one. Each IdentifyThread gets this handler, so listener callbacks run
	 * on the constructing thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Console.i(TAG, "识别结束");
			recordManager.stop();

			// After forceStop the flag is true, so a late message from the interrupted thread
			// gives no callback and no second log, since forceStop already sent result "2".
			if (isCanceled) {
				Console.e("jxj TVIdentify :","isCanceled");
				return;
			}

			// Only the success code sets 1; both failure codes and any other what leave 0.
			int result = 0;
			int count = identifyThread.getIdentifyCount();
			// Elapsed time is cut to whole seconds, so 4.7 s since the thread started logs as 4.
			int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime()) / 1000);
			Console.e("jxj TVIdentify :", String.valueOf(identifyEventListener));

			switch (msg.what) {
			case Constants.MSG_HANDLER_EPG_IDENTIFY_SUCCESS:
				result = 1;
				EPGIdentify epgIdentify = (EPGIdentify)msg.obj;

				if (identifyEventListener != null)
					identifyEventListener.identifySuccess(epgIdentify);
				break;
			case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_CONTENT:
				if (identifyEventListener != null)
					identifyEventListener.identifyFailureContent();
				break;
			case Constants.MSG_HANDLER_EPG_IDENTIFY_FAILURE_NETWORK:
				if (identifyEventListener != null)
					identifyEventListener.identifyFailureNetwork();
				break;
			}

			String parameters = createIdentifyLog(Integer.toString(result), Integer.toString(count), Integer.toString(times));
			sendLog(parameters);
		}
	};
	/**
	 * Written by forceStop, setCanceled and startIndentify, and read by the handler, which runs on
	 * the constructing thread.
	 */
	private boolean isCanceled = false;

	public TVIdentify(Context context) {
		this.context = context;
		recordManager = new AudioRecordManager();
	}

	public boolean isRunning() {
		// Returns false before the first start and once the last thread has ended.
		return identifyThread == null ? false : identifyThread.isAlive();
	}
	
	public boolean isInitialized() {
		return recordManager.isInitialized();
	}

	public void setVolumeCallback(AudioRecordManager.VolumeCallback volumeCallback) {
		recordManager.setVolumeCallback(volumeCallback);
	}

	public void setIdentifyEventListener(IdentifyEventListener identifyEventListener) {
		this.identifyEventListener = identifyEventListener;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void startIndentify() {
		// A still-running earlier thread is canceled and interrupted before it is replaced.
		if (identifyThread != null && identifyThread.isAlive()) {
			identifyThread.setCanceled(true);
			identifyThread.interrupt();
		}

		// The flag is cleared so the new run's result is not dropped by the handler.
		isCanceled = false;
		identifyThread = new IdentifyThread(recordManager, handler);
		identifyThread.start();
	}

	public void forceStop() {
		isCanceled = true;

		if (identifyThread != null) {
			identifyThread.setCanceled(true);
			identifyThread.interrupt();

			// Runs only when a thread has ever been started; the field is never cleared, so a
			// later call logs again.
			sendLog(createLogParameters());
		}

		if (recordManager != null) {
			recordManager.stop();
		}
	}

	public void release() {
		recordManager.release();
	}

	private String createIdentifyLog(String result, String count, String times) {
		List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("result", result));
		list.add(new Parameter("count", count));
		list.add(new Parameter("times", times));

		return URLHelper.getParamsString(context, list, true);
	}

	/**
	 * Needs a non-null identifyThread, which forceStop checks before calling this.
	 */
	private String createLogParameters() {
		int count = identifyThread.getIdentifyCount();
		int times = (int) ((System.currentTimeMillis() - identifyThread.getStartTime())/1000);
		return createIdentifyLog("2", Integer.toString(count), Integer.toString(times));
	}

	private void sendLog(String parameters) {
		Console.i(TAG, "识别日志参数：" + parameters);
		// params[0] is the log endpoint and params[1] the query string built by URLHelper.
		String [] params = new String[] {URLHelper.HOST_EPG_IDENTIFY_RESULT, parameters};
		LogTask log = new LogTask();
		log.execute(params);
	}

	/**
	 * Static, so a pending upload keeps no reference to TVIdentify or its Context.
	 */
	static class LogTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = upload(params);
			// Only one retry: a second null is returned and just printed in onPostExecute.
			if(result == null){
				result = upload(params);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Console.print("result = " + result);
		}

		private String upload(String... params) {
			HttpClient client = new HttpClient();
			try {
				String result = client.httpGet(params[0], params[1]);
				// getJSONObject throws when "Response" is missing, so that case and any network or
				// parse error end in the catch and return null.
				JSONObject response = new JSONObject(result).getJSONObject("Response");
				if (response != null) {
					// Success only when result_code is present and equals the string "0".
					if(response.has("result_code") && response.getString("result_code").equals("0")) {
						return result;
					}
				}
			} catch (Exception e) {
				Console.printStackTrace(e);
			}
			return null;
		}
	}

	public void open(EPGIdentify epgIdentify) {
		// Checked in priority order: advertising, then more than one entry, then a non-empty
		// active_id on the first column. Otherwise list index 0 and column index 0 must exist, or
		// get(0) throws. A single result with an empty active_id starts no activity.
		if (epgIdentify.containAdvertising()) {
			Console.e(TAG, "识别结果为广告");
			Intent intent = new Intent(context, AdWebActivity.class);
			intent.putExtra("intent_name_identify", epgIdentify);
			context.startActivity(intent);
		} else if (epgIdentify.list.size() > 1) {
			Console.e(TAG, "识别结果为多台");
			Intent intent = new Intent(context, EPGResultsActivity.class);
			intent.putExtra("intent_name_identify", epgIdentify);
			intent.putExtra("intent_name_system_time", epgIdentify.timeStamp);
			context.startActivity(intent);
		} else if ((epgIdentify.list.get(0).columns.columns.get(0).active_id).length() > 0) {
			Console.e(TAG, "识别结果为互动");
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("columnId", epgIdentify.list.get(0).columns.columns.get(0).id);
			intent.putExtra("active_id", epgIdentify.list.get(0).columns.columns.get(0).active_id);
			intent.putExtra("active_domain", epgIdentify.list.get(0).columns.columns.get(0).active_domain);
			intent.putExtra("activity_type", epgIdentify.list.get(0).columns.columns.get(0).active_type);
			intent.putExtra("is_auto_active", true);
			context.startActivity(intent);
		}
		
		// The zoom transition is applied only when the context is an Activity, even if no activity
		// was started.
		if (context instanceof Activity) {
			((Activity)context).overridePendingTransition(R.anim.zoom_in, 0);
		}
	}

	public interface IdentifyEventListener {
		void identifySuccess(EPGIdentify epgIdentify);

		void identifyFailureNetwork();

		void identifyFailureContent();
	}
}
