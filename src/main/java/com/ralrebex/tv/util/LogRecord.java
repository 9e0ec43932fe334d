package com.ralrebex.tv.util;

import android.content.Context;

import com.ralrebex.tv.debug.Console;
import com.ralrebex.tv.model.Parameter;
import com.ralrebex.tv.net.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户行为日志，后台逐条发送到服务器（actionLog）。
 */
public class LogRecord {
	private static final String TAG = "LogRecord";
	private static final String[] KEYS = { "tv_id", "column_id", "active_id", "link_id", "active_status", "param1", "param2", "param3" };
	private static LogRecord instance;
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	private LogRecord() {
	}

	public static synchronized LogRecord getInstance(Context context) {
		if (instance == null) {
			instance = new LogRecord();
		}
		return instance;
	}

	/**
	 * @param type 行为编号；其后依次为电视台id、栏目id、活动id、链接id、活动状态及三个附加值，没有的传""
	 */
	public void setLogData(Context context, String type, String tvId, String columnId, String activeId, String linkId,
			String status, String param1, String param2, String param3) {
		String[] values = { tvId, columnId, activeId, linkId, status, param1, param2, param3 };
		final List<Parameter> list = new ArrayList<Parameter>();
		list.add(new Parameter("log_type", type));
		for (int i = 0; i < KEYS.length; i++) {
			list.add(new Parameter(KEYS[i], values[i] == null ? "" : values[i]));
		}
		list.add(new Parameter("log_time", new SimpleDateFormat(DateUtil.PATTERN_FULL, Locale.CHINA).format(new Date())));
		final String params = URLHelper.getParamsString(context, list, true);
		sender.execute(new Runnable() {
			@Override
			public void run() {
				String ret = new HttpClient().httpPost(URLHelper.HOST_TV_API + "actionLog", params);
				Console.d(TAG, "log " + params + " -> " + ret);
			}
		});
	}
}
