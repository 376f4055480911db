/*
 * Holds app-wide constants: storage paths under external storage, debug switches, event identifier
 * strings, share-scope codes, the Android package names of platform apps, and the database name
 * and version that SQliteHelper reads. COLLECT_VIEW and isClicking are not final, so they act as
 * mutable state shared by the whole process.
 */
package com.inter.sharesdk.config;

import android.os.Environment;
import android.view.View;

import java.io.File;

public class Constants {

	/**
	 * 应用名
	 */
	public static final String DEFAULT_LOG_TAG = "base";
	public static final String APP_SITE = "base";
	public static final String APP_FROM = "1";
	public static final String APP_TO = "2";
	public static final int REG=1;
	public static final int MAC_CODE=2;
	/**
	 * 是否程序员自己写的代码
	 */
	public static final boolean ISCODER=true;

	/**
	 * 缓存路径
	 */
	public static final String EXTERNAL_DIR = Environment
			.getExternalStorageDirectory()
			+ File.separator + APP_SITE + File.separator;

	/**
	 * Built once at class load from the external storage root plus APP_SITE; with a root of
	 * /sdcard this gives /sdcard/base/logs/, and CACHE_DIR and IMG_DIR follow the same pattern.
	 */
	public static final String LOGS_DIR = Constants.EXTERNAL_DIR + "logs"
			+ File.separator;
	public static final String CACHE_DIR = Constants.EXTERNAL_DIR + "cache"
			+ File.separator;
	// 图片根目录
	public static final String IMG_DIR = Constants.EXTERNAL_DIR + "images"
			+ File.separator;

	/**
	 * 是否打印日志,生成logcat文件
	 */
	public static final boolean DEBUG = true;
	public static final boolean PERSISTLOG = false;

	public static final boolean SYSTEM_OUT = false;

	public static final boolean isIntranet = false;

	/**
	 * 缓存超时时间30min
	 */
	public static final int CONFIG_CACHE_TIMEOUT = 30 * 60 * 1000;

	public static final String SHARE_NEW_TAP = "SHARE_NEW_TAP";
	public static final String SHARE_HOT_TAP = "SHARE_HOT_TAP";

	/**
	 * Mutable static shared by every caller; it stays null until some code assigns it.
	 */
	public static View COLLECT_VIEW;

	public static final String SCOPE_ALL = "0";
	public static final String SCOPE_HOT = "1";
	public static final String SCOPE_NEWHOT = "2";

	/**
	 * Dotted identifiers for login-finished, list-update and re-authorization events; LOGINSTATUS
	 * is a plain key string.
	 */
	public static final String LOGINFINISH = "com.inter.shareSDK.loginFinish";
	public static final String UPDATELIST = "com.inter.shareSDK.updatelist";
	public static final String RE_OAUTH2 = "com.inter.shareSDK.re_oAuth";
	public static final String LOGINSTATUS = "loginStatus";

	/**
	 * 应用平台
	 */
	public static final String SINAWEIBO = "com.sina.weibo";
	/**
	 * Android package names of platform apps, continuing the list begun by SINAWEIBO.
	 */
	public static final String TENCENTWEIBO = "com.tencent.WBlog";
	public static final String DOUBAN = "com.douban.shuo";
	public static final String KAIXINGWANG = "com.kaixin001.activity";
	public static final String QQ = "com.tencent.mobileqq";
	public static final String QQZONE = "com.qzone";
	public static final String YIXIN = "im.yixin";
	public static final String WANGYI = "com.netease.wb";
	public static final String RENREN = "com.renren.mobile.android";
	public static final String SOUHUXINWEN = "com.cola.twisohu";
	public static final String AUTO_UPDATE = "auto_update";//是否自动检测更新

	/**
	 * Process-wide flag; nothing in this class resets it.
	 */
	public static boolean isClicking = false;

	/**
	 * SQliteHelper opens the database under this name. Raising DATABASE_VERSION makes its
	 * onUpgrade drop and recreate t_app, losing every stored row.
	 */
	public static final String DATABASE_NAME = "interShareSDK_db";
	public static final int DATABASE_VERSION = 1;

}
