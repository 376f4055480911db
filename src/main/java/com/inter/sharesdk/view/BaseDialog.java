/*
 * Borderless dialog with two buttons that reports clicks to an onButtonClickListener.
 */
package com.inter.sharesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.inter.sharesdk.R;

/**
 * 从H5页面来的分享成功后的对话框：留在应用(positive)或返回(negative)
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
	private onButtonClickListener listener;

	public BaseDialog(Context context, onButtonClickListener listener) {
		super(context, R.style.Dialog_No_Border);
		this.listener = listener;
		setContentView(R.layout.base_dialog_layout);
		findViewById(R.id.btn_positive).setOnClickListener(this);
		findViewById(R.id.btn_negative).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The positive button leaves the dialog open for the listener to handle. Any other click
		// dismisses first and then notifies. The listener is called without a null check.
		if (v.getId() == R.id.btn_positive) {
			listener.onPostiveClick();
		} else {
			dismiss();
			listener.onNegativeClick();
		}
	}

	public interface onButtonClickListener {
		void onPostiveClick();

		void onNegativeClick();
	}
}
