/*
 * Device and package helpers: installation checks through PackageManager, a device identifier with
 * fallbacks, the app's own version name and a model-plus-release string.
 */
package com.inter.sharesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class AndroidUtil {

	/**
	 * 是否安装了该应用，QQ 与 QQ空间 互相代替
	 */
	public static boolean checkInstall(Context context, String packageName) {
		if (StrUtil.isEmpty(packageName)) {
			return false;
		}
		if (isInstalled(context, packageName)) {
			return true;
		}
		// These two package names count as substitutes: if either one is installed, a check for
		// the other returns true.
		if (packageName.equals("com.tencent.mobileqq")) {
			return isInstalled(context, "com.qzone");
		} else if (packageName.equals("com.qzone")) {
			return isInstalled(context, "com.tencent.mobileqq");
		}
		return false;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 设备唯一标识：IMEI，没有则 ANDROID_ID，再没有则生成一个保存起来
	 */
	public static String getDiviceId(Context context) {
		String id = null;
		try {
			// Reading the telephony id can throw without the phone-state permission; any exception
			// leaves id null so the next source is tried.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm == null ? null : tm.getDeviceId();
		} catch (Exception e) {
			// 无权限
		}
		if (StrUtil.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The last fallback is a random UUID without hyphens, 32 hex characters, stored with
		// commit under "deviceId" so later calls return the same value.
		if (StrUtil.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("deviceId", null);
			if (StrUtil.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceId", id).commit();
			}
		}
		return id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string instead of null when the app's own package cannot be found.
			return "";
		}
	}

	/**
	 * 机型和系统版本
	 */
	public static String getPlatform() {
		return Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
