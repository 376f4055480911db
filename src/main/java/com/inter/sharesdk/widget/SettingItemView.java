/*
 * Setting row inflated from share_ui_setting_item_view. Its title and its on and off descriptions
 * come from SettingItemView XML attributes. setChecked ticks the checkbox and shows the matching
 * description.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;

/**
 * 设置条目：标题、描述和勾选框，勾选时描述为desc_on，否则为desc_off
 */
public class SettingItemView extends RelativeLayout {
	private TextView tv_desc;
	private CheckBox cb_status;
	private String desc_on;
	private String desc_off;

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_ui_setting_item_view, this);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		cb_status = (CheckBox) findViewById(R.id.cb_status);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
		((TextView) findViewById(R.id.tv_title)).setText(a.getString(R.styleable.SettingItemView_title));
		desc_on = a.getString(R.styleable.SettingItemView_desc_on);
		desc_off = a.getString(R.styleable.SettingItemView_desc_off);
		// Recycling hands back the TypedArray, so every attribute value is read before this call.
		a.recycle();
		// The off description is shown at first, whatever the checkbox state is, until setChecked
		// runs.
		setDesc(desc_off);
	}

	public boolean isChecked() {
		return cb_status.isChecked();
	}

	public void setChecked(boolean checked) {
		cb_status.setChecked(checked);
		setDesc(checked ? desc_on : desc_off);
	}

	/**
	 * Sets the text directly; the next setChecked call overwrites it.
	 */
	public void setDesc(String desc) {
		tv_desc.setText(desc);
	}
}
