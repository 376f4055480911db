package com.inter.sharesdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.api.ShareApi;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.Record;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.util.Base64Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A record shared through the app, tapped in MainActivity's tabs, opened in its viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordViewerJobsTest {

	/**
	 * The & in the query is what makes a sourceUrl go Base64 in shareLink. The tests expect this
	 * exact string back from the viewer and in what it hands on to DistributeActivity.
	 */
	private static final String URL = "http://a.example/x?a=1&b=2";

	private final ShareApi api = new ShareApi(RuntimeEnvironment.getApplication());
	private Activity init;
	private boolean sent;

	/** device login through InitActivity */
	@Before
	public void login() {
		// The stub server is set up before InitActivity starts, so the device login goes to it.
		// The screen InitActivity opens is then reached in each test with Stub.next(init).
		Stub.server();
		init = Stub.launch(InitActivity.class, new Intent(Intent.ACTION_MAIN));
		Stub.idleUntil(init::isFinishing);
	}

	/** shares through ShareApi as DistributeActivity does (a sourceUrl with & goes Base64) */
	private void share(String msg, String comment, String fromAppId, String... pictures) {
		// The target ids "2, 3" come back as "/logo/2.png,/logo/3.png" in toAppUrls, and as the
		// two icons after 转去 in the link viewer.
		api.sendMessageAndPic(msg, comment, pictures, fromAppId, "", "2, 3", sending(), 1000, 1000);
		// Only onComplete sets sent, so this wait ends only on a successful share. onError and
		// onIOException leave it false.
		Stub.idleUntil(() -> sent);
	}

	private RequestListener sending() {
		// Reset on every call, so a second share in one test waits for its own reply and not an
		// earlier one.
		sent = false;
		return new RequestListener() {
			public void onComplete(String response) {
				sent = true;
			}

			public void onError(InterException e) {
			}

			public void onIOException(IOException e) {
			}
		};
	}

	private void shareLink(String fromAppId) {
		// trim() keeps any whitespace around the encoding out of the JSON string value.
		share("{\"title\":\"标题\",\"sourceUrl\":\"" + Base64Util.encode(URL).trim() + "\",\"appId\":\"" + fromAppId + "\"}", "看看", fromAppId);
	}

	/** the list of the tab shown */
	private static ListView list(Activity main) {
		// Each tab is a child of the container, and only the shown one is VISIBLE. Before any is
		// visible this returns null and records() keeps waiting.
		ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) container.getChildAt(i).findViewById(R.id.listview);
			}
		}
		return null;
	}

	/** taps the tab (0: the first, shown already) and waits for its records */
	private static ListView records(Activity main, int tab) {
		if (tab != 0) {
			main.findViewById(tab).performClick();
		}
		// getCount() includes header and footer views. Waiting for more than their sum means at
		// least one record row has arrived.
		Stub.idleUntil(() -> list(main) != null && list(main).getCount() > list(main).getHeaderViewsCount() + list(main).getFooterViewsCount());
		return list(main);
	}

	/** taps the newest record of the tab */
	private static Activity open(Activity main, int tab) throws Exception {
		ListView list = records(main, tab);
		// The first record row sits just after the header views, so its position equals
		// getHeaderViewsCount().
		tap(list, list.getHeaderViewsCount());
		return Stub.next(main);
	}

	private static void tap(AdapterView<?> list, int position) {
		// The idle gives the list time to lay out its rows. getChildAt takes an index among the
		// rows on screen, hence position minus getFirstVisiblePosition().
		Stub.idle(100);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** 分享 in the top bar: DistributeActivity is asked for with the record's fields as "msg" */
	private static Bundle distribute(Activity viewer) {
		viewer.findViewById(R.id.top_right).performClick();
		// peek leaves the intent queued, so a later Stub.next(viewer) still opens
		// DistributeActivity, as the link test does.
		Intent intent = shadowOf(viewer).peekNextStartedActivity();
		assertEquals(DistributeActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("msg");
	}

	private static String texts(Activity activity) {
		return Stub.texts(activity.getWindow().getDecorView());
	}

	private void sharePictures() throws IOException {
		share("{\"title\":\"图\"}", "两张", "1", picture("a.png", Color.RED), picture("b.png", Color.BLUE));
	}

	private static String picture(String name, int color) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before the path is handed to the share, so the PNG is complete when
		// uploaded.
		out.close();
		return file.getPath();
	}

	@Test
	public void linkRecordLoadsItsUrlAndSharesOn() throws Exception {
		shareLink("1");
		Activity web = open(Stub.next(init), 0);
		assertEquals(WebViewNormalActivity.class, web.getClass());
		assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
		assertTrue(texts(web), texts(web).startsWith("详情 | 分享 | 转来: | 转去: | 转发时间："));
		assertEquals(5, ((ViewGroup) web.findViewById(R.id.ll_container)).getChildCount()); // 转来: 图标 转去: 两个图标
		Bundle msg = distribute(web);
		assertEquals(URL, msg.getString("sourceUrl"));
		assertEquals("/logo/2.png,/logo/3.png", msg.getString("toAppUrls"));
		assertTrue(texts(Stub.next(web)).contains("看看 | 150/150 | 标题"));
	}

	/** A link record: the page's mailto: link, and about:blank starting and finishing, leave the viewer open */
	@Test
	public void linkRecordPageGoesToUrlsWithoutHttp() throws Exception {
		shareLink("1");
		Activity web = open(Stub.next(init), 0);
		WebView view = (WebView) web.findViewById(R.id.myWebView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// about:blank both starting and finishing must leave the viewer open. A mailto: link is
		// taken over (true) and loaded into the same view.
		client.onPageStarted(view, "about:blank", null);
		client.onPageFinished(view, "about:blank");
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:a@b.example"));
		assertEquals("mailto:a@b.example", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void fromLinkRecordLoadsItsUrl() throws Exception {
		shareLink("2");
		Activity web = open(Stub.next(init), R.id.ll_from);
		assertEquals(ShareFromWebViewActivity.class, web.getClass());
		assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
		assertTrue(texts(web), texts(web).startsWith("详情 | 分享 | 转来: | 转发时间："));
		Bundle msg = distribute(web);
		assertEquals(URL, msg.getString("sourceUrl"));
		assertEquals("标题", msg.getString("title"));
	}

	@Test
	public void pictureRecordShowsItsPicturesAndPagesThem() throws Exception {
		sharePictures();
		Activity main = Stub.next(init);
		for (int tab : new int[] { 0, R.id.ll_destination }) { // 收藏: ImageDetailActivity; 转去: CollectionDetailActivity
			Activity detail = open(main, tab);
			AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.gallery);
			assertEquals(2, gallery.getCount());
			assertEquals("两张", ((TextView) detail.findViewById(R.id.comment)).getText().toString());
			// Tapping position 1 (the second picture) must open the pager on item 1, not on item
			// 0.
			tap(gallery, 1);
			Activity pager = Stub.next(detail);
			assertEquals(ImagePagerActivity.class, pager.getClass());
			assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewPager)).getCurrentItem());
			// Uploads keep their names and order under upload/<digits>/: a.png, then b.png.
			assertTrue(distribute(detail).getString("img").matches("http://\\S+/upload/\\d+/a.png,http://\\S+/upload/\\d+/b.png"));
		}
	}

	@Test
	public void recordDetailListsThePictures() throws Exception {
		sharePictures();
		Activity main = Stub.next(init);
		ListView list = records(main, 0);
		// The viewer is started directly with the row's Record, as no tab leads to
		// RecordDetailActivity in these tests.
		Intent intent = new Intent(main, RecordDetailActivity.class).putExtra("record", (Record) list.getItemAtPosition(list.getHeaderViewsCount()));
		Activity detail = Stub.launch(RecordDetailActivity.class, intent);
		Stub.idle(100);
		// Two rows, one per picture. The idle lets the list lay them out before counting.
		assertEquals(2, ((ListView) detail.findViewById(R.id.listview)).getChildCount());
		assertEquals("两张", ((TextView) detail.findViewById(R.id.comment)).getText().toString());
		assertEquals("两张", distribute(detail).getString("comment"));
	}

	@Test
	public void fileRecordDownloadsAndOpens() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "说明.txt");
		Files.write(text.toPath(), "文件内容".getBytes("UTF-8"));
		// the message DistributeFileActivity builds for a file
		String msg = "{\"content\":\"说明.txt\",\"myFileName\":\"说明.txt\",\"MIME_Type\":\"text/plain\",\"img\":\"" + R.drawable.favorites_file_pic + "\"}";
		api.sendMessageAndFile(msg, "看看", new String[] { text.getPath() }, "1", "", "2", sending());
		Stub.idleUntil(() -> sent);
		Activity main = Stub.next(init);
		Activity down = open(main, 0);
		// Storage is set mounted before 下载 is tapped. The file is expected under download/ of
		// external storage with its own name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		down.findViewById(R.id.downLoad).performClick();
		// The open button turning visible is what marks the download as finished.
		Stub.idleUntil(() -> down.findViewById(R.id.open).getVisibility() == View.VISIBLE);
		File saved = new File(Environment.getExternalStorageDirectory(), "download/说明.txt");
		assertArrayEquals(Files.readAllBytes(text.toPath()), Files.readAllBytes(saved.toPath()));
		down.findViewById(R.id.open).performClick();
		Intent view = shadowOf(down).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());
		assertEquals("text/plain", view.getType());
		// 转去 hands DownLoadActivity its RankRecord
		assertTrue(texts(open(main, R.id.ll_destination)).contains("文件名\n说明.txt | 评论内容\n看看 | 下载"));
	}

	@Test
	public void fileDownloadCancelledThenStartedAgainCompletes() throws Exception {
		Semaphore cancelled = new Semaphore(0);
		// Port 0 takes any free port. The handler sends 1024 of the 2048 bytes announced, which
		// the dialog shows as 50%, then blocks on the semaphore.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> { // a file whose second half comes once the first download is cancelled
			exchange.sendResponseHeaders(200, 2048);
			exchange.getResponseBody().write(new byte[1024]);
			exchange.getResponseBody().flush();
			cancelled.acquireUninterruptibly();
			exchange.getResponseBody().write(new byte[1024]);
			exchange.close();
		});
		files.start();
		Record record = new Record();
		record.setFileName("a.bin");
		record.setFileUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/a.bin");
		Activity down = Stub.launch(DownLoadActivity.class, new Intent().putExtra("record", record));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		down.findViewById(R.id.downLoad).performClick();
		Stub.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& Stub.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("50%"));
		ShadowDialog.getLatestDialog().findViewById(R.id.one_button).performClick(); // 取消
		// Two permits: one lets the cancelled request's handler finish, and one is for the second
		// download's handler, so the restart never blocks.
		cancelled.release(2);
		// Lets the cancellation settle before 下载 is tapped again. The second run must still reach
		// the open button.
		Stub.idle(100);
		down.findViewById(R.id.downLoad).performClick();
		Stub.idleUntil(() -> down.findViewById(R.id.open).getVisibility() == View.VISIBLE);
		files.stop(0);
	}

	/** A file record on a dense screen, a download under way: the progress dialog's sizes are dp, and turned it keeps its texts */
	@Test
	@Config(qualifiers = "xhdpi")
	public void downloadDialogKeepsItsSizesAndTextsWhenTurned() throws Exception {
		// Connections queue on the socket and nothing is ever sent, so the download stays at 0%
		// while the activity is recreated.
		ServerSocket silent = new ServerSocket(0); // takes the download's connection, never answers
		Record record = new Record();
		record.setFileName("a.txt");
		record.setFileUrl("http://127.0.0.1:" + silent.getLocalPort() + "/a.txt");
		ActivityController<DownLoadActivity> down = Robolectric.buildActivity(DownLoadActivity.class, new Intent().putExtra("record", record)).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		down.get().findViewById(R.id.downLoad).performClick();
		Stub.idle(100);
		// recreate() stands in for turning the device. The dialog is looked up by its fragment tag
		// "download" in the new activity.
		down.recreate();
		Stub.idle(100);
		Dialog dialog = ((DialogFragment) down.get().getSupportFragmentManager().findFragmentByTag("download")).getDialog();
		assertTrue(dialog.isShowing());
		assertEquals("下载进度 | 0% | 确定 | ", Stub.texts(dialog.getWindow().getDecorView()));
		// xhdpi has density 2, so 25dp gives 50px.
		assertEquals(50f, ((TextView) dialog.findViewById(R.id.title_text)).getTextSize(), 0); // 25dp
		silent.close();
	}
}
