/*
 * Robolectric tests that drive the catalogue screens (source and target app lists, rankings,
 * search, app detail, category picker and app management) by clicking views. The server is the
 * local stub that Stub.server() supplies. Each test reads the rows that are on screen back as a
 * space-separated string through column and compares it with the expected app names or counts.
 * Requests finish asynchronously, so shows, loaded and Stub.idleUntil run the looper until the
 * expected state appears before any assertion. main() and catalogue() walk InitActivity's login
 * into MainActivity and then into a tab's catalogue screen. Tests that redirect
 * HttpAsyncTask.SERVER_PROPERTY or wrap the stub with Stub.serve call Stub.server() again in a
 * finally block.
 */
package com.inter.sharesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.config.Constants;
import com.inter.sharesdk.db.AppManager;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.mobeta.android.dslv.DragSortListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The app catalogue (source and target apps, rank, search, detail, categories, manage). */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/** 转来 tab's top icon → source apps by scope and category, cached 30 minutes; rank, detail, install. */
	@Test
	public void sourceApps() throws Exception {
		// The stub's base URL is kept so the expected download URLs can be built from it.
		String server = Stub.server().url();
		Activity from = catalogue(R.id.ll_from);
		ListView list = (ListView) from.findViewById(R.id.xlistview);
		// The default tab lists UC浏览器 first; tapping newHot (最新) reverses the order to 大众点评 …
		// UC浏览器 in this stub data.
		shows("UC浏览器 网易新闻 豆瓣 知乎 大众点评", list, R.id.appName);
		from.findViewById(R.id.newHot).performClick();
		shows("大众点评 知乎 豆瓣 网易新闻 UC浏览器", list, R.id.appName);

		from.findViewById(R.id.top_right).performClick();
		// The category list lives in the latest popup window, not in the activity, so it is
		// reached through the application's shadow.
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_category);
		shows("全部分类 资讯类 社交类 论坛类 浏览器类 生活类", categories, R.id.tv_category);
		// Position 2 of 全部分类, 资讯类, 社交类 … is 社交类, which holds only 豆瓣; the top-right label then
		// reads 社交, without the 类.
		shadowOf(categories).performItemClick(2);
		shows("豆瓣", list, R.id.appName);
		assertEquals("社交", ((TextView) from.findViewById(R.id.top_right)).getText().toString());

		// Child 0 and position 0 are the list header, so child 1 and item position 1 are the
		// single 豆瓣 row (appDetail confirms this: position 1 is the first app).
		list.getChildAt(1).findViewById(R.id.install).performClick();
		// Install starts a view intent on server + /download/ + the app's package + .apk.
		assertEquals(server + "/download/com.douban.shuo.apk", shadowOf(from).getNextStartedActivity().getDataString());
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(from).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("豆瓣", ((App) detail.getSerializableExtra("app")).getName());
		from.findViewById(R.id.rank).performClick();
		Intent rank = shadowOf(from).getNextStartedActivity();
		assertEquals(ShareToRankActivity.class.getName(), rank.getComponent().getClassName());
		// The source side passes style "1" to the ranking; targetApps checks that the target side
		// passes "2".
		assertEquals("1", rank.getStringExtra("style"));

		// the list is cached for 30 minutes (from the first click on 最新 on): no request within them
		from.finish();
		// Port 1 on loopback has no listener, so if the relaunch below made a request it would
		// fail instead of refilling the list.
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1"); // a request would fail
		try {
			Activity again = Stub.launch(ShareFromActivity.class, new Intent());
			shows("UC浏览器 网易新闻 豆瓣 知乎 大众点评", (ListView) again.findViewById(R.id.xlistview), R.id.appName);
			// Backdating the cache file by 31 minutes puts it past the 30-minute window, so the
			// next launch must request, fails, and shows load_image_no.
			new File(Constants.CACHE_DIR, "sharefromhot.data").setLastModified(System.currentTimeMillis() - 31 * 60 * 1000);
			Activity late = Stub.launch(ShareFromActivity.class, new Intent());
			Stub.idleUntil(() -> late.findViewById(R.id.load_image_no).isShown());
		} finally {
			Stub.server();
		}
	}

	/** A picked category holds when 最新 and 热门 are tapped (their cache holds all categories only). */
	@Test
	public void sourceCategoryHoldsAcrossTabs() throws Exception {
		Stub.server();
		// 豆瓣 is the only app in the source side's third category.
		categoryHoldsAcrossTabs(Stub.launch(ShareFromActivity.class, new Intent()), "豆瓣");
	}

	/** 转去 tab's top icon → target apps; on a short screen the category popup scrolls. */
	@Test
	@Config(qualifiers = "h160dp")
	public void targetApps() throws Exception {
		Activity to = catalogue(R.id.ll_destination);
		ListView list = (ListView) to.findViewById(R.id.xlistview);
		// Only the start is checked, because the short screen may show just the first rows.
		Stub.idleUntil(() -> column(list, R.id.appName).startsWith("新浪微博"));
		to.findViewById(R.id.top_right).performClick();
		ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_category);
		Stub.idleUntil(() -> categories.getChildCount() > 0);
		assertTrue(categories.getChildCount() < categories.getCount());
		shadowOf(categories).performItemClick(2);
		shows("开心网", list, R.id.appName);
		assertEquals("娱乐", ((TextView) to.findViewById(R.id.top_right)).getText().toString());
		to.findViewById(R.id.rank).performClick();
		assertEquals("2", shadowOf(to).getNextStartedActivity().getStringExtra("style"));
		to.findViewById(R.id.top_search).performClick();
		assertEquals("2", shadowOf(to).getNextStartedActivity().getStringExtra("style"));
	}

	/** A picked category holds across tabs, as on the 转来 side; a reply without appList shows the empty view. */
	@Test
	public void targetCategoryHoldsAcrossTabs() throws Exception {
		Stub.server();
		Activity to = Stub.launch(ShareToActivity.class, new Intent());
		categoryHoldsAcrossTabs(to, "开心网");

		// Every request now gets a reply with errcode 1 and no appList.
		HttpServer bare = Stub.serve(exchange -> "{\"errcode\":1}");
		try {
			to.findViewById(R.id.top_right).performClick();
			// Position 3 is any other category, taken from the popup the category click just
			// opened.
			shadowOf(categoryList()).performItemClick(3); // a category: errcode 1, no appList
			Stub.idleUntil(() -> to.findViewById(R.id.load_image_no).isShown());
			to.findViewById(R.id.newHot).performClick(); // a tab: the same reply
			Stub.idleUntil(() -> to.findViewById(R.id.load_image_no).isShown());
		} finally {
			// The bare server is stopped before Stub.server() runs, so no request reaches it
			// afterwards.
			bare.stop(0);
			Stub.server();
		}
	}

	/** picks the popup's third category (one app), then taps 最新 and 热门: each shows that app alone */
	private static void categoryHoldsAcrossTabs(Activity screen, String app) {
		ListView list = (ListView) screen.findViewById(R.id.xlistview);
		// Waits for the full list to load first, so the one-app result after filtering cannot be
		// confused with a list that is still loading.
		Stub.idleUntil(() -> list.getCount() > 2 + 1);
		screen.findViewById(R.id.top_right).performClick();
		ListView categories = categoryList();
		// The popup must have at least three rows before position 2 can be clicked.
		Stub.idleUntil(() -> categories.getCount() > 2);
		shadowOf(categories).performItemClick(2);
		shows(app, list, R.id.appName);
		// Each tab click starts a new load; loaded waits for it, then the list must still hold
		// only the picked category's app.
		for (int tab : new int[] { R.id.newHot, R.id.hot }) {
			screen.findViewById(tab).performClick();
			loaded(screen);
			assertEquals(app, column(list, R.id.appName));
		}
	}

	/** Rank by period in count order; the source (style 1) and target (style 2) rankings stay apart. */
	@Test
	public void rankings() throws Exception {
		Stub.server();
		Activity from = Stub.launch(ShareFromActivity.class, new Intent());
		from.findViewById(R.id.rank).performClick();
		Activity rank = Stub.next(from);
		// The ranking screen's list has the id listView, not xlistview as on the catalogue
		// screens.
		ListView list = (ListView) rank.findViewById(R.id.listView);
		loaded(rank);
		assertEquals("UC浏览器 网易新闻 豆瓣 知乎 大众点评", column(list, R.id.appName));
		// The default ranking is the total one: counts in descending order, 400 down to 90.
		assertEquals("400 320 210 150 90", column(list, R.id.share_num));
		rank.findViewById(R.id.monthRank).performClick();
		loaded(rank);
		// The month ranking has its own order and counts, so a stale list would fail here.
		assertEquals("豆瓣 网易新闻 知乎 大众点评 UC浏览器", column(list, R.id.appName));
		assertEquals("95 80 60 50 40", column(list, R.id.share_num));
		rank.findViewById(R.id.dayRank).performClick();
		loaded(rank);
		assertEquals("12 9 6 4 2", column(list, R.id.share_num));

		Activity to = Stub.launch(ShareToActivity.class, new Intent());
		to.findViewById(R.id.rank).performClick();
		Activity targets = Stub.next(to);
		loaded(targets);
		targets.findViewById(R.id.monthRank).performClick();
		loaded(targets);
		String names = column((ListView) targets.findViewById(R.id.listView), R.id.appName);
		// The message carries the names, so a failure shows what the target ranking listed.
		assertTrue(names, names.contains("新浪微博") && !names.contains("豆瓣"));
	}

	/** 总 (cached) tapped while 周 loads: 总 keeps its own ranking, shown and cached, when 周's comes in. */
	@Test
	public void rankTappedWhileAnotherLoads() throws Exception {
		String stub = Stub.server().url();
		AtomicInteger weekServed = new AtomicInteger();
		// A proxy in front of the stub forwards each form to the same path. Forms containing
		// type=3 (the week ranking here) are held for 1.5 seconds first.
		HttpServer slow = Stub.serve(exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			if (form.contains("type=3")) {
				Thread.sleep(1500);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(stub + exchange.getRequestURI()).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes("UTF-8"));
			String reply = new String(conn.getInputStream().readAllBytes(), "UTF-8");
			// The counter rises only after the week reply has come back from the stub, so reaching
			// 1 means that reply is on its way to the screen.
			weekServed.addAndGet(form.contains("type=3") ? 1 : 0);
			return reply;
		});
		try {
			Activity from = Stub.launch(ShareFromActivity.class, new Intent());
			from.findViewById(R.id.rank).performClick();
			Activity rank = Stub.next(from);
			ListView list = (ListView) rank.findViewById(R.id.listView);
			loaded(rank);
			rank.findViewById(R.id.weekRank).performClick();
			// Tapped right after 周, while 周's request is still held, so 总 is served from its
			// cache.
			rank.findViewById(R.id.totalRank).performClick(); // from the cache while 周 loads
			Stub.idleUntil(() -> weekServed.get() == 1);
			// Gives the late week reply 100 ms to be handled; the list must still show the total
			// counts 400 … 90.
			Stub.idle(100);
			assertEquals("400 320 210 150 90", column(list, R.id.share_num));
			rank.findViewById(R.id.weekRank).performClick();
			// A second round: if the late week reply had been stored under 总, the cached total
			// list would now show week counts.
			rank.findViewById(R.id.totalRank).performClick(); // from the cache again
			loaded(rank);
			assertEquals("400 320 210 150 90", column(list, R.id.share_num));
		} finally {
			slow.stop(0);
			Stub.server();
		}
	}

	/** Search by keyword; install opens DownloadDialog; no match shows the empty view. */
	@Test
	public void searchApps() throws Exception {
		String server = Stub.server().url();
		Activity from = Stub.launch(ShareFromActivity.class, new Intent());
		from.findViewById(R.id.top_search).performClick();
		Activity search = Stub.next(from);
		EditText input = (EditText) search.findViewById(R.id.inputText);
		// The keyword has spaces on both sides and must still find 知乎.
		input.setText(" 知 ");
		search.findViewById(R.id.search).performClick();
		loaded(search);
		ListView list = (ListView) search.findViewById(R.id.listView);
		assertEquals("知乎", column(list, R.id.appName));
		list.getChildAt(0).findViewById(R.id.install_or_open).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Stub.texts joins the dialog's texts with " | ", so the title comes first as 下载知乎.
		assertTrue(Stub.texts(dialog.getWindow().getDecorView()).startsWith("下载知乎 | "));
		dialog.findViewById(R.id.btn_positive).performClick();
		// The dialog's positive button starts the same /download/<package>.apk view intent as the
		// catalogue's install button.
		assertEquals(server + "/download/com.zhihu.android.apk", shadowOf(search).getNextStartedActivity().getDataString());

		input.setText("没有这个应用");
		search.findViewById(R.id.search).performClick();
		// A keyword with no match ends with the empty view shown.
		Stub.idleUntil(() -> search.findViewById(R.id.load_image_no).isShown());
	}

	/** An app's details; install opens downURL, an installed app opens. */
	@Test
	public void appDetail() throws Exception {
		String server = Stub.server().url();
		// Registers com.zhihu.android as installed, with a MAIN/LAUNCHER activity, so the detail
		// screen offers 打开 and can start that component.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo zhihu = new PackageInfo();
		zhihu.packageName = "com.zhihu.android";
		pm.installPackage(zhihu);
		ComponentName launcher = new ComponentName(zhihu.packageName, "com.zhihu.android.Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);

		Activity from = Stub.launch(ShareFromActivity.class, new Intent());
		ListView list = (ListView) from.findViewById(R.id.xlistview);
		shows("UC浏览器 网易新闻 豆瓣 知乎 大众点评", list, R.id.appName);
		shadowOf(list).performItemClick(1);
		Activity detail = Stub.next(from);
		// The whole detail screen as Stub.texts joins it; the app is not installed, so the last
		// button reads 安装.
		assertEquals("UC浏览器 | UC浏览器 | 分享次数：400 | 分类：浏览器 | 版本：9.7.0 | 更新时间：2014-03-30 | 语言：中文 | 应用简介 | 手机浏览器 | 安装 | ",
				Stub.texts(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.downLoad).performClick();
		assertEquals(server + "/download/com.UCMobile.apk", shadowOf(detail).getNextStartedActivity().getDataString());

		// Position 4 (header at 0) is 知乎, the app installed above.
		shadowOf(list).performItemClick(4);
		detail = Stub.next(from);
		assertEquals("打开", ((TextView) detail.findViewById(R.id.downLoad)).getText().toString());
		detail.findViewById(R.id.downLoad).performClick();
		assertEquals(launcher, shadowOf(detail).getNextStartedActivity().getComponent());
	}

	/** SortActivity started with extra "style" returns the picked category's type and name; reopened, it uses the cache. */
	@Test
	public void categoryPicker() throws Exception {
		Activity main = main();
		// Style "1" asks for the source-side categories.
		Activity sort = Stub.launch(SortActivity.class, new Intent(main, SortActivity.class).putExtra("style", "1"));
		ListView list = (ListView) sort.findViewById(R.id.listView);
		loaded(sort);
		assertEquals("全部 资讯 社交 论坛 浏览器 生活", column(list, R.id.appName));
		// Position 4 in 全部 资讯 社交 论坛 浏览器 生活 is 浏览器. Result code 1 carries type "4" and that name
		// back to the caller.
		shadowOf(list).performItemClick(4);
		assertTrue(sort.isFinishing());
		assertEquals(1, shadowOf(sort).getResultCode());
		assertEquals("4", shadowOf(sort).getResultIntent().getStringExtra("type"));
		assertEquals("浏览器", shadowOf(sort).getResultIntent().getStringExtra("typeName"));
		Activity again = Stub.launch(SortActivity.class, new Intent(main, SortActivity.class).putExtra("style", "1"));
		// The second launch reads the cached categories.
		assertFalse(again.findViewById(R.id.loadView).isShown()); // no request, so nothing covers the rows
	}

	/** Drag and hide are kept in t_app; cancelling an authorisation reaches the server. */
	@Test
	public void manageApps() throws Exception {
		Stub.server();
		Activity main = main();
		// Settings → distribute_msg opens DistributeActivity. Loading it fills InterShareSDK's
		// share-app list with the two authorised apps that ManageActivity shows.
		main.findViewById(R.id.ll_setting).performClick();
		Stub.idleUntil(() -> MainActivity.currentFragment.getView() != null);
		MainActivity.currentFragment.getView().findViewById(R.id.distribute_msg).performClick();
		Stub.next(main); // DistributeActivity loads the authorised apps
		Stub.idleUntil(() -> InterShareSDK.getInstance().getShareApps().size() == 2);
		Activity manage = Stub.launch(ManageActivity.class, new Intent(main, ManageActivity.class));
		DragSortListView list = (DragSortListView) manage.findViewById(R.id.dragsortList);
		assertEquals("新浪微博 QQ空间", column(list, R.id.appName));

		// Initially appId 2 (新浪微博) has order 0 and appId 3 has order 1; both have isHide 1.
		assertEquals("2:0:1 3:1:1", tApp(manage)); // appId:order:isHide
		// Tapping hidden on 新浪微博 flips its isHide from 1 to 0. Moving row 0 to row 1 swaps the
		// orders, giving 2:1:0 3:0:1 in t_app.
		list.getChildAt(0).findViewById(R.id.hidden).performClick(); // 新浪微博
		list.moveItem(0, 1);
		assertEquals("2:1:0 3:0:1", tApp(manage));
		// A fresh ManageActivity reads the stored order back, so QQ空间 now comes first.
		manage = Stub.launch(ManageActivity.class, new Intent(main, ManageActivity.class));
		list = (DragSortListView) manage.findViewById(R.id.dragsortList);
		assertEquals("QQ空间 新浪微博", column(list, R.id.appName));

		// Tapping authorize on an authorised app cancels the authorisation; the toast confirms
		// that the server replied.
		list.getChildAt(0).findViewById(R.id.authorize).performClick(); // QQ空间
		Stub.idleUntil(() -> "取消授权成功".equals(ShadowToast.getTextOfLatestToast()));
		final ArrayList<String> authed = new ArrayList<String>();
		// Asks the server for the authorised list directly, so the check does not depend on what
		// the screen keeps.
		new ShareApi(manage).getAppAuthedList(new RequestListener() {
			@Override
			public void onComplete(String response) {
				authed.add(response);
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(InterException e) {
			}
		});
		Stub.idleUntil(() -> authed.size() == 1);
		// appId 3 (QQ空间) must be gone from the server's reply.
		assertFalse(authed.get(0), authed.get(0).contains("\"appId\":\"3\""));
		list.getChildAt(0).findViewById(R.id.authorize).performClick(); // now it asks for authorisation
		Intent oauth = shadowOf(manage).getNextStartedActivity();
		// Now unauthorised, the same button opens WebViewActivity for appId 3.
		assertEquals(WebViewActivity.class.getName(), oauth.getComponent().getClassName());
		assertEquals("3", oauth.getStringExtra("appId"));
	}

	/** t_app's rows as appId:order:isHide, by appId */
	private static String tApp(Context context) {
		// A TreeMap orders the rows by appId as strings, so the output does not depend on getApps'
		// order ("10" would sort before "2").
		TreeMap<String, String> rows = new TreeMap<String, String>();
		for (App row : new AppManager(context).getApps()) {
			rows.put(row.getAppId(), row.getAppId() + ":" + row.getOrder() + ":" + row.getIsHide());
		}
		return String.join(" ", rows.values());
	}

	/** InitActivity → device login → MainActivity */
	private static Activity main() throws Exception {
		Stub.server();
		// Launches as the launcher would and waits until InitActivity has finished logging the
		// device in and started the next screen.
		final Activity init = Stub.launch(InitActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Stub.idleUntil(init::isFinishing);
		return Stub.next(init);
	}

	/** MainActivity's tab, then its top icon: the catalogue screen it opens. */
	private static Activity catalogue(int tab) throws Exception {
		Activity main = main();
		main.findViewById(tab).performClick();
		// MainActivity.currentFragment is static and set by the tab switch; its view exists only
		// after the fragment is laid out.
		Stub.idleUntil(() -> MainActivity.currentFragment.getView() != null);
		MainActivity.currentFragment.getView().findViewById(R.id.top_right).performClick();
		return Stub.next(main);
	}

	/** Runs the looper until the screen's loadView has closed. */
	private static void loaded(Activity activity) {
		final View loadView = activity.findViewById(R.id.loadView);
		Stub.idleUntil(() -> loadView.getVisibility() == View.GONE);
		// After loadView hides, the list still needs looper time to lay out its rows before column
		// can read them.
		Stub.idle(20); // the list lays out its rows
	}

	/** Runs the looper until the list's rows show these texts in the view with this id. */
	private static void shows(String expected, ListView list, int id) {
		try {
			// If the wait gives up with an AssertionError, assertEquals fails instead with the
			// expected and actual columns in its message.
			Stub.idleUntil(() -> expected.equals(column(list, id)));
		} catch (AssertionError e) {
			assertEquals(expected, column(list, id));
		}
	}

	/** The texts of the view with this id in the list's shown rows, space-separated. */
	private static String column(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// Only the children that are laid out are read, so rows scrolled out of view are not
		// included. Children without a TextView of this id, such as the header, add nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			if (view instanceof TextView) {
				sb.append(' ').append(((TextView) view).getText());
			}
		}
		// Each text is prefixed with a space and trim removes the first one; a list with no
		// matching rows gives "".
		return sb.toString().trim();
	}

	/** the category popup's list */
	private static ListView categoryList() {
		// Same lookup as in sourceApps and targetApps: the list inside the latest popup window.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_category);
	}
}
