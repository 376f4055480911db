/*
 * Plain Dialog built from the context, with no content set here.
 */
package com.inter.sharesdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 浏览器选择框
 */
public class OpenBrowserDialog extends Dialog {

	public OpenBrowserDialog(Context context) {
		super(context);
	}
}
