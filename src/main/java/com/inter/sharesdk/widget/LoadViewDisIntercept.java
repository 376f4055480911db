/*
 * LoadView that turns clickable off after the parent constructor has set it, so touches pass
 * through the overlay.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不拦截触摸的加载页，盖在下拉刷新列表上时下拉仍交给列表（重试按钮照常可点）
 */
public class LoadViewDisIntercept extends LoadView {

	public LoadViewDisIntercept(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(false);
	}
}
