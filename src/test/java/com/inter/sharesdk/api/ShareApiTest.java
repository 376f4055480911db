/*
 * Calls ShareApi and HttpAsyncTask directly against the server from Stub.server(), with Reply
 * capturing what each listener callback receives. login signs a device in and stores its account
 * id and user code in the SDK singleton. recordList then posts to the record API with an explicit
 * user code, so a right code and a wrong one can be compared. Uploads are checked by reading the
 * records back and fetching their URLs.
 */
package com.inter.sharesdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.inter.sharesdk.InterShareSDK;
import com.inter.sharesdk.Stub;
import com.inter.sharesdk.model.InterException;
import com.inter.sharesdk.model.InterParameters;
import com.inter.sharesdk.model.RequestListener;
import com.inter.sharesdk.net.HttpAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** ShareApi and HttpAsyncTask against the replacement server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ShareApiTest {

	/** records what the app's listener is given */
	static class Reply implements RequestListener {
		String body;
		IOException ioException;
		/**
		 * onMainThread is set only by onComplete, while done is set by all three callbacks, so
		 * waiting on done ends on any outcome.
		 */
		boolean onMainThread, done;

		public void onComplete(String response) {
			body = response;
			// Compares the calling looper with the main looper to confirm that completion is
			// delivered on the main thread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}

		public void onError(InterException e) {
			done = true;
		}

		public void onIOException(IOException e) {
			ioException = e;
			done = true;
		}

		JSONObject json() throws Exception {
			// Waits until any callback has run, then parses the body.
			Stub.idleUntil(() -> done);
			return new JSONObject(body);
		}
	}

	private final ShareApi api = new ShareApi(RuntimeEnvironment.getApplication());

	private JSONObject login(String deviceId) throws Exception {
		Reply reply = new Reply();
		api.LOGIN_MC(deviceId, reply);
		JSONObject json = reply.json();
		assertTrue(reply.onMainThread);
		// optLong yields 0 when accountId is missing, and the value is stored as a string.
		InterShareSDK.getInstance().setAccountId(json.optLong("accountId") + "");
		InterShareSDK.getInstance().setUserCode(json.optString("userCode"));
		return json;
	}

	private JSONObject recordList(String userCode) throws Exception {
		InterParameters params = new InterParameters();
		params.add("startReacordId", 0L);
		params.add("num", 20);
		params.add("direction", 0);
		params.add("accountId", api.getAccountId());
		params.add("userCode", userCode);
		Reply reply = new Reply();
		// The account id comes from api while the user code is the argument, so a wrong code can
		// be sent with a valid account.
		new HttpAsyncTask(params, "POST", reply).execute("https://www.api-host.example/api/record/getRecordList");
		return reply.json();
	}

	@Test
	public void deviceLoginGivesTheSameAccountForTheSameDevice() throws Exception {
		Stub.server();
		JSONObject first = login("device-a");
		assertEquals(1, first.getInt("errcode"));
		assertTrue(first.getLong("accountId") > 0);
		// Logging the same device in again returns an identical reply, while a second device gets
		// a different account.
		assertEquals(first.toString(), login("device-a").toString());
		assertNotEquals(first.getLong("accountId"), login("device-b").getLong("accountId"));
	}

	@Test
	public void recordListRefusesAWrongUserCode() throws Exception {
		Stub.server();
		login("device-c");
		assertEquals(1, recordList(api.getUserCode()).getInt("errcode"));
		// A user code that does not match the account is refused with errcode -3.
		assertEquals(-3, recordList("wrong").getInt("errcode"));
	}

	/**
	 * NATIVE graphics make Bitmap compress and decode work on real pixels, so the scaled size can
	 * be measured.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadsComeBackAsUrlsThatServeThem() throws Exception {
		Stub.server();
		login("device-d");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File text = new File(dir, "a.txt");
		Files.write(text.toPath(), "文件内容".getBytes("UTF-8"));
		Reply sent = new Reply();
		api.sendMessageAndFile("{\"myFileName\":\"a.txt\"}", "看看", new String[] { text.getPath() }, "1", "", "1", sent);
		assertEquals(1, sent.json().getInt("errcode"));

		File picture = new File(dir, "big.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		sent = new Reply();
		// Both paths are sent as pictures under a 100 by 100 limit, and the record must store two
		// image URLs.
		api.sendMessageAndPic("{\"title\":\"图\"}", "两张", new String[] { picture.getPath(), text.getPath() }, "1", "", "2, 3", sent, 100, 100);
		assertEquals(1, sent.json().getInt("errcode"));

		JSONArray records = recordList(api.getUserCode()).getJSONArray("recordList");
		// Records come newest first, so the picture share is element 0 and the file share is
		// element 1.
		JSONObject pictures = records.getJSONObject(0).getJSONObject("content");
		JSONObject file = records.getJSONObject(1).getJSONObject("content");
		assertEquals("看看", file.getString("comment"));
		assertEquals("a.txt", file.getString("myFileName"));
		assertArrayEquals(Files.readAllBytes(text.toPath()), get(file.getString("fileUrl")));
		String[] urls = pictures.getString("img").split(",");
		assertEquals(2, urls.length);
		byte[] scaled = get(urls[0]);
		Bitmap bitmap = BitmapFactory.decodeByteArray(scaled, 0, scaled.length);
		// A 400 by 300 picture scaled to fit 100 by 100 keeps its 4:3 ratio: dividing 400 by 4
		// gives 100, so 300 divided by 4 gives 75.
		assertEquals(100, bitmap.getWidth());
		assertEquals(75, bitmap.getHeight());
	}

	private static byte[] get(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	@Test
	public void aServerThatIsDownEndsInOnIOException() throws Exception {
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so the version check cannot connect.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Reply reply = new Reply();
		api.checkVersion(reply);
		Stub.idleUntil(() -> reply.done);
		assertNotNull(reply.ioException);
		// The failure arrives through onIOException, so the reply holds an exception and no body.
		assertNull(reply.body);
	}
}
