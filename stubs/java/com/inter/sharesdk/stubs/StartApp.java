package com.inter.sharesdk.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.inter.sharesdk.Stub;
import com.inter.sharesdk.activity.InitActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (stubs/): Robolectric stands in for the device. It starts the replacement
 * server and points the app at it (Stub.server()), launches InitActivity as the launcher does, follows
 * it to the main screen, prints what that screen shows and draws it into target/start.png.
 * Not a test; see README "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stub.server();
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
