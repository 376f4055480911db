/*
 * Overlay that shows exactly one of three child views (loading, no data or retry) and hides itself
 * on close. Because it is clickable, it takes touches, so views beneath it get none.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.inter.sharesdk.R;

/**
 * 盖在列表上的加载页：加载中、无数据、无网络（点击重试）；拦截触摸
 */
public class LoadView extends FrameLayout {
	private View loadingView;
	private View noDataView;
	private View retryView;

	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.share_widget_loading_layout, this);
		loadingView = findViewById(R.id.view_loading);
		noDataView = findViewById(R.id.load_image_no);
		retryView = findViewById(R.id.retry);
		setClickable(true);
	}

	public void loading() {
		show(loadingView);
	}

	public void showNodataView() {
		show(noDataView);
	}

	/**
	 * Replaces the retry listener on every call, before the retry view is shown.
	 */
	public void noNetWork(View.OnClickListener retry) {
		retryView.setOnClickListener(retry);
		show(retryView);
	}

	public void close() {
		setVisibility(View.GONE);
	}

	/**
	 * Makes the whole overlay visible again after close, then shows only the view passed in.
	 */
	private void show(View state) {
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(state == noDataView ? View.VISIBLE : View.GONE);
		retryView.setVisibility(state == retryView ? View.VISIBLE : View.GONE);
	}
}
