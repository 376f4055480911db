/*
 * Borderless dialog that shows dialog_loading_layout with the given message in its tv_loading text
 * view.
 */
package com.inter.sharesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.inter.sharesdk.R;

/**
 * 加载中对话框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context, R.style.Dialog_No_Border);
		setContentView(R.layout.dialog_loading_layout);
		((TextView) findViewById(R.id.tv_loading)).setText(message);
	}
}
