/*
 * Formats times as text. It turns a string of epoch seconds into a yyyy-MM-dd date, and a
 * millisecond duration into zero-padded hours, minutes and seconds.
 */
package com.fenvanor.redpacket.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

	public static String timeFormat(String time) {
		String timeFormat = null;
		if (!TextUtils.isEmpty(time)) {
			// The input is in seconds, hence the *1000. A non-numeric string makes Long.valueOf
			// throw, and the date uses the device's default time zone.
			Date date = new Date(Long.valueOf(time) * 1000L);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			timeFormat = dateFormat.format(date);
		}
		return timeFormat;
	}

	public static String timeHour(long time) {
		long day = time / (24 * 60 * 60 * 1000);
		// Hours are not capped at 24, so 90000000 ms gives 25 hours.
		String hour = String.valueOf(time / (60 * 60 * 1000));
		String minute = String.valueOf((time - Integer.valueOf(hour) * 60 * 60
				* 1000L)
				/ (60 * 1000));
		// Example: 3723000 ms gives hour 1, minute 2 and second 3, returned as "01小时02分03秒".
		String second = String.valueOf((time - Integer.valueOf(hour) * 60 * 60
				* 1000L - Integer.valueOf(minute) * 60 * 1000) / 1000);
		if (hour.length() <= 1) {
			hour = "0" + hour;
		}
		if (minute.length() <= 1) {
			minute = "0" + minute;
		}
		if (second.length() <= 1) {
			second = "0" + second;
		}
		System.out.print(hour + ":" + minute + ":" + second);
		return hour + "小时" + minute + "分" + second + "秒";
	}

}
