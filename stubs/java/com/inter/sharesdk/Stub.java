package com.inter.sharesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.stubs.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Host stand-in (stubs/): the part of Android that Robolectric leaves to the caller, for the start
 * command and the tests. It starts the replacement server once, runs the main looper while the app's
 * async work goes on, starts the Activity that the app asked for, and reads or draws what a screen shows.
 * Call {@code Stub.server()} first (it also sets sharesdk.server); after starting a request,
 * {@code Stub.idleUntil(() -> done)} runs the main looper until the condition holds.
 */
public final class Stub {

	private static StubServer server;

	/**
	 * The running replacement server; sharesdk.server points at it, and so does the HTTP proxy, which
	 * serves the images the app asks of the placeholder hosts it names (loopback bypasses the proxy).
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
				URI uri = URI.create(server.url());
				System.setProperty("http.proxyHost", uri.getHost());
				System.setProperty("http.proxyPort", String.valueOf(uri.getPort()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, server.url());
		return server;
	}

	/** What a test's own server answers to one request. */
	public interface Reply {
		String to(HttpExchange exchange) throws Exception;
	}

	/** A server of the test's own that sharesdk.server points at, answering each request with the reply; Stub.server() points back. */
	public static HttpServer serve(Reply reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] body = reply.to(exchange).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/**
	 * Runs the PAUSED main looper, its clock going on with real time (AsyncTask work runs on real
	 * threads, animations and delayed messages on the looper), until done holds; fails after ~10 s.
	 */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			idle(10);
			if (done.getAsBoolean()) {
				return;
			}
		}
		fail("condition not met within 10 s");
	}

	/** Runs the main looper for about this long, as idleUntil does. */
	public static void idle(long millis) {
		for (long i = 0; i < millis; i += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Creates, starts and resumes an Activity as the system would for this intent. */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the Activity that {@code from} asked for last (fails if it asked for none). */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started no Activity");
		}
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The texts of the shown TextViews (buttons and fields included), in layout order. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Draws the Activity's window into a PNG (needs the NATIVE graphics mode to show text). */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
