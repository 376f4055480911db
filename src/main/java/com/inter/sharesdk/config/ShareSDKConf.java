/*
 * Mutable static app id and app code, writable from anywhere.
 */
package com.inter.sharesdk.config;

public class ShareSDKConf {
	public static String appId = "1";
	public static String appCode = "YOUR_APP_CODE";
}
