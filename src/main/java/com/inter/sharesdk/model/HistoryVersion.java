/*
 * Describes one released version, created either from explicit values or from a JSON object whose
 * createTime is also formatted into a display date string.
 */
package com.inter.sharesdk.model;

import com.inter.sharesdk.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * @Description 历史版本的类
 */
public class HistoryVersion implements Serializable {
	private static final long serialVersionUID = -7414798252510883122L;
	private int versionId;
	private String version;
	private long createTime;
	private String modifyInfo;
	private String downloadUrl;
	private String timeStr;
	
	/**
	 * Leaves timeStr unset, so getTimeString returns null for instances built here.
	 */
	public HistoryVersion(int versionId, long createTime, String downloadUrl,
			String modifyInfo, String version) {
		super();
		this.versionId = versionId;
		this.createTime = createTime;
		this.downloadUrl = downloadUrl;
		this.modifyInfo = modifyInfo;
		this.version = version;
	}
	
	/**
	 * Missing keys fall back to 0 or an empty string; a missing createTime becomes the epoch, so
	 * timeStr still receives a formatted date.
	 */
	public HistoryVersion(JSONObject jsonObject) {
		this.versionId = jsonObject.optInt("versionId");
		this.version = jsonObject.optString("version");
		this.createTime = jsonObject.optLong("createTime");
		this.modifyInfo = jsonObject.optString("modifyInfo");
		this.downloadUrl = jsonObject.optString("downloadUrl");
		// createTime is treated as epoch milliseconds; the pattern gives year, month and day, each
		// followed by a Chinese unit character.
		this.timeStr = DateUtil.getTimeStr(new Date(this.createTime),"yyyy年MM月dd号");
	}

	public int getVersionId() {
		return versionId;
	}
	

	public long getCreateTime() {
		return createTime;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public String getModifyInfo() {
		return modifyInfo;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getTimeString(){
		return timeStr;
	}
}
