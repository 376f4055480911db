/*
 * Bottom tab bar of four tabs whose layout is inflated into itself. Each tab view carries its
 * index as a tag. A click swaps that tab's icon to the pressed drawable and every other icon to
 * the normal one, then calls the matching listener method.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.inter.sharesdk.R;

/**
 * 底部导航栏：记录·收藏 / 转来 / 转去 / 设置
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {
	/**
	 * TABS, ICONS, NORMAL and PRESSED are parallel arrays in which entry i of each belongs to the
	 * same tab, so they must keep the same length and order.
	 */
	private static final int[] TABS = { R.id.ll_record, R.id.ll_from, R.id.ll_destination, R.id.ll_setting };
	private static final int[] ICONS = { R.id.record, R.id.resource, R.id.destination, R.id.setting };
	private static final int[] NORMAL = { R.drawable.bottombar_record_normal, R.drawable.bottombar_from_normal,
			R.drawable.bottombar_destination_normal, R.drawable.bottombar_setting_normal };
	private static final int[] PRESSED = { R.drawable.bottombar_record_pressed, R.drawable.bottombar_from_pressed,
			R.drawable.bottombar_destination_pressed, R.drawable.bottombar_setting_pressed };

	private ImageView[] icons = new ImageView[TABS.length];
	private TabOnClickListener listener;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_bottombar_layout, this);
		for (int i = 0; i < TABS.length; i++) {
			View tab = findViewById(TABS[i]);
			tab.setTag(i);
			tab.setOnClickListener(this);
			icons[i] = (ImageView) findViewById(ICONS[i]);
		}
		// Starts with the first tab highlighted, before any listener can be set.
		select(0);
	}

	public void setBottombar(TabOnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		select(index);
		// The icon still changes when no listener has been set; only the callback is skipped.
		if (listener == null) {
			return;
		}
		switch (index) {
		case 0:
			listener.tabOneClick();
			break;
		case 1:
			listener.tabTwoClick();
			break;
		case 2:
			listener.tabThreeClick();
			break;
		// Index 3, the last tab, lands here.
		default:
			listener.tabFourClick();
			break;
		}
	}

	// 选中的tab显示按下的图标
	private void select(int index) {
		for (int i = 0; i < icons.length; i++) {
			icons[i].setImageResource(i == index ? PRESSED[i] : NORMAL[i]);
		}
	}

	public interface TabOnClickListener {
		void tabOneClick();

		void tabTwoClick();

		void tabThreeClick();

		void tabFourClick();
	}
}
