/*
 * Exercises the share screen under Robolectric from each of its entries: a text sent from another
 * app, a bundle under the msg extra, a viewed file, and the settings tab's share row. Each test
 * starts InitActivity through receive, fills in the comment and taps send. It then waits on
 * toasts, dialogs or the screen finishing, and reads the stored record back through records, which
 * posts to the record API with the logged-in account. Picture tests feed files in through pick.
 * Failure paths point HttpAsyncTask.SERVER_PROPERTY at port 1 on localhost and call Stub.server()
 * to go back. Authorisation runs through AuthActivity and WebViewActivity by following where the
 * OAuth page's links redirect.
 */
package com.inter.sharesdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.R;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.config.GlobarParams;
import com.inter.sharesdk.model.App;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.view.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing from other apps' share entries and settings' 分享 row, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@Before
	public void setUp() {
		// Every test starts from Stub.server(); tests that switch SERVER_PROPERTY away call it
		// again before their next request.
		Stub.server();
		// 选中的图片是静态的，只在 DistributeActivity.onDestroy 时清空
		GlobarParams.urls.clear();
		GlobarParams.uris.clear();
	}

	/** InitActivity started with this intent, and the screen it opens */
	private static Activity receive(Intent intent) throws Exception {
		// InitActivity handles the given intent and finishes; the screen it started is the one
		// returned.
		Activity init = Stub.launch(InitActivity.class, intent);
		Stub.idleUntil(init::isFinishing);
		return Stub.next(init);
	}

	/** launcher → main screen → settings tab → 分享 */
	private static DistributeActivity fromSettings() throws Exception {
		Activity main = receive(new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.ll_setting).performClick();
		// A short idle lets the tab switch show the settings rows before the share row is clicked.
		Stub.idle(50);
		main.findViewById(R.id.distribute_msg).performClick();
		return (DistributeActivity) Stub.next(main);
	}

	private static String texts(Activity a) {
		return Stub.texts(a.getWindow().getDecorView());
	}

	private static void send(Activity a, String comment) {
		((EditText) a.findViewById(R.id.comment)).setText(comment);
		// The button is looked up inside the top bar, so the top_right that is clicked is the top
		// bar's send button.
		a.findViewById(R.id.topbar).findViewById(R.id.top_right).performClick();
	}

	/** + → 从相册选择 → the system picker returns this picture */
	private static void pick(DistributeActivity a, String name) throws IOException {
		// A real 40 by 30 PNG is written to external storage, so the returned URI points at a file
		// that can be decoded.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Stub.idle(50);
		// View id 100 is the grid's add cell, and it must be visible before it is clicked.
		View add = a.findViewById(R.id.gv_dynamic_add_imageview).findViewById(100);
		assertTrue(add.isShown());
		add.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Delivers the picker's result as the system would: RESULT_OK with the file URI as data.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** the account's records as the record tabs ask for them */
	private static JSONArray records(String api, String... params) throws Exception {
		InterParameters p = new InterParameters();
		// Params come in name and value pairs; an odd count would read past the end of params.
		for (int i = 0; i < params.length; i += 2) {
			p.add(params[i], params[i + 1]);
		}
		// The account id and user code are the ones the app's own login stored in the SDK
		// singleton.
		p.add("accountId", InterShareSDK.getInstance().getAccountId());
		p.add("userCode", InterShareSDK.getInstance().getUserCode());
		final String[] body = new String[1];
		// Only onComplete records anything; an error or IO failure leaves body null, so the wait
		// below does not end on it.
		new HttpAsyncTask(p, "POST", new RequestListener() {
			public void onComplete(String response) {
				body[0] = response;
			}

			public void onError(InterException e) {
			}

			public void onIOException(IOException e) {
			}
		}).execute("http://www.share-service.example/api/record/" + api);
		Stub.idleUntil(() -> body[0] != null);
		// Only the recordList array of the reply is returned; callers read element 0 as the record
		// just sent.
		return new JSONObject(body[0]).getJSONArray("recordList");
	}

	private static JSONObject sentRecord() throws Exception {
		// Type 2 is the list that the link and picture shares are read from; the bundle share
		// reads type 1 instead.
		return records("getRecordCountList", "type", "2", "pageNum", "1", "pageLength", "20").getJSONObject(0);
	}

	@Test
	public void sharesAReceivedLinkWithAComment() throws Exception {
		Activity a = receive(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "看看 http://a.example/x"));
		// The target list loads asynchronously, and these names appear only once it has arrived.
		Stub.idleUntil(() -> texts(a).contains("新浪微博 | 删除 | QQ空间"));
		assertTrue(texts(a).contains("分享网址"));
		send(a, "值得一看");
		// Here success is shown in a BaseDialog rather than a toast, so the wait is on that dialog
		// type.
		Stub.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
		assertTrue(Stub.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享成功"));
		JSONObject r = sentRecord();
		assertEquals("值得一看", r.getString("comment"));
		// Only the URL part of the shared text is stored as url, without the words before it.
		assertEquals("http://a.example/x", r.getString("url"));
		// The share goes to two targets, so their logo paths are stored comma-separated.
		assertEquals("/logo/2.png,/logo/3.png", r.getString("toAppLogos"));
	}

	@Test
	public void sharesAThirdPartyBundle() throws Exception {
		Bundle msg = new Bundle();
		msg.putString("title", "标题");
		msg.putString("content", "正文");
		msg.putString("img", Stub.server().url() + "/pic/a.png");
		msg.putString("sourceUrl", "http://a.example/y");
		msg.putString("appId", "12");
		msg.putString("appCode", "douban");
		Activity a = receive(new Intent(Intent.ACTION_MAIN).putExtra("msg", msg));
		// The bundle's title and content are shown, and its img value makes the image view
		// visible.
		assertTrue(texts(a).contains("标题 |     正文"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img).getVisibility());
		Stub.idleUntil(() -> texts(a).contains("QQ空间"));
		ListView targets = a.findViewById(R.id.appListview);
		targets.performItemClick(null, 0, 0);
		targets.performItemClick(null, 1, 0); // no target ticked: the content stays for the retry
		send(a, "转一下");
		// Sending with no target ticked is refused with a toast, and the screen stays open.
		assertEquals("请先选择要分享的平台", ShadowToast.getTextOfLatestToast());
		// Ticking the first target again lets the retry go through and finish the screen.
		targets.performItemClick(null, 0, 0);
		send(a, "转一下");
		Stub.idleUntil(a::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = records("getRecordCountList", "type", "1", "pageNum", "1", "pageLength", "20").getJSONObject(0);
		// The bundle's appId becomes fromAppIds, and the title, content, comment and image are
		// stored as given.
		assertEquals("12", r.getString("fromAppIds"));
		assertEquals("标题 正文 转一下 " + msg.getString("img"),
				r.getString("title") + " " + r.getString("content") + " " + r.getString("comment") + " " + r.getString("image"));
	}

	@Test
	public void sharesTwoPickedPictures() throws Exception {
		DistributeActivity a = fromSettings();
		Stub.idleUntil(() -> texts(a).contains("QQ空间"));
		pick(a, "p1.png");
		pick(a, "p2.png");
		send(a, "两张图");
		Stub.idleUntil(a::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = sentRecord();
		assertEquals("两张图", r.getString("comment"));
		String[] images = r.getString("image").split(",");
		// The image field holds both uploaded pictures, comma-separated, in the order they were
		// picked.
		assertTrue(images[0].endsWith("/p1.png") && images[1].endsWith("/p2.png"));
	}

	@Test
	public void cancelledPhotoAddsNothingAndPictureShareFailuresAreShown() throws Exception {
		DistributeActivity a = fromSettings();
		Stub.idleUntil(() -> texts(a).contains("QQ空间"));
		a.onActivityResult(1, Activity.RESULT_CANCELED, null); // 拍照取消：TAKE_A_PHOTO（Robolectric 起不了带 file:// 输出的相机）
		// A cancelled photo result with null data must leave the picked list empty.
		assertTrue(GlobarParams.uris.isEmpty());

		pick(a, "p1.png");
		// The tests expect nothing to listen on port 1, so the upload fails and the plain failure
		// toast appears.
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1");
		send(a, "断网");
		Stub.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		// Back on the server, the next send fails another way: the user code is one the server
		// does not accept, and the toast lists the failed app ids.
		Stub.server();
		pick(a, "p2.png");
		InterShareSDK.getInstance().setUserCode("expired");
		send(a, "过期");
		Stub.idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("分享失败，失败的appid为"));
		// After a failed send the screen stays open and its progress dialog is closed, so the
		// share can be retried.
		assertTrue(!a.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** the OAuth page's link with this id, followed as the WebView would: where it leads */
	private static String follow(String page, String id) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// The regex captures the href of the anchor carrying the given id from the page's UTF-8
		// body, and a match is required.
		Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		assertTrue(link.find());
		c = (HttpURLConnection) new URL(link.group(1)).openConnection();
		// Redirects are not followed, so the Location header, where the WebView would be sent, can
		// be returned.
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	/** taps the search list's first app, answers its OAuth page with this link; WebViewActivity's result */
	private static int authorise(AuthActivity auth, String link) throws Exception {
		((ListView) auth.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		WebViewActivity web = (WebViewActivity) Stub.next(auth);
		WebView view = web.findViewById(R.id.myWebView);
		// Passing that address to onPageStarted is what the WebView would report, and
		// WebViewActivity must finish on it.
		shadowOf(view).getWebViewClient().onPageStarted(view, follow(shadowOf(view).getLastLoadedUrl(), link), null);
		assertTrue(web.isFinishing());
		// The web page's result code is handed back to AuthActivity and then returned; the test
		// expects a negative code for a refusal and a positive one for a grant.
		shadowOf(auth).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
		return shadowOf(web).getResultCode();
	}

	@Test
	public void authorisesTargetApps() throws Exception {
		DistributeActivity a = fromSettings();
		// With the server unreachable, the platform list fails and shows the retry text; after
		// Stub.server() the retry loads it.
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1");
		a.findViewById(R.id.shareplat).performClick();
		AuthActivity auth = (AuthActivity) Stub.next(a);
		Stub.idleUntil(() -> texts(auth).contains("网络连接失败，点击重试"));
		Stub.server();
		auth.findViewById(R.id.retry).performClick();
		Stub.idleUntil(() -> texts(auth).contains("新浪微博 | QQ空间 | 人人网 | 开心网 | 印象笔记 | 淘宝"));
		auth.findViewById(R.id.search_lab).performClick();
		// Tapping search shows the search area; the typed text filters the list to a single row
		// after a short idle.
		Stub.idleUntil(() -> auth.findViewById(R.id.research).getVisibility() == View.VISIBLE);
		EditText search = auth.findViewById(R.id.inputText);
		search.setText("开心");
		Stub.idle(50);
		assertEquals("开心网 | ", Stub.texts(auth.findViewById(R.id.searchListView)));
		// A refused OAuth page adds nothing, so confirming right after asks the user to pick a
		// platform first.
		assertTrue(authorise(auth, "refuse") < 0);
		auth.findViewById(R.id.topbar).findViewById(R.id.top_right).performClick();
		assertEquals("先选中要添加的分享平台", ShadowToast.getTextOfLatestToast());
		search.setText("人人");
		((ListView) auth.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		// An app that is already authorised is only ticked, and no web page is started.
		assertNull(shadowOf(auth).getNextStartedActivity()); // 已授权：只打勾
		search.setText("新浪");
		((ListView) auth.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
		((ListView) auth.findViewById(R.id.searchListView)).performItemClick(null, 0, 0); // 勾上又取消
		search.setText("开心");
		// Granting adds the app as ticked, and confirming finishes AuthActivity; its result is
		// then handed to the share screen.
		assertTrue(authorise(auth, "grant") > 0);
		auth.findViewById(R.id.topbar).findViewById(R.id.top_right).performClick();
		assertTrue(auth.isFinishing());
		shadowOf(a).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		ListView targets = a.findViewById(R.id.appListview);
		// The share screen's target list grows to four rows, with the newly authorised app last.
		Stub.idleUntil(() -> targets.getCount() == 4);
		assertEquals("开心网", ((App) targets.getItemAtPosition(3)).getName());
		StringBuilder ticked = new StringBuilder();
		for (int i = 0; i < targets.getCount(); i++) {
			App app = (App) targets.getItemAtPosition(i);
			ticked.append(app.getCheckStatus() > 0 ? app.getName() + " " : "");
		}
		// Only the already authorised app ticked from search and the newly granted one end up
		// ticked; the row ticked and then unticked stays off.
		assertEquals("人人网 开心网 ", ticked.toString());
	}

	@Test
	public void sharesAFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "a.txt");
		Files.write(file.toPath(), "文件内容".getBytes("UTF-8"));
		Activity a = receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
		assertTrue(texts(a).contains("a.txt"));
		// With checking on, Robolectric's startActivity throws ActivityNotFoundException when no
		// activity resolves the intent, so the next click passes only if the app copes with that.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.out_container).performClick(); // 没有能打开 text/plain 的应用
		send(a, "");
		// An empty comment is refused for a file share.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		send(a, "一个文件");
		Stub.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// File shares are read back through getRecordList, whose content object holds the file
		// name and a fileUrl.
		JSONObject r = records("getRecordList", "startReacordId", "0", "num", "20", "direction", "0").getJSONObject(0);
		assertEquals("一个文件", r.getString("comment"));
		assertEquals("a.txt", r.getJSONObject("content").getString("myFileName"));
		HttpURLConnection c = (HttpURLConnection) new URL(r.getJSONObject("content").getString("fileUrl")).openConnection();
		// Downloading fileUrl must give back exactly the bytes written to the file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), c.getInputStream().readAllBytes());

		Activity again = receive(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain"));
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:1");
		send(again, "断网");
		// Offline, the failure toast names app id 1 as the target that failed.
		Stub.idleUntil(() -> "分享失败，失败的appid为1".equals(ShadowToast.getTextOfLatestToast()));
		Stub.server();
	}

	@Test
	public void deletesAPickedPicture() throws Exception {
		DistributeActivity a = fromSettings();
		pick(a, "p1.png");
		pick(a, "p2.png");
		Stub.idle(50);
		GridView grid = a.findViewById(R.id.gv_dynamic_add_imageview);
		// Clicking the first picture opens the large view, whose pager holds both picked pictures.
		grid.getChildAt(0).performClick();
		LargerImageAcitiviy large = (LargerImageAcitiviy) Stub.next(a);
		ViewPager pager = large.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The top bar's right button deletes the shown picture, the first one, and leaves one
		// page.
		large.findViewById(R.id.topbar).findViewById(R.id.top_right).performClick();
		assertEquals(1, pager.getAdapter().getCount());
		large.findViewById(R.id.topbar).findViewById(R.id.top_left).performClick();
		// The large view's result is handed back to the share screen so that it sees the deletion.
		shadowOf(a).receiveResult(large.getIntent(), shadowOf(large).getResultCode(), null);
		assertEquals(2, grid.getAdapter().getCount()); // 一张图和添加按钮
		// The static uris list keeps only the second picture.
		assertEquals(Arrays.asList(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "p2.png"))), GlobarParams.uris);
	}
}
