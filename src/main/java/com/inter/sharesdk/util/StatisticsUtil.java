/*
 * Page statistics hooks where init, onResume and onPause each only write an info line through L,
 * so nothing appears unless Constants.DEBUG is true.
 */
package com.inter.sharesdk.util;

import android.content.Context;

/**
 * 页面统计。替身：统计服务没有重建，这里只把页面事件记到日志(L)
 */
public class StatisticsUtil {

	private static final String TAG = "StatisticsUtil";

	public static void init(Context context) {
		L.i(TAG, "init");
	}

	public static void onResume(Context context, String page) {
		L.i(TAG, "onResume " + page);
	}

	public static void onPause(Context context, String page) {
		L.i(TAG, "onPause " + page);
	}
}
