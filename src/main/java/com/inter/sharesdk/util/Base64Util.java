/*
 * Round-trips strings through Android Base64 using the platform default charset; DEFAULT flags add
 * line breaks to encoded output.
 */
package com.inter.sharesdk.util;

import android.util.Base64;

public class Base64Util {
	public static String encode(String encode){
		byte[] encodeByte = Base64.encode(encode.getBytes(), Base64.DEFAULT);
		return new String(encodeByte);
	};
	
	public static String decode(String decode){
		byte[] decodeByte = Base64.decode(decode.getBytes(), Base64.DEFAULT);
		return new String(decodeByte);
	};
}
