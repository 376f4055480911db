package com.inter.sharesdk.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 占位：model.App 引用的滑动删除行（issue 5 写完整的 SlideView 时替换本文件）
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}
}
