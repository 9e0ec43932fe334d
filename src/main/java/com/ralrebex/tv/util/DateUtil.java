package com.ralrebex.tv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期字符串格式转换。
 */
public class DateUtil {
	public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把from格式的时间串转成to格式；无法解析时原样返回。
	 */
	public static String format(String from, String to, String value) {
		if (value == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(to, Locale.CHINA).format(new SimpleDateFormat(from, Locale.CHINA).parse(value));
		} catch (ParseException e) {
			return value;
		}
	}

	/**
	 * 节目时间"yyyy-MM-dd HH:mm:ss"显示为"HH:mm"。
	 */
	public String getTVTime(String time) {
		return format(PATTERN_FULL, "HH:mm", time);
	}
}
