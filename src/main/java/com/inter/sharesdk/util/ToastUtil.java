/*
 * Shows toasts centred on screen, either with the system look or with a view inflated from
 * version_toast_layout whose btn_version_toast view, cast to TextView, carries the text.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.inter.sharesdk.R;

public class ToastUtil {

	/**
	 * 屏幕中间显示
	 */
	public static void makeToastCenter(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 蓝色背景的提示
	 */
	public static void makeBlueToast(Context context, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.version_toast_layout, null);
		((TextView) view.findViewById(R.id.btn_version_toast)).setText(text);
		// A Toast built with new Toast gets its view and duration set by hand here, unlike one
		// from makeText.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
