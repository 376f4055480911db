package com.inter.sharesdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.inter.sharesdk.net.HttpAsyncTask;
import com.inter.sharesdk.stubs.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the replacement server (stubs/) started once, and a wait for the app's async work.
 * Call {@code Stub.server()} first in a test (it also sets sharesdk.server); after starting a request,
 * {@code Stub.idleUntil(() -> done)} runs the main looper until the condition holds.
 */
public final class Stub {

	private static StubServer server;

	/** The running replacement server; sharesdk.server points at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(HttpAsyncTask.SERVER_PROPERTY, server.url());
		return server;
	}

	/** Idles the PAUSED main looper (AsyncTask work runs on real threads) until done holds; fails after ~10 s. */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not met within 10 s");
	}
}
