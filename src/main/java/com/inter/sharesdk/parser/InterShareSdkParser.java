/*
 * Builds a new BaseInfor on each call from the appId and appCode fields of ShareSDKConf.
 */
package com.inter.sharesdk.parser;

import android.content.Context;

import com.inter.sharesdk.config.ShareSDKConf;
import com.inter.sharesdk.model.BaseInfor;

/**
 * @Description 读取调用方应用的身份（ShareSDKConf 中配置的 appId、appCode）
 */
public class InterShareSdkParser {

	public static BaseInfor parse(Context context) {
		return new BaseInfor(ShareSDKConf.appId, ShareSDKConf.appCode);
	}
}
