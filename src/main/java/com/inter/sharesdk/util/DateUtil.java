/*
 * Date formatting helpers; getTimeStr gives the same result as formatDate.
 */
package com.inter.sharesdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String getTimeStr(Date date, String pattern) {
		return formatDate(date, pattern);
	}

	/**
	 * 相对时间：刚刚、x分钟前、x小时前，一天以上显示日期
	 */
	public static String parseDate(Date date) {
		// Counts whole minutes, rounded down. 90 s gives 1 minute, 150 minutes gives 2 hours, and
		// 24 hours or more gives the yyyy-MM-dd date.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return formatDate(date, "yyyy-MM-dd");
	}
}
