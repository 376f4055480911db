/*
 * Mutable model of one record, built empty for setters or parsed from JSON whose sender fields sit
 * at the top level and whose payload sits in a nested content object. The checked and showIndex
 * flags are state set by callers and never read from JSON. Getters return stored values unchanged.
 */
package com.inter.sharesdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Record implements Serializable {

	private static final long serialVersionUID = 8324902270845164718L;
	private String img;  				//图片地址
	private String sourceUrl;		//点击图片跳转网址
	/**
	 * Stays an empty string when built from JSON without a content key, or from the no-arg
	 * constructor.
	 */
	private String content = "";		//记录内容
	private String comment;
	/**
	 * Held as a long and read with optLong, unlike the int id in RankRecord.
	 */
	private long  recordId;
	private long sendTime; 				//发送时间
	private boolean checked;			//记录是否被选中
	private boolean showIndex;
	/**
	 * portraitUrl and nickName start empty for no-arg instances; the JSON constructor always
	 * overwrites both with optString, which gives an empty string for missing keys.
	 */
	private String portraitUrl = "";		//头像
	private String nickName = "";		//昵称名
	/** 应用Id */
	private String appId;
	private String toAppUrls;
	private String fromAppUrl;
	/** 文件名 */
	private String fileName;
	/** 文件下载的地址 */
	private String fileUrl;
	/** 记录标题 */
	private String title;
	private String detail;
	/**记录的文件类型*/
	private String MIME_Type;
	/** 记录缩略图*/
	private String minImg;
	
	
	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Leaves every field at its default, so callers fill it through setters.
	 */
	public Record(){
		
	}
	
	public Record(JSONObject jsonObject) {
		// appId arrives as a number and is stored as its decimal text: 1024 becomes "1024", and a
		// missing or non-numeric value becomes "0".
		appId = String.valueOf(jsonObject.optLong("appId"));
		sendTime = jsonObject.optLong("sendTime");
		recordId = jsonObject.optLong("recordId");
		toAppUrls = jsonObject.optString("toAppUrls");
		fromAppUrl = jsonObject.optString("fromAppUrl");
		// The nickname comes from the name key.
		nickName = jsonObject.optString("name");
		portraitUrl = jsonObject.optString("portraitUrl");
		// When present, content must be a JSON object: otherwise optJSONObject returns null and
		// the next line throws NullPointerException, which this constructor does not catch.
		if (jsonObject.has("content")) {
			JSONObject jo = jsonObject.optJSONObject("content");
			title = jo.optString("title");
			detail = jo.optString("detail");
			sourceUrl = jo.optString("sourceUrl");
			img = jo.optString("img");
			fileName=jo.optString("myFileName");
			fileUrl=jo.optString("fileUrl");
			// The payload text is read from a content key inside the content object.
			content=jo.optString("content");
			comment=jo.optString("comment");
			MIME_Type=jo.optString("MIME_Type");
			// The thumbnail address comes from img_min and has no setter, so only JSON-built
			// instances carry one.
			minImg=jo.optString("img_min");
		}
	}
	
	public String getMinImg(){
		return minImg;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getMIME_Type() {
		return MIME_Type;
	}

	public void setMIME_Type(String mIME_Type) {
		MIME_Type = mIME_Type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getToAppUrls() {
		return toAppUrls;
	}

	public void setToAppUrls(String toAppUrls) {
		this.toAppUrls = toAppUrls;
	}

	public String getFromAppUrl() {
		return fromAppUrl;
	}

	public void setFromAppUrl(String fromAppUrl) {
		this.fromAppUrl = fromAppUrl;
	}

	public boolean getShowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public boolean getChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Omits fileName, fileUrl, MIME_Type and minImg.
	 */
	@Override
	public String toString() {
		return "Record [recordId=" + recordId + ", title=" + title
				+ ", detail=" + detail + ", img=" + img + ", sourceUrl="
				+ sourceUrl + ", portraitUrl=" + portraitUrl + ", content="
				+ content + ", nickName=" + nickName + ", comment=" + comment
				+ ", toAppUrls=" + toAppUrls + ", fromAppUrl=" + fromAppUrl
				+ ", sendTime=" + sendTime + ", checked=" + checked
				+ ", showIndex=" + showIndex + ", appId=" + appId + "]";
	}
	
	
	
}
