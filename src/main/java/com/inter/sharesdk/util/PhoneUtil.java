/*
 * Checks for an 11-digit string that starts with 1 followed by 3, 4, 5 or 8; null or empty input
 * returns false.
 */
package com.inter.sharesdk.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {
	private static String cmccPartern = "^[1][35|36|37|38|39|47|50|51|52|57|81|82|83|87|88][0-9]{8}$";

	public static boolean isMobileNum(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		Pattern p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}
}
