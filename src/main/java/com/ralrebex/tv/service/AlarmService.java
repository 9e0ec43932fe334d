package com.ralrebex.tv.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ralrebex.tv.R;
import com.ralrebex.tv.activity.LoadingActivity;
import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;
import com.ralrebex.tv.util.Constants;
import com.ralrebex.tv.util.PreferenceUtil;
import com.ralrebex.tv.util.URLHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站外消息：取当前用户未读的系统消息，有则发通知；开启消息提醒时10分钟后再次运行。
 */
public class AlarmService extends Service {
	private static final String TAG = "AlarmService";
	private static final String CHANNEL_ID = "sys_msg";
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (URLHelper.USER_ID != null && URLHelper.USER_ID.length() > 0) {
						checkMessages();
					}
				} finally {
					if (PreferenceUtil.getInstance(AlarmService.this).getBoolean("key_notify_check", true)) {
						scheduleNext();
					}
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void checkMessages() {
		String ret = new HttpClient().httpGet(URLHelper.HOST_TV_API + "sysMsgCount",
				URLHelper.getParamsString(this, new ArrayList<Parameter>(), true));
		if (ret == null) {
			return;
		}
		try {
			JSONObject response = new JSONObject(ret).getJSONObject("Response");
			if (!"0".equals(response.optString("result-code"))) {
				return;
			}
			int count = Integer.parseInt(response.optString("count", "0"));
			Console.d(TAG, "unread system messages: " + count);
			if (count > 0) {
				String content = response.optString("content");
				notify(count, content.length() > 0 ? content : "您有" + count + "条新消息");
			}
		} catch (JSONException e) {
			Console.printStackTrace(e);
		} catch (NumberFormatException e) {
			Console.printStackTrace(e);
		}
	}

	private void notify(int count, String text) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(this, LoadingActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, open, 0);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "系统消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setNumber(count).setContentIntent(pi).setAutoCancel(true);
		nm.notify(NOTIFY_ID, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification());
	}

	private void scheduleNext() {
		PendingIntent sender = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class), 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Constants.TIME_WAKEUP, sender);
	}
}
