/*
 * Runs TimerTask.schedule on a plain Button. While the countdown runs, the button is disabled and
 * shows the seconds left. When the countdown ends or is cancelled, the original label and the
 * enabled state come back, seen only after the main looper is drained.
 */
package com.inter.sharesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SMS-code button countdown of RegisterActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerTaskTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Button button = new Button(activity);

    @Test
    public void countsDownThenRestoresTheButton() throws Exception {
        button.setText("获取验证码");
        // One second, so the run passes through the label 1秒 before restoring.
        TimerTask.schedule(activity, button, 1);
        assertFalse(button.isEnabled());
        waitFor("1秒");
        assertFalse(button.isEnabled());
        waitFor("获取验证码");
        assertTrue(button.isEnabled());
    }

    @Test
    public void cancelRestoresTheButton() {
        button.setText("获取验证码");
        // The app's class has the same simple name as java.util.TimerTask, hence the full name for
        // what schedule returns.
        java.util.TimerTask task = TimerTask.schedule(activity, button, 60);
        task.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    /**
     * Polls for up to 5 s, sleeping 20 ms and running the main looper each round, then asserts
     * once so a timeout fails with the text last seen.
     */
    private void waitFor(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!text.equals(button.getText().toString()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, button.getText().toString());
    }
}
