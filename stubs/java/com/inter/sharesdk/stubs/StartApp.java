package com.inter.sharesdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.inter.sharesdk.Stub;
import com.inter.sharesdk.activity.InitActivity;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (stubs/): Robolectric stands in for the device. It starts the replacement
 * server, points the app at it (sharesdk.server, and the HTTP proxy for the images the app asks of
 * the hosts it names), launches InitActivity as the launcher does, follows it to the main screen,
 * prints what that screen shows and draws it into target/start.png. Not a test; see README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		URI server = URI.create(Stub.server().url());
		System.setProperty("http.proxyHost", server.getHost());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		final Activity init = Stub.launch(InitActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println("InitActivity: " + Stub.texts(init.getWindow().getDecorView()));
		Stub.idleUntil(() -> init.isFinishing());
		Activity main = Stub.next(init);
		Stub.idle(5000); // the records and images come in
		System.out.println(main.getClass().getSimpleName() + ": " + Stub.texts(main.getWindow().getDecorView()));
		Stub.screenshot(main, new File("target/start.png"));
		System.out.println("screenshot: target/start.png");
	}
}
