/*
 * ListView that forwards each of its touch events to the SlideView of the row last pressed, then
 * lets the list handle the event as usual.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.inter.sharesdk.model.App;

/**
 * 把行的触摸转交给该行的SlideView（左滑删除）
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				// Every adapter item must be an App. A press outside any row keeps the previously
				// focused row.
				mFocusedItemView = ((App) getItemAtPosition(position)).getSlideView();
			}
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
