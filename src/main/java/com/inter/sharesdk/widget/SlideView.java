/*
 * List row that can be dragged left to reveal a holder view on its right. ListViewCompat feeds it
 * the list's touch events, and a mostly horizontal move scrolls the row within the holder's width.
 * On release the row snaps open or shut with a Scroller driven from computeScroll, and the down
 * and release phases are reported to an OnSlideListener.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.inter.sharesdk.R;

/**
 * 可左滑露出删除按钮(R.id.holder)的列表项，触摸由ListViewCompat转交
 */
public class SlideView extends LinearLayout {
	/**
	 * A move counts as horizontal only if its x change is at least twice its y change.
	 */
	private static final int TAN = 2;

	private LinearLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mLastX = 0;
	private int mLastY = 0;

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.share_listview_delete_slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		// The holder's declared layout width, not its measured width, sets how far the row may
		// open.
		int holderWidth = mHolder.getLayoutParams().width;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// 竖直方向滑动为主时不处理
			if (deltaX != 0 && Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
				// A finger moving left gives a negative deltaX and opens the row: from scrollX 0,
				// deltaX -30 scrolls to 30. The result is clamped to 0..holderWidth.
				scrollTo(Math.max(0, Math.min(holderWidth, scrollX - deltaX)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Opens only past three quarters: with holderWidth 120, a release at 91 snaps to 120
			// and one at 90 snaps to 0.
			int newScrollX = scrollX > holderWidth * 0.75 ? holderWidth : 0;
			smoothScrollTo(newScrollX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, newScrollX == 0 ? OnSlideListener.SLIDE_STATUS_OFF : OnSlideListener.SLIDE_STATUS_ON);
			}
			break;
		default:
			break;
		}
		// Stored after every event, so the first move is measured from the press point. Only
		// differences are used, so list-relative coordinates do no harm.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel, so closing from 120 takes 360 ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}
}
