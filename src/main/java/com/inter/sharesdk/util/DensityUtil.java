/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel: 3dp at density 1.5
 * gives 5px.
 */
package com.inter.sharesdk.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
