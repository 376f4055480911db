/*
 * Measures a view with no size limit and returns the width it asks for, which works even before
 * layout.
 */
package com.inter.sharesdk.util;

import android.view.View;

public class ViewUtil {

	/**
	 * 测量控件宽度
	 */
	public static int getViewWidth(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}
}
