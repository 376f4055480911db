/*
 * Drives the settings tab end to end under Robolectric, covering feedback, version history and
 * update checks, the info pages and the auto-update switch. Each test reaches the tab through
 * settingsTab or launches a page directly, taps views and waits with Stub.idleUntil for the
 * asynchronous replies. It then checks toasts, dialogs, list rows and started intents. Version
 * tests that need other replies point HttpAsyncTask.SERVER_PROPERTY at their own server; in
 * finally they stop it and call Stub.server() again, the call every test makes before its first
 * request. Texts are compared as Stub.texts renders them, with the visible strings joined by " |
 * ".
 */
package com.inter.sharesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback, versions, the info pages and the auto-update setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Test
	public void feedbackNeedsContentAndReachesServer() throws Exception {
		Activity main = settingsTab();
		main.findViewById(R.id.feedback_lab).performClick();
		Activity feedback = Stub.next(main);
		feedback.findViewById(R.id.top_right).performClick();
		// Tapping send with an empty content field must only show the fill-in toast and leave the
		// feedback screen open.
		assertEquals("请先填写完整的意见", ShadowToast.getTextOfLatestToast());

		// The nanosecond suffix makes the text unique to this run, so the contains check on the
		// server's feedbacks cannot match an entry from an earlier run.
		String content = "分享后记录不见了 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.et_content)).setText(content);
		feedback.findViewById(R.id.top_right).performClick();
		// Submitting finishes the feedback screen, so waiting for that means the reply has arrived
		// before the toast and the server are checked.
		Stub.idleUntil(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Stub.server().feedbacks().contains(content));
	}

	@Test
	public void versionsNewestFirstAndCheckForUpdate() throws Exception {
		Activity main = settingsTab();
		// 单独一个服务器：在它上面发布的新版本不影响别的测试
		StubServer own = StubServer.start(0);
		// HttpAsyncTask takes its server from this property, so every request below goes to own.
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, own.url());
		try {
			Activity versions = versions(main, 1);
			// The count is taken before the tap so that the wait ends only on a toast shown by
			// this check, not on one left over from earlier steps.
			int toasts = ShadowToast.shownToastCount();
			versions.findViewById(R.id.top_right).performClick();
			Stub.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("已是最新版本 | ", Stub.texts(ShadowToast.getLatestToast().getView()));

			// Publishing version 2 makes the installed 1.0 out of date, so the list reopened below
			// must show two rows.
			own.addVersion(2, "2.0");
			versions = versions(main, 2);
			ListView list = (ListView) versions.findViewById(R.id.listview);
			// Rows come newest first: 2.0 on top without the current-version mark, 1.0 below it
			// with the mark.
			assertFalse(Stub.texts(list.getChildAt(0)).contains("当前版本"));
			assertTrue(Stub.texts(list.getChildAt(0)).startsWith("转来转去2.0 | "));
			assertTrue(Stub.texts(list.getChildAt(1)).startsWith("转来转去1.0 | 当前版本 | "));
			assertFalse(Stub.texts(list.getChildAt(1)).contains("首个版本"));
			// Clicking a row expands it: its change note is absent before the click and appended
			// at the end of the row after it.
			list.performItemClick(list.getChildAt(1), 1, 1);
			assertTrue(Stub.texts(list.getChildAt(1)).endsWith("首个版本 | "));

			versions.findViewById(R.id.top_right).performClick();
			// With a newer version published, the check answers with a dialog whose text names
			// 2.0.
			Stub.idleUntil(() -> Stub.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检测到新版本2.0可以更新，是否下载？"));
			Dialog update = ShadowDialog.getLatestDialog();
			// The positive button opens the APK with ACTION_VIEW; the expected URL is own.url()
			// plus the download path for version 2.0.
			update.findViewById(R.id.btn_positive).performClick();
			Intent view = shadowOf(versions).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(own.url() + "/download/InterShareSDK_2.0.apk", view.getDataString());
		} finally {
			own.stop();
			Stub.server();
		}
	}

	@Test
	public void versionCheckTappedWhileTheListLoadsGetsBothReplies() throws Exception {
		Activity main = settingsTab();
		// The semaphore starts with no permits, so the list handler blocks until release is called
		// after the tap.
		Semaphore tapped = new Semaphore(0);
		HttpServer server = Stub.serve(exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("getVersionHistory")) {
				tapped.acquireUninterruptibly(); // 列表的回复等版本检测点下后才来
				return "{\"errcode\":1,\"list\":[{\"versionId\":1,\"version\":\"1.0\"}]}";
			}
			// Every other path, the version check among them, answers with versionId 1 and version
			// 1.0, matching the installed version, so the check must end in the up-to-date toast.
			return "{\"errcode\":1,\"versionId\":1,\"version\":\"1.0\",\"modifyInfo\":\"\",\"downloadUrl\":\"\"}";
		});
		try {
			main.findViewById(R.id.rl_auto_update).performClick();
			Activity versions = Stub.next(main);
			int toasts = ShadowToast.shownToastCount();
			versions.findViewById(R.id.top_right).performClick();
			// Releasing only after the tap makes the check's reply arrive while the list is still
			// loading; the wait below needs both the single list row and a new toast.
			tapped.release();
			ListView list = (ListView) versions.findViewById(R.id.listview);
			Stub.idleUntil(() -> list.getChildCount() == 1 && ShadowToast.shownToastCount() > toasts);
			assertEquals("已是最新版本 | ", Stub.texts(ShadowToast.getLatestToast().getView()));
		} finally {
			server.stop(0);
			Stub.server();
		}
	}

	@Test
	public void versionErrorRepliesEndTheLoading() throws Exception {
		Activity main = settingsTab();
		// A one-element array lets the handler lambda read a reply that the test swaps later on.
		String[] reply = { "{\"errcode\":-1}" };
		HttpServer server = Stub.serve(exchange -> reply[0]);
		try {
			main.findViewById(R.id.rl_auto_update).performClick();
			Activity versions = Stub.next(main);
			Stub.idleUntil(() -> versions.findViewById(R.id.load_image_no).isShown()); // 无数据页，不再是加载中
			versions.findViewById(R.id.top_right).performClick();
			// The latest dialog after the tap is the checking dialog; an errcode of -1 must close
			// it and show the network-error toast.
			Dialog checking = ShadowDialog.getLatestDialog();
			Stub.idleUntil(() -> !checking.isShowing());
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());

			// Even a reply carrying full version fields counts as a failure while errcode is -1,
			// and the dialog must close again.
			reply[0] = "{\"errcode\":-1,\"versionId\":1,\"version\":\"1.0\",\"modifyInfo\":\"\",\"downloadUrl\":\"\"}";
			versions.findViewById(R.id.top_right).performClick();
			Stub.idleUntil(() -> !checking.isShowing());
		} finally {
			server.stop(0);
			Stub.server();
		}
	}

	@Test
	public void infoPagesShowTitleAndTextAndJoinLinksToWebsite() {
		// Each page is launched on its own and checked only by the start of its joined texts.
		assertTrue(texts(ScoreActivity.class).startsWith("给应用互通评分 | 发送 | 喜欢转来转去吗？"));
		assertTrue(texts(JoinupActivity.class).startsWith("接入全能中转 | 全能中转为开发者"));
		assertTrue(texts(AboutActivity.class).startsWith("关于 | 转来转去 | 版本：1.0 | 转来转去是"));
		Activity join = Stub.launch(JoinActivity.class, new Intent());
		assertTrue(Stub.texts(join.getWindow().getDecorView()).startsWith("接入转来转去 | 接入转来转去 | \u3000\u3000第三方应用"));
		join.findViewById(R.id.app_site).performClick();
		Intent site = shadowOf(join).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The site link must open the website string resource with ACTION_VIEW.
		assertEquals(join.getString(R.string.share_main_website), site.getDataString());
	}

	@Test
	public void autoUpdateTogglesAndIsKept() {
		Activity setting = Stub.launch(AutoUpdateSettingActivity.class, new Intent());
		setting.findViewById(R.id.siv_update).performClick();
		assertEquals("自动更新已关闭", ((TextView) setting.findViewById(R.id.tv_desc)).getText().toString());
		// The getBoolean default is the opposite of the expected value, so the assert only holds
		// if the toggle really wrote false under the auto_update key.
		assertFalse(setting.getSharedPreferences("auto_update", 0).getBoolean("auto_update", true));

		setting = Stub.launch(AutoUpdateSettingActivity.class, new Intent()); // 再次打开读回设置
		assertEquals("自动更新已关闭", ((TextView) setting.findViewById(R.id.tv_desc)).getText().toString());
		setting.findViewById(R.id.siv_update).performClick();
		assertEquals("自动更新已开启", ((TextView) setting.findViewById(R.id.tv_desc)).getText().toString());
		// The same default trick: this passes only if true was written back.
		assertTrue(setting.getSharedPreferences("auto_update", 0).getBoolean("auto_update", false));
	}

	/** 从启动页进主界面，切到第四个 tab（设置） */
	private static Activity settingsTab() throws Exception {
		Stub.server();
		// Started with the launcher intent, InitActivity finishes itself, and the next activity it
		// started is the main screen.
		Activity init = Stub.launch(InitActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Stub.idleUntil(init::isFinishing);
		Activity main = Stub.next(init);
		main.findViewById(R.id.ll_setting).performClick();
		// Running the main looper lets the tab switch finish before callers look up the settings
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** 设置页的“检查更新”行打开历史版本，等列表有 count 行 */
	private static Activity versions(Activity main, int count) throws Exception {
		main.findViewById(R.id.rl_auto_update).performClick();
		Activity versions = Stub.next(main);
		ListView list = (ListView) versions.findViewById(R.id.listview);
		// Waits for exactly count rows, so a caller expecting 2 waits for the reload that includes
		// a newly published version.
		Stub.idleUntil(() -> list.getChildCount() == count);
		return versions;
	}

	private static String texts(Class<? extends Activity> page) {
		// Launches a fresh instance on each call and returns its window's joined texts.
		return Stub.texts(Stub.launch(page, new Intent()).getWindow().getDecorView());
	}
}
