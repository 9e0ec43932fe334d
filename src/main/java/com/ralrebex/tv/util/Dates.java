package com.ralrebex.tv.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间显示：今天、昨天或月日，前面可带类型文字。
 */
public class Dates {

	/**
	 * @param time "yyyy-MM-dd HH:mm:ss"格式的时间
	 * @param type 显示在时间前的类型文字，可为null
	 */
	public static void setTimeType(TextView view, String time, String type) {
		String text = getShowTime(time);
		if (type != null && type.length() > 0) {
			text = type + "  " + text;
		}
		view.setText(text);
	}

	private static String getShowTime(String time) {
		if (time == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(DateUtil.PATTERN_FULL, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar today = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (sameDay(target, today)) {
			return "今天 " + hm;
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(target, today)) {
			return "昨天 " + hm;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
