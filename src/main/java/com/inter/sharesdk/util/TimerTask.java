/*
 * Runs a once-per-second countdown on a button. schedule disables the button and starts a private
 * Timer, and each tick posts the remaining seconds to the UI thread. cancel runs at zero or when
 * the caller invokes it on the returned task; it stops the timer and restores the saved text and
 * the enabled state.
 */
package com.inter.sharesdk.util;

import android.app.Activity;
import android.widget.Button;

import java.util.Timer;

/**
 * 按钮倒计时：期间按钮不可点并显示剩余秒数，结束或 cancel() 后恢复
 */
public class TimerTask extends java.util.TimerTask {

	private Timer timer = new Timer();
	private Activity activity;
	private Button button;
	private CharSequence text;
	private long seconds;
	private volatile boolean finished;

	private TimerTask(Activity activity, Button button, long seconds) {
		this.activity = activity;
		this.button = button;
		this.text = button.getText();
		this.seconds = seconds;
	}

	public static java.util.TimerTask schedule(Activity activity, Button button, long seconds) {
		TimerTask task = new TimerTask(activity, button, seconds);
		button.setEnabled(false);
		// Delay is 0, so with seconds 3 the button shows 3秒, 2秒 and 1秒 at 0, 1 and 2 seconds and
		// is restored at the fourth tick.
		task.timer.schedule(task, 0, 1000);
		return task;
	}

	@Override
	public void run() {
		if (seconds <= 0) {
			cancel();
			return;
		}
		final long left = seconds--;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// cancel sets finished before it posts its restore, so a tick posted earlier
				// cannot overwrite the restored text.
				if (!finished) {
					button.setText(left + "秒");
				}
			}
		});
	}

	@Override
	public boolean cancel() {
		boolean result = super.cancel();
		timer.cancel();
		finished = true;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				button.setText(text);
				button.setEnabled(true);
			}
		});
		return result;
	}
}
