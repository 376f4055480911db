/*
 * Starts WebViewActivity for the app's appId with startActivityForResult. position is used as the
 * request code, so the caller's onActivityResult can tell which list entry the authorization
 * result belongs to.
 */
package com.inter.sharesdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.inter.sharesdk.activity.WebViewActivity;
import com.inter.sharesdk.model.App;

/**
 * 已安装平台应用的授权分发。
 * 平台应用自己的登录授权（各家 SSO）不在此重建：这里是它的替身，改走该应用的网页授权，
 * 结果同样以 requestCode = position 回到调用的 Activity。
 */
public class Dispatch {

	public static void dispatchAgainstPackageName(Activity context, App app, int position) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("appId", app.getAppId());
		context.startActivityForResult(intent, position);
	}
}
