/*
 * Holds the calling app's appId and appCode, set only in the constructor.
 */
package com.inter.sharesdk.model;

/**
 * @Description 调用方应用的身份：appId 与 appCode
 */
public class BaseInfor {

	private String appId;
	private String appCode;

	public BaseInfor(String appId, String appCode) {
		this.appId = appId;
		this.appCode = appCode;
	}

}
