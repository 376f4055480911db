/*
 * Provides a reusable top navigation bar that inflates its own layout into this RelativeLayout and
 * routes clicks on its left icon, right text and search icon to two callback interfaces. setTopBar
 * sets up the icon, title and right text in one call and stores the click listener.
 * setSearchListener both reveals the search icon and stores its separate listener. onClick
 * dispatches by view id and ignores a click whose listener is null.
 */
package com.inter.sharesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.util.StrUtil;

/**
 * 顶部导航栏，绑定相应的点击事件
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {
	/**
	 * Replaced on each setTopBar or setRankTopBar call; while it is null, left and right clicks do
	 * nothing.
	 */
	private TopbarOnclickListener listener;

	private Context context;
	private ImageView topLeft;
	private TextView topRight;
	private TextView title;
	private ImageView top_search;
	private SearchListener searchListener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public TopBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		// A clickable root consumes touches on the bar's empty area, so they do not fall through
		// to views underneath.
		setClickable(true);
		// Inflated with this view as the parent and attached, so the layout's views become
		// children of the bar and the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.share_topbar_layout, this);
		topLeft = (ImageView) findViewById(R.id.top_left);
		top_search = (ImageView) findViewById(R.id.top_search);
		topRight = (TextView) findViewById(R.id.top_right);
		title = (TextView) findViewById(R.id.title);
		topLeft.setOnClickListener(this);
		topRight.setOnClickListener(this);
		top_search.setOnClickListener(this);
	}

	/**
	 * Showing the icon is tied to setting the listener; passing null still makes the icon visible,
	 * but its clicks then do nothing.
	 */
	public void setSearchListener(SearchListener searchListener) {
		top_search.setVisibility(View.VISIBLE);
		this.searchListener = searchListener;
	}

	public void hideSearch() {
		top_search.setVisibility(View.GONE);
	}

	/**
	 * A resId of 0 hides the left icon, and an empty title or right text hides that view;
	 * otherwise the view is shown with the given value. For example, setTopBar(0, "Home", "", l)
	 * shows only the title.
	 */
	public void setTopBar(int resId, String titleStr, String RightStr, TopbarOnclickListener listener) {
		this.listener = listener;
		if (resId == 0) {
			topLeft.setVisibility(View.GONE);
		} else {
			topLeft.setVisibility(View.VISIBLE);
			topLeft.setImageResource(resId);
		}
		if (StrUtil.isEmpty(RightStr)) {
			topRight.setVisibility(View.GONE);
		} else {
			topRight.setVisibility(View.VISIBLE);
			topRight.setText(RightStr);
		}
		if (StrUtil.isEmpty(titleStr)) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleStr);
		}
	}

	// textSize is accepted but not applied
	public void setTopBar(int resId, String titleStr, String RightStr, int textSize, TopbarOnclickListener listener) {
		this.listener = listener;
		if (resId == 0) {
			topLeft.setVisibility(View.GONE);
		} else {
			topLeft.setVisibility(View.VISIBLE);
			topLeft.setImageResource(resId);
		}
		if (StrUtil.isEmpty(RightStr)) {
			topRight.setVisibility(View.GONE);
		} else {
			topRight.setVisibility(View.VISIBLE);
			topRight.setText(RightStr);
		}
		if (StrUtil.isEmpty(titleStr)) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(titleStr);
		}
	}

	/**
	 * Same visibility rule as in setTopBar, applied to the right text alone.
	 */
	public void settopRight(String rightStr) {
		if (StrUtil.isEmpty(rightStr)) {
			topRight.setVisibility(View.GONE);
		} else {
			topRight.setVisibility(View.VISIBLE);
			topRight.setText(rightStr);
		}
	}

	/**
	 * Changes visibility only; the image and click listener stay as they were.
	 */
	public void showLeft(boolean b) {
		if (b) {
			topLeft.setVisibility(View.VISIBLE);
		} else {
			topLeft.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Left and right clicks go to listener, while search clicks go to the separate
		// searchListener.
		if (v.getId() == R.id.top_left) {
			if (listener != null) {
				listener.topLeftOnclick();
			}
		} else if (v.getId() == R.id.top_right) {
			if (listener != null) {
				listener.topRightOnclick();
			}
		} else if (v.getId() == R.id.top_search) {
			if (searchListener != null) {
				searchListener.search();
			}
		}

	}

	/**
	 * performClick goes through onClick, so topLeftOnclick is called if a listener is set.
	 */
	public void leftOnclick(){
		topLeft.performClick();
	}
	
	/**
	 * Delegates to setTopBar, which already sets the title and its visibility; the check below
	 * applies the same title rule again.
	 */
	@SuppressLint("ResourceAsColor")
	public void setRankTopBar(int resId, String titleStr, String RightStr, TopbarOnclickListener topbarOnclickListener) {
		setTopBar(resId, titleStr, RightStr, topbarOnclickListener);
		if (StrUtil.isEmpty(titleStr)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(titleStr);
		}
	}

	/**
	 * Implemented by the screen that hosts the bar and passed through setTopBar or setRankTopBar.
	 */
	public interface TopbarOnclickListener {
		void topLeftOnclick();

		void topRightOnclick();
	}

	public interface SearchListener {
		void search();
	}
}
