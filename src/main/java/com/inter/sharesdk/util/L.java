/*
 * Wraps android.util.Log debug, error and info calls so each one logs only while Constants.DEBUG
 * is true and otherwise does nothing.
 */
package com.inter.sharesdk.util;

import android.util.Log;

import com.inter.sharesdk.config.Constants;

/**
 * 日志，Constants.DEBUG 为 false 时不打印
 */
public class L {

	public static void d(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
