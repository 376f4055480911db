/*
 * Exercises the app's widgets on a bare Robolectric Activity through their public calls and touch
 * or click events. It covers XListView's pull and load flags, listener calls and header time,
 * LoadView's single visible state and touch handling, and SettingItemView's checked description.
 * It also checks that the library DragSortListView reads an attribute the app declares. Each test
 * builds its own views.
 */
package com.inter.sharesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the list, loading and setting widgets carry, on a plain Activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void pullFlagsDecideWhetherRefreshAndLoadMoreRun() {
		final List<String> calls = new ArrayList<String>();
		XListView list = new XListView(activity, null);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// With pull refresh off the same gesture must call nothing; only the flag differs between
		// the two pulls.
		list.setPullRefreshEnable(false);
		pullDown(list);
		assertTrue(calls.isEmpty());
		list.setPullRefreshEnable(true);
		pullDown(list);
		assertEquals(Arrays.asList("refresh"), calls);
		// While refreshing, the header hint shows the loading text; stopRefresh ends that state
		// before the footer checks.
		assertEquals("正在加载...", ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
		list.stopRefresh();

		View footer = list.findViewById(R.id.xlistview_footer_content);
		list.setPullLoadEnable(false);
		assertEquals(View.GONE, footer.getVisibility());
		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// A footer click fires onLoadMore, so the recorded calls read refresh, then more.
		footer.performClick();
		assertEquals(Arrays.asList("refresh", "more"), calls);
		list.stopLoadMore();
		TextView footerHint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// After stopLoadMore the footer hint is shown again with the view-more label.
		assertEquals(View.VISIBLE, footerHint.getVisibility());
		assertEquals("查看更多", footerHint.getText().toString());
	}

	/**
	 * A 390-pixel downward drag: down at y 10, a move to y 400, then up there, with event times 0,
	 * 10 and 20 ms.
	 */
	private static void pullDown(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void refreshTimeIsWhenTheCacheFileWasWritten() throws Exception {
		File cache = new File(activity.getCacheDir(), "record.tx");
		XListView list = new XListView(activity, null);
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// The second argument is the cache file whose modification time the header shows; the file
		// does not exist yet, so the label stays empty.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1), cache.getPath());
		assertEquals("", time.getText().toString());

		assertTrue(cache.createNewFile());
		// Calendar months count from zero, so month 2 is March and the label reads 2015-03-01
		// 10:20.
		cache.setLastModified(new GregorianCalendar(2015, 2, 1, 10, 20).getTimeInMillis());
		// Called again because the file appeared only after setAdapter.
		list.setRefreshTime();
		assertEquals("上次更新时间：2015-03-01 10:20", time.getText().toString());
	}

	@Test
	public void loadViewShowsOneStateAndOnlyTheDisInterceptOneLetsTouchesThrough() {
		LoadView load = new LoadView(activity, null);
		load.showNodataView();
		assertShown(load, R.id.load_image_no);
		final boolean[] retried = { false };
		load.noNetWork(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retried[0] = true;
			}
		});
		assertShown(load, R.id.retry);
		load.findViewById(R.id.retry).performClick();
		assertTrue(retried[0]);
		load.loading();
		assertShown(load, R.id.view_loading);
		load.close();
		assertEquals(View.GONE, load.getVisibility());

		// LoadView consumes the down event (true), while the DisIntercept variant returns false
		// and lets it pass on.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertTrue(load.dispatchTouchEvent(down));
		assertFalse(new LoadViewDisIntercept(activity, null).dispatchTouchEvent(down));
	}

	/**
	 * The LoadView itself must be visible and, of its three state views, exactly the one with
	 * shownId.
	 */
	private static void assertShown(LoadView load, int shownId) {
		assertEquals(View.VISIBLE, load.getVisibility());
		for (int id : new int[] { R.id.view_loading, R.id.load_image_no, R.id.retry }) {
			assertEquals(id == shownId, load.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void settingItemDescriptionFollowsTheCheck() {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.title, "自动更新设置")
				.addAttribute(R.attr.desc_on, "自动更新已开启").addAttribute(R.attr.desc_off, "自动更新已关闭").build();
		SettingItemView item = new SettingItemView(activity, attrs);
		TextView desc = (TextView) item.findViewById(R.id.tv_desc);
		// A new item starts unchecked and shows desc_off; each setChecked swaps the description to
		// match.
		assertFalse(item.isChecked());
		assertEquals("自动更新已关闭", desc.getText().toString());
		item.setChecked(true);
		assertTrue(item.isChecked());
		assertEquals("自动更新已开启", desc.getText().toString());
		item.setChecked(false);
		assertEquals("自动更新已关闭", desc.getText().toString());
	}

	@Test
	public void dragSortListReadsTheAppsStyleable() {
		// The attribute comes from the app's R.attr, so this shows the library view reads the
		// styleable the app declares.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.drag_enabled, "false").build();
		assertFalse(new DragSortListView(activity, attrs).isDragEnabled());
	}
}
