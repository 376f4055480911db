/*
 * Shows one ongoing download notification with a custom RemoteViews progress layout, and updates
 * it for progress, completion or pause. The constructor only stores the context and maximum.
 * initCustomerNotify must run first, because it creates the manager, builder and views that the
 * other methods use. The manager and builder are static, so all instances share them and the last
 * one initialised wins. Every post uses the same id and replaces the shown notification.
 */
package com.inter.sharesdk.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.inter.sharesdk.R;

public class NotifyUtil {

	/**
	 * This one id is used for every post, so at most one notification from this class is visible.
	 */
	private static int notifyId = 102;
	private static NotificationManager mNotificationManager;
	public static NotificationCompat.Builder mBuilder;
	private Context context;
	private int max;
	private RemoteViews mRemoteViews;
	private Notification nitify;

	// 获取 tv_custom_progress_status 的ID
	public int getNotifyStatusId() {
		return R.id.tv_custom_progress_status;
	}

	private int nofityResourceId;

	public void setNofityResourceId(int nofityResourceId) {
		this.nofityResourceId = nofityResourceId;
	}

	public NotifyUtil(Context context, int max) {
		this.context = context;
		this.max = max;
		nofityResourceId = R.layout.view_custom_progress;
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;

	}

	public RemoteViews initCustomerNotify(String status) {
		initService();
		// 构造Notification
		initNotify();

		initRemoteViews(context);
		mBuilder.setContent(mRemoteViews).setContentIntent(getDefalutIntent(0))
				.setTicker("开始下载");
		nitify = mBuilder.build();
		// The custom views are also assigned directly to the built notification's contentView.
		nitify.contentView = mRemoteViews;
		mNotificationManager.notify(notifyId, nitify);

		return mRemoteViews;
	}

	/**
	 * Counts progress calls to throttle redraws; it starts at 0 for each instance.
	 */
	int time;

	// 每50次调用才刷新一次进度
	public void nofifyProgress(Activity activity, int progress, int threadNum) {
		// Calls numbered 0, 50, 100 and so on redraw, and the 49 in between return early; for
		// example, the 51st call redraws and the 52nd does not.
		if (time++ % 50 != 0)
			return;
		mRemoteViews.setProgressBar(R.id.custom_progressbar, max, progress, false);

		// Reposts the notification built at init, whose contentView is the RemoteViews just
		// updated.
		mNotificationManager.notify(notifyId, nitify);
	}

	private void initRemoteViews(Context context) {
		// Existing views are reused, so a resource id set after the first init has no effect.
		if (mRemoteViews == null)
			mRemoteViews = new RemoteViews(context.getPackageName(),
					nofityResourceId);
		mRemoteViews.setImageViewResource(R.id.custom_progress_icon,
				R.drawable.stat_sys_download_anim0);
		mRemoteViews.setProgressBar(R.id.custom_progressbar, max, 0, false);
		mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
	}

	private void initService() {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setContentIntent(getDefalutIntent(0));
		mBuilder.setPriority(0);
		mBuilder.setOngoing(true);
		mBuilder.setSmallIcon(R.anim.downloading_anim);
	}

	/**
	 * Builds the tap action: a PendingIntent with request code 1 wrapping an empty Intent.
	 */
	private PendingIntent getDefalutIntent(int flags) {
		Intent i = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, i,
				2);
		return pendingIntent;
	}

	// 通知结束
	public void notifyFinished() {
		// Builds a new notification under the same id, which replaces the shown one; the builder
		// still carries ongoing=true from initNotify.
		mBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0);
		mBuilder.setTicker("下载完成");
		mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, "下载完成");
		mNotificationManager.notify(notifyId, mBuilder.build());
	}
public void pauseNotify(){
	// Mirrors notifyFinished but shows the pause text; later progress calls can post again under
	// the same id.
	mBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0);
	mBuilder.setTicker("暂停任务");
	mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, "暂停任务");
	mNotificationManager.notify(notifyId, mBuilder.build());
	
}
}
