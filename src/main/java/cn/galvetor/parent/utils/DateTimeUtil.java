/*
 * Formats times for display in the device's time zone and compares days.
 */
package cn.galvetor.parent.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	/** Epoch seconds as yyyy-MM-dd. */
	public static String formatToDate(long seconds) {
		// Expects seconds, not milliseconds; they are multiplied by 1000 before formatting.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
	}

	/** A time as people say it: moments, minutes or hours ago today, else the date. */
	public static String friendly_time(Date date) {
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			// Whole minutes, rounded down: 125000 ms gives "2分钟前".
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Ages are measured in elapsed hours, not calendar days: anything from 24 to 48 hours old
		// is "昨天".
		if (diff < 2 * 24 * 60 * 60 * 1000L) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** The short form for a grid cell: month and day. */
	public static String friendly_time_gridview(Date date) {
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
	}

	/** True when the picked day lies after today, which a date filter refuses. */
	public static boolean compareDate(long pickedMillis, long nowMillis) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// yyyyMMdd strings sort like dates, so the text comparison compares days and ignores the
		// time of day.
		return day.format(new Date(pickedMillis)).compareTo(day.format(new Date(nowMillis))) > 0;
	}
}
