/*
 * ListView with a pull-down header and a pull-up footer. Each move resizes either the header
 * container's height or the footer content's bottom margin by the finger travel divided by 1.8. On
 * release, a header pulled past its content height starts a refresh and a footer pulled past 50 px
 * starts a load. Whichever one was released is animated back by a single Scroller, which
 * mScrollBack steers and computeScroll drives. The caller ends each state with stopRefresh or
 * stopLoadMore.
 */
package com.inter.sharesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.inter.sharesdk.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView；头部显示缓存文件的更新时间
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过50px松开即加载更多
	/**
	 * Finger travel is divided by this, so a 90 px drag changes the header or the footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no y has been recorded. It is reset after every up or cancel so the next gesture
	 * starts fresh.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height or the footer
	 * margin, since one Scroller serves both.
	 */
	private int mScrollBack;
	private int mTotalItemCount;
	private IXListViewListener mListViewListener;
	private String cacheFilePath;

	// 头部：mHeaderContainer的高度即下拉露出的高度
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private View mHeaderProgressBar;
	/**
	 * Declared height of the header content. It is the pull that arms a refresh and the height
	 * kept open while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部：mFooterViewContent的bottomMargin即上拉的距离
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private View mFooterProgressBar;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.share_xlistview_header, null);
		// The container starts at height 0 inside a wrapper, so the header stays hidden until
		// pulled.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderViewContent.getLayoutParams().height;
		// Added unselectable and before any adapter, so position 0 is this header, which the
		// first-visible checks in onTouchEvent rely on.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.share_xlistview_footer, null);
		mFooterViewContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footerView, null, false);
		// This also installs the footer click listener, so tapping the footer loads more without a
		// pull.
		setPullLoadEnable(true);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the space. Pulling still resizes the header, but the hints stop changing
		// and a release starts no refresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterViewContent.setVisibility(View.GONE);
			mFooterViewContent.setOnClickListener(null);
		} else {
			// Clears any load still marked as running, so a new load can start.
			mPullLoading = false;
			mFooterViewContent.setVisibility(View.VISIBLE);
			setFooterState(false);
			mFooterViewContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * Acts only while refreshing; clearing the flag first makes the reset animate the header all
	 * the way to 0.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	/**
	 * @param cacheFilePath 列表的缓存文件，其修改时间即上次更新时间
	 */
	public void setAdapter(ListAdapter adapter, String cacheFilePath) {
		this.cacheFilePath = cacheFilePath;
		setAdapter(adapter);
		setRefreshTime();
	}

	public void setRefreshTime() {
		// lastModified gives 0 for a missing file, which shows an empty time. cacheFilePath must
		// first be set by the two-argument setAdapter, because new File(null) throws
		// NullPointerException.
		long time = new File(cacheFilePath).lastModified();
		if (time == 0) {
			mHeaderTimeView.setText("");
		} else {
			mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	// 0 下拉刷新, 1 松开刷新, 2 正在刷新
	private void setHeaderState(int state) {
		mHeaderProgressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		int[] hints = { R.string.xlistview_header_hint_normal, R.string.xlistview_header_hint_ready,
				R.string.xlistview_header_hint_loading };
		// state must be 0, 1 or 2, since it indexes the hint array.
		mHeaderHintView.setText(hints[state]);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Shows the release hint once the header is taller than its content. For example, 60
			// px of content needs more than 108 px of finger travel.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? 1 : 0);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate at 0. While refreshing, a header at or below its content height is
		// left where it is.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		// A refresh keeps the header open at its content height; otherwise it closes fully.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterViewContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterViewContent.setLayoutParams(lp);
	}

	// ready: 松开载入更多；否则 查看更多
	private void setFooterState(boolean ready) {
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintView.setVisibility(View.VISIBLE);
		mFooterHintView.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void updateFooterHeight(float delta) {
		// A 90 px upward drag adds 50 px, which is not above 50, so more than 90 px is needed to
		// arm loading.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Set before the listener is called, so a footer tap or release during the load does not
		// start a second one.
		mPullLoading = true;
		mFooterHintView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			// A first event that is not a press still gets a starting y, so its delta is 0.
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when its row is visible and it is either already open or
			// the finger moves down. Otherwise the footer takes it when the last row is visible
			// and it is either open or the finger moves up.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1 && (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture here.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					// Set before resetHeaderHeight runs, so the reset stops at the content height
					// instead of closing the header.
					mPullRefreshing = true;
					setHeaderState(2);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still handles every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// The Scroller's y carries the height or margin being animated, not a scroll
				// position.
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
