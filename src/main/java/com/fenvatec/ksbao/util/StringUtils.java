/*
 * Holds string, number and date helpers. Full timestamps use "yyyy-MM-dd HH:mm:ss" and day
 * arithmetic uses "yyyy-MM-dd". toDate parses the former, and friendlyTime builds on it, falling
 * back to the plain day string for older or future days. A failed parse either returns a default
 * (0 from toInt, null from toDate) or throws IllegalArgumentException.
 */
package com.fenvatec.ksbao.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/**
	 * 判断字符串是否为空（null、空串或只有空白字符）
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 是否是整数
	 */
	public static boolean isNum(String str) {
		// Accepts "-12" but not "+5", "1.0" or "". A digit string beyond int range, such as
		// "99999999999", passes here, yet toInt turns it into 0.
		return str != null && str.matches("-?\\d+");
	}

	/**
	 * 字符串转整数，失败返回0
	 */
	public static int toInt(String str) {
		try {
			// null, "", "1.5" and out-of-range text all fall into the catch and give 0.
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 没有特殊字符（只含汉字、字母、数字、下划线）时返回true
	 */
	public static boolean noSpecialChar(String str) {
		// The * lets null and "" count as having no special characters.
		return str == null || str.matches("[\\w\\u4e00-\\u9fa5]*");
	}

	/**
	 * 去掉所有空格
	 */
	public static String trimSpace(String str) {
		// Only the ASCII space is removed; tabs and other whitespace stay.
		return str == null ? null : str.replace(" ", "");
	}

	/**
	 * 去掉末尾的逗号
	 */
	public static String trimLastChar(String str) {
		// Removes one comma at most, so "a,b,," becomes "a,b,".
		return str != null && str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
	}

	/**
	 * 异常信息去掉包名
	 */
	public static String getExceptionString(String str) {
		int end = str.indexOf(':');
		// The backward search for a dot starts at the colon, so "java.io.IOException: a.b" gives
		// "IOException: a.b"; with no dot at all, -1 + 1 keeps the whole string.
		return str.substring(str.lastIndexOf('.', end < 0 ? str.length() : end) + 1);
	}

	/**
	 * 保留小数，如decimalFormat(1.234, ".##") = 1.23
	 */
	public static double decimalFormat(double value, String pattern) {
		// US symbols keep '.' as the decimal point that parseDouble needs; a locale with a decimal
		// comma would format "1,23".
		return Double.parseDouble(new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value));
	}

	/**
	 * [{"key":k, "value":v}, ...] 转为一行json：{"k":v, ...}
	 */
	public static String listToSingleRowJson(Context context, List<Map<String, Object>> list) {
		JSONObject json = new JSONObject();
		try {
			for (Map<String, Object> map : list) {
				// A repeated key keeps its last value, and a map without "key" throws
				// NullPointerException.
				json.put(map.get("key").toString(), map.get("value"));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	public static String dateFormat(Date date) {
		// A new SimpleDateFormat is made per call because the class is not thread-safe; the
		// default locale and time zone apply.
		return new SimpleDateFormat(DATE_TIME).format(date);
	}

	public static String formatDate(Date date) {
		return dateFormat(date);
	}

	/**
	 * 将字符串(yyyy-MM-dd HH:mm:ss)转为日期，失败返回null
	 */
	public static Date toDate(String sdate) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(sdate);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 两个日期(yyyy-MM-dd)相差的天数：to - from
	 */
	public static long determineDate(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE);
			// Counts whole days at 86,400,000 ms each with truncation: from the 1st to the 10th of
			// a month gives 9, and swapping the arguments gives -9.
			return (f.parse(to).getTime() - f.parse(from).getTime()) / 86400000L;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 以友好的方式显示时间
	 */
	public static String friendlyTime(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();
		// A time later than now gives a negative count, which reads as "刚刚" on the same day.
		long minutes = (cal.getTimeInMillis() - time.getTime()) / 60000;
		SimpleDateFormat f = new SimpleDateFormat(DATE);
		// Both dates formatted as yyyy-MM-dd decide whether they fall on the same calendar day.
		if (f.format(cal.getTime()).equals(f.format(time))) {
			if (minutes < 1) return "刚刚";
			return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// cal now holds midnight at the start of today. Yesterday 23:00 gives (1 h - 1 ms) / day =
		// 0, +1 = 1, so "昨天"; two days back at 10:00 gives (38 h - 1 ms) / day = 1, +1 = 2. The 1
		// ms keeps yesterday's 00:00 at (24 h - 1 ms) / day = 0, that is 1 day, not 2.
		long days = (cal.getTimeInMillis() - 1 - time.getTime()) / 86400000L + 1;
		if (days == 1) return "昨天";
		if (days == 2) return "前天";
		if (days > 2 && days <= 10) return days + "天前";
		// Times more than 10 days back, or on a later day, show the plain yyyy-MM-dd date.
		return f.format(time);
	}
}
