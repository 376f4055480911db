/*
 * Prefixes text with two ideographic spaces so its first line is indented.
 */
package com.inter.sharesdk.util;

public class TextViewUtil {

	/**
	 * 首行缩进两个汉字
	 */
	public static String setIndent(String text) {
		return "\u3000\u3000" + text;
	}
}
