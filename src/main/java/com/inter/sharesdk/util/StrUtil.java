/*
 * Tests whether a string is null or has length zero.
 */
package com.inter.sharesdk.util;

public class StrUtil {

	/**
	 * null 或空字符串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
