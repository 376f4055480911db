/*
 * Robolectric tests of the app's start and main screen, always against the stub server, which
 * @Before sets up before each test. start follows InitActivity to whatever it opens: login leads
 * to MainActivity, and share intents from other apps lead to the share screens. send creates
 * records by posting the same form DistributeActivity sends straight to the stub's sendMessage
 * endpoint. The tests then pull down or tap 查看更多 and read MainActivity's static adapter and
 * currentFragment. Network failure is simulated by pointing HttpAsyncTask.SERVER_PROPERTY at a
 * loopback port with nothing listening; where later steps need the server, the saved value is put
 * back.
 */
package com.inter.sharesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.util.FileUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen, from InitActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void server() {
		// Runs before each test.
		Stub.server();
	}

	/** InitActivity started with this intent; what it opened, or null */
	private static Activity start(Intent intent) throws Exception {
		InitActivity init = Stub.launch(InitActivity.class, intent);
		// Waits until InitActivity finishes, then peeks at whether it started anything. That way a
		// failed start (as in the first test) returns null instead of failing inside Stub.next.
		Stub.idleUntil(init::isFinishing);
		return shadowOf(init).peekNextStartedActivity() == null ? null : Stub.next(init);
	}

	/** the launcher's start, up to the first record list of the main screen */
	private static MainActivity main() throws Exception {
		return loaded((MainActivity) start(new Intent(Intent.ACTION_MAIN)));
	}

	/** the main screen once its first record list is in (its version check came in before it) */
	private static MainActivity loaded(MainActivity main) {
		// view_loading hides once the first record list has come in; the extra 10 ms lets the list
		// lay out.
		Stub.idleUntil(() -> main.findViewById(R.id.view_loading).getVisibility() != View.VISIBLE);
		Stub.idle(10);
		return main;
	}

	/** a record made as DistributeActivity's sendMessage makes it, for the account in prefs */
	private static void send(Context context, String fromAppId, String toAppIds, String msg) throws Exception {
		// fromAppCode is sent empty. accountId and userCode come from the login stored in prefs,
		// so the record belongs to the logged-in device.
		String form = "msg=" + enc(msg) + "&comment=" + enc("评论") + "&fromAppId=" + fromAppId + "&fromAppCode=&toAppIds="
				+ enc(toAppIds) + "&accountId=" + FileUtil.getAccountId(context) + "&userCode=" + enc(FileUtil.getUserCode(context));
		HttpURLConnection conn = (HttpURLConnection) new URL(Stub.server().url() + "/api/message/sendMessage").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		// errcode 1 means the stub accepted the record.
		assertEquals(1, new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getInt("errcode"));
	}

	/** a picture, a file and a link record; the lists show the link first */
	private static void sendThree(Context context, String fromAppId, String toAppIds) throws Exception {
		// The records are sent as picture, file, then link; the lists show the newest first, so
		// the link leads.
		send(context, fromAppId, toAppIds, "{\"title\":\"图\",\"img\":\"" + Stub.server().url() + "/p/1.png\"}");
		send(context, fromAppId, toAppIds, "{\"title\":\"文件\",\"myFileName\":\"a.txt\"}");
		send(context, fromAppId, toAppIds, "{\"title\":\"链接\",\"sourceUrl\":\"http://a.example/x\"}");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** a pull down the list, from away from the footer (which takes a touch that starts on it) */
	private static void pullDown(View list) {
		// Touch down at y 100, move to y 380, then lift: a 280-pixel drag downward that triggers
		// the list's refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 380, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 380, 0));
	}

	private static String opened(Activity from) {
		// getShortClassName gives ".activity.ShareFromActivity" for classes in this package;
		// removing ".activity." leaves "ShareFromActivity".
		return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().replace(".activity.", "");
	}

	private static String title(int position) {
		// MainActivity.adapter is static, so it reflects whichever MainActivity instance filled it
		// last.
		return MainActivity.adapter.getItem(position).getTitle();
	}

	@Test
	public void startLogsInOnceAndNeedsTheServerOnlyTheFirstTime() throws Exception {
		// The working server URL is saved so it can be restored twice below.
		String up = System.getProperty(HttpAsyncTask.SERVER_PROPERTY);
		String down = "http://127.0.0.1:1"; // nothing listens there
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, down);
		// With no server the first start cannot log in: nothing is opened and a toast asks the
		// user to check the network.
		assertNull(start(new Intent(Intent.ACTION_MAIN)));
		assertEquals("初始化失败，请检查网络连接是否正常", ShadowToast.getTextOfLatestToast());

		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, up);
		MainActivity main = main();
		SharedPreferences prefs = main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		// A successful login leaves a positive accountId and a non-empty userCode in the
		// loginStatus prefs.
		assertTrue(prefs.getLong("accountId", 0) > 0);
		assertFalse(prefs.getString("userCode", "").isEmpty());
		assertTrue(main.findViewById(R.id.bottomTabBar).isShown());
		assertTrue(Stub.texts(main.findViewById(R.id.topbar)).startsWith("记录·收藏"));

		// the second start does not log in again: it gets on without the server
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, down);
		// With the login stored, the second start reaches MainActivity even with the server down.
		assertTrue(start(new Intent(Intent.ACTION_MAIN)) instanceof MainActivity);
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, up);
	}

	@Test
	public void sharesFromOtherAppsOpenTheShareScreens() throws Exception {
		Activity text = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "看看 http://a.example/x"));
		// The URL is taken out of the shared text, leaving the leading 看看 behind, and passed on as
		// the msg bundle's sourceUrl.
		assertEquals("http://a.example/x", text.getIntent().getBundleExtra("msg").getString("sourceUrl"));
		assertTrue(Stub.texts(text.findViewById(R.id.out_container)).contains("分享网址"));

		Bundle msg = new Bundle();
		msg.putString("title", "标题");
		msg.putString("content", "内容");
		msg.putString("sourceUrl", "http://b.example/y");
		msg.putString("appId", "2");
		msg.putString("appCode", "code2");
		// An intent with no action but a msg bundle shows that bundle's title and content.
		Activity bundle = start(new Intent().putExtra("msg", msg));
		assertEquals("标题 |     内容 | ", Stub.texts(bundle.findViewById(R.id.out_container)));

		File file = new File(Environment.getExternalStorageDirectory(), "a.txt");
		// A real file in external storage, opened with ACTION_VIEW, routes to
		// DistributeFileActivity, which shows the file name.
		Files.write(file.toPath(), "文件".getBytes("UTF-8"));
		Activity view = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
		assertTrue(view instanceof DistributeFileActivity);
		assertTrue(Stub.texts(view.findViewById(R.id.out_container)).contains("a.txt"));
	}

	@Test
	public void sendWithoutTextOpensTheShareScreen() throws Exception {
		// ACTION_SEND with no EXTRA_TEXT still opens DistributeActivity, showing the empty 分享网址
		// field.
		Activity share = start(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		assertTrue(share instanceof DistributeActivity);
		assertTrue(Stub.texts(share.findViewById(R.id.out_container)).contains("分享网址"));
	}

	@Test
	public void collectionTabPagesDeletesAndOpensTheAccountsRecords() throws Exception {
		MainActivity main = main();
		// 19 pictures plus sendThree give 22 records, so the first page of 20 leaves 2 for 查看更多.
		for (int i = 1; i <= 19; i++) {
			send(main, "1", "1", "{\"title\":\"图" + i + "\",\"img\":\"" + Stub.server().url() + "/p/" + i + ".png\"}");
		}
		sendThree(main, "1", "1");
		ListView list = (ListView) main.findViewById(R.id.listview);
		pullDown(list);
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 20);
		assertEquals("链接", title(0));
		list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 22);
		// After 查看更多 the oldest record, 图1, sits last at index 21.
		assertEquals("图1", title(21));
		send(main, "1", "1", "{\"title\":\"新\"}");
		pullDown(list);
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 23);
		// A pull-down refresh puts the new record at the top, giving 23.
		assertEquals("新", title(0));

		String[] screens = { "WebViewNormalActivity", "DownLoadActivity", "ImageDetailActivity" };
		for (int i = 0; i < 3; i++) {
			// Adapter items 1 to 3 are 链接, 文件 and 图 (新 is item 0). A link opens the web view, a
			// file the download screen, and a picture the image viewer.
			list.performItemClick(null, 1 + i + list.getHeaderViewsCount(), 0);
			assertEquals(screens[i], opened(main));
		}

		View edit = main.findViewById(R.id.top_right);
		edit.performClick(); // 编辑
		// Pressing 删除 with nothing selected only shows a toast.
		edit.performClick(); // 删除
		assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast());
		// With one header row, list positions 1 and 3 are adapter items 0 (新) and 2 (文件).
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 3, 0);
		edit.performClick();
		// After deleting 2 of 23 records, the list reloads its first page of 20 from the server:
		// 链接 first, then 图, since 文件 is gone.
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 20); // reloaded from the server
		assertEquals("链接", title(0));
		assertEquals("图", title(1));
		assertEquals("编辑", ((TextView) edit).getText().toString());
		list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多 works again
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 21);
		// Paging still works after the delete: the 21st record, 图1, arrives at index 20.
		assertEquals("图1", title(20));

		// An expired userCode makes the next request fail its login check. MainActivity finishes,
		// LoginActivity opens and the stored accountId is cleared.
		main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).edit().putString("userCode", "expired").commit();
		pullDown(list);
		Stub.idleUntil(main::isFinishing);
		assertEquals("LoginActivity", opened(main));
		assertFalse(main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).contains("accountId"));
	}

	@Test
	public void moreTappedAgainWhileItLoadsAddsTheOlderRecordsOnce() throws Exception {
		MainActivity main = main();
		for (int i = 1; i <= 21; i++) {
			send(main, "1", "1", "{\"title\":\"图" + i + "\"}");
		}
		ListView list = (ListView) main.findViewById(R.id.listview);
		pullDown(list);
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 20);
		View more = list.findViewById(R.id.xlistview_footer_content);
		// Two taps before the reply arrives; the record after the first page must be added once,
		// not twice.
		more.performClick(); // 查看更多
		more.performClick(); // again before the older record is in
		Stub.idleUntil(() -> MainActivity.adapter.getCount() >= 21);
		// 500 ms gives any second request time to answer; the count must stay at 21.
		Stub.idle(500); // a second request's reply would be in by now
		assertEquals(21, MainActivity.adapter.getCount());
	}

	@Test
	public void deletingEveryRecordLeavesTheEmptyView() throws Exception {
		MainActivity main = main();
		sendThree(main, "1", "1");
		ListView list = (ListView) main.findViewById(R.id.listview);
		pullDown(list);
		Stub.idleUntil(() -> MainActivity.adapter.getCount() == 3);
		View edit = main.findViewById(R.id.top_right);
		edit.performClick(); // 编辑
		// Positions 1 to 3 (after the header) select all three records.
		for (int i = 1; i <= 3; i++) {
			list.performItemClick(null, i, 0);
		}
		edit.performClick(); // 删除
		// Deleting every record leaves an empty adapter and the empty view, and the button label
		// returns to 编辑.
		Stub.idleUntil(() -> main.findViewById(R.id.load_image_no).isShown());
		assertEquals(0, MainActivity.adapter.getCount());
		assertEquals("编辑", ((TextView) edit).getText().toString());
	}

	/** tab (转来 or 转去) lists only the records its type picks; top right and taps open their screens */
	private static void recordTab(int tab, String fromAppId, String toAppIds, String topRight) throws Exception {
		MainActivity main = main();
		sendThree(main, fromAppId, toAppIds);
		// A record from app 1 to app 1 that neither tab lists, so the tab count must stay at three
		// records.
		send(main, "1", "1", "{\"title\":\"收藏\"}");
		main.findViewById(tab).performClick();
		Stub.idle(10);
		ListView list = (ListView) MainActivity.currentFragment.getView().findViewById(R.id.listview);
		// Three records plus two rows that are not records; the first record row (child 1) is the
		// link, the newest.
		Stub.idleUntil(() -> list.getCount() == 3 + 2);
		// Stub.texts joins texts with " | ", which is removed to compare the bare title.
		assertEquals("链接", Stub.texts(list.getChildAt(1).findViewById(R.id.titleText)).replace(" | ", ""));

		MainActivity.currentFragment.getView().findViewById(R.id.top_right).performClick();
		assertEquals(topRight, opened(main));
		// On these tabs a link opens ShareFromWebViewActivity and a plain record opens
		// CollectionDetailActivity, unlike the collection tab.
		String[] screens = { "ShareFromWebViewActivity", "DownLoadActivity", "CollectionDetailActivity" };
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
			assertEquals(screens[i], opened(main));
		}
	}

	/** tab (转来 or 转去) with 21 records: after a load-more that failed, the next one brings the page it missed */
	private static void loadMoreAfterAFailure(int tab, String fromAppId, String toAppIds) throws Exception {
		MainActivity main = main();
		for (int i = 1; i <= 21; i++) {
			send(main, fromAppId, toAppIds, "{\"title\":\"记录" + i + "\"}");
		}
		main.findViewById(tab).performClick();
		Stub.idle(10);
		ListView list = (ListView) MainActivity.currentFragment.getView().findViewById(R.id.listview);
		// 21 records show as the first page of 20 plus the two rows that are not records.
		Stub.idleUntil(() -> list.getCount() == 20 + 2);
		String up = System.getProperty(HttpAsyncTask.SERVER_PROPERTY);
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
		try {
			list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
			// With no server, 查看更多 fails with the 网路有问题 toast.
			Stub.idleUntil(() -> "网路有问题".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty(HttpAsyncTask.SERVER_PROPERTY, up);
		}
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The retry brings the 21st record, so the failed attempt did not move the page on.
		Stub.idleUntil(() -> list.getCount() == 21 + 2);
	}

	@Test
	public void fromTabListsTheRecordsSharedInFromOtherApps() throws Exception {
		// Records from app 2 to app 1.
		recordTab(R.id.ll_from, "2", "1", "ShareFromActivity");
	}

	@Test
	public void fromTabLoadMoreAfterAFailedOneBringsThePageItMissed() throws Exception {
		loadMoreAfterAFailure(R.id.ll_from, "2", "1");
	}

	@Test
	public void toTabListsTheRecordsSentToOtherApps() throws Exception {
		// The target list is sent as "2, 3", with a space after the comma.
		recordTab(R.id.ll_destination, "1", "2, 3", "ShareToActivity");
	}

	@Test
	public void toTabLoadMoreAfterAFailedOneBringsThePageItMissed() throws Exception {
		loadMoreAfterAFailure(R.id.ll_destination, "1", "2, 3");
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutLogsInTheDeviceAgain() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.ll_setting).performClick();
		Stub.idle(10);
		View setting = MainActivity.currentFragment.getView();
		// rows and screens pair by index: each settings row opens the screen named there plus
		// "Activity".
		int[] rows = { R.id.distribute_msg, R.id.reg_lab, R.id.feedback_lab, R.id.score_lab, R.id.joinup_lab, R.id.about_lab,
				R.id.rl_auto_update };
		String[] screens = { "Distribute", "Login", "FeedBack", "Score", "Join", "About", "HistoryVersion" };
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			assertEquals(screens[i] + "Activity", opened(main));
		}

		// as LoginActivity leaves it
		SharedPreferences prefs = main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("hasLogin", true).commit();
		// A fresh MainActivity reads hasLogin; a logged-in user has no reg_lab row.
		MainActivity in = Stub.launch(MainActivity.class, new Intent());
		in.findViewById(R.id.ll_setting).performClick();
		Stub.idle(10);
		setting = MainActivity.currentFragment.getView();
		assertFalse(setting.findViewById(R.id.reg_lab).isShown());
		setting.findViewById(R.id.btn_logout).performClick();
		// Logout works through the server, so the test waits for the restart to be requested.
		// Afterwards hasLogin is false and logout is true in prefs.
		Stub.idleUntil(() -> shadowOf(in).peekNextStartedActivity() != null);
		assertEquals("MainActivity", opened(in));
		assertFalse(prefs.getBoolean("hasLogin", true));
		assertTrue(prefs.getBoolean("logout", false));
	}

	@Test
	public void logoutWithoutTheServerClosesItsDialog() throws Exception {
		MainActivity main = main();
		main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).edit().putBoolean("hasLogin", true).commit();
		main.findViewById(R.id.ll_setting).performClick();
		Stub.idle(10);
		// With no server the logout dialog still closes and hasLogin stays true.
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
		MainActivity.currentFragment.getView().findViewById(R.id.btn_logout).performClick();
		Dialog logout = ShadowDialog.getLatestDialog();
		Stub.idleUntil(() -> !logout.isShowing());
		assertTrue(main.getSharedPreferences("loginStatus", Context.MODE_PRIVATE).getBoolean("hasLogin", false));
	}

	@Test
	public void tabsAfterTheMainScreenIsRecreatedShowOneFragmentEach() throws Exception {
		main();
		// A separately built MainActivity is used so it can be recreated through its controller.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		screen.get().findViewById(R.id.ll_setting).performClick();
		Stub.idle(10);
		screen.recreate(); // e.g. the device turned
		screen.get().findViewById(R.id.ll_setting).performClick();
		Stub.idle(10);
		ViewGroup container = (ViewGroup) screen.get().findViewById(R.id.container);
		// After recreation, the settings tab must reuse its fragment rather than add another next
		// to the restored one.
		assertEquals(2, container.getChildCount()); // 收藏 and 设置, not a second 设置
		assertEquals(View.GONE, container.getChildAt(0).getVisibility());
		assertTrue(container.getChildAt(1).isShown());
	}

	@Test
	public void updatePromptShowsForANewerVersionUntilCancelled() throws Exception {
		// The stub now advertises version 2 named "2.0".
		Stub.server().addVersion(2, "2.0");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		main();
		// At versionCode 2 the app is up to date, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
		MainActivity main = Stub.launch(MainActivity.class, new Intent());
		Stub.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本2.0可以更新，是否下载？", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
		dialog.findViewById(R.id.btn_positive).performClick(); // 下载
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download is a view intent on a URL ending with the advertised version's apk name.
		assertTrue(download.getDataString().endsWith("/InterShareSDK_2.0.apk"));

		main = Stub.launch(MainActivity.class, new Intent());
		Stub.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
		Dialog again = ShadowDialog.getLatestDialog();
		// 取消 closes the dialog and stores canShow false in the showUpdate prefs.
		again.findViewById(R.id.btn_negative).performClick(); // 取消
		assertFalse(again.isShowing());
		assertFalse(main.getSharedPreferences("showUpdate", Context.MODE_PRIVATE).getBoolean("canShow", true));
		loaded(Stub.launch(MainActivity.class, new Intent()));
		// After 取消 no new dialog appears, so the latest dialog is still the one just cancelled.
		assertSame(again, ShadowDialog.getLatestDialog());
	}
}
