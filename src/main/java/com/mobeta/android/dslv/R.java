package com.mobeta.android.dslv;

/**
 * 拖动排序库(drag-sort-listview)的代码只读 R.styleable.DragSortListView，
 * 这里指向本应用的（属性在 res/values/attrs.xml 中声明）
 */
public final class R {
	public static final class styleable {
		public static final int[] DragSortListView = com.inter.sharesdk.R.styleable.DragSortListView;
	}
}
