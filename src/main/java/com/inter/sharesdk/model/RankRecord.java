/*
 * Read-only model of one ranked record, filled entirely from a flat JSON object in its only
 * constructor. Apart from the checked selection flag, which callers toggle, no field changes after
 * construction, and every getter returns the parsed value.
 */
package com.inter.sharesdk.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RankRecord implements Serializable{
	private static final long serialVersionUID = 6141917745706295100L;
	private String img;  				//图片地址
	private String sourceUrl;		//点击图片跳转网址
	/**
	 * The empty start value is always replaced in the constructor; optString yields an empty
	 * string for a missing key, so content is never null.
	 */
	private String content = "";		//记录内容
	private String comment;
	private int recordId;				//记录ID
	private long sendTime;				//发送时间
	private String title;				//记录标题
	private String fromAppIds;
	private String fromAppLogos;		//图标地址
	private int fromCountNum;			//统计计数
	private int toCountNum;
	private String toAppLogos;
	private String fileName;			//文件名
	private String fileUrl;				//文件下载的地址
	private String MIME_Type;			//记录的文件类型
	
	/** 选中状态标记 */
	private boolean checked;
	
	/**
	 * Selection state is not part of the JSON and starts false.
	 */
	public boolean isChecked(){
		return checked;
	}
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	/**
	 * Several fields use JSON keys that differ from their names: img from image, sourceUrl from
	 * url, sendTime from createTime and fileName from myFileName. Missing keys give empty strings
	 * or 0, so no String field ends up null.
	 */
	public RankRecord(JSONObject jsonObject) {
		this.img = jsonObject.optString("image");
		this.sourceUrl = jsonObject.optString("url");
		this.content = jsonObject.optString("content");
		this.comment = jsonObject.optString("comment");
		this.recordId = jsonObject.optInt("recordId");
		this.sendTime = jsonObject.optLong("createTime");
		this.title = jsonObject.optString("title");
		// Id and logo lists are kept as unparsed strings; nothing here splits them.
		this.fromAppIds = jsonObject.optString("fromAppIds");
		this.fromAppLogos = jsonObject.optString("fromAppLogos");
		// Both counts are 0 when their keys are missing or not numeric.
		this.fromCountNum = jsonObject.optInt("fromCountNum");
		this.toCountNum = jsonObject.optInt("toCountNum");
		this.toAppLogos = jsonObject.optString("toAppLogos");
		this.fileName = jsonObject.optString("myFileName");
		this.fileUrl = jsonObject.optString("fileUrl");
		this.MIME_Type = jsonObject.optString("MIME_Type");
		
	}
	
	public String getFileUrl(){
		return fileUrl;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	public String getMIME_Type(){
		return MIME_Type;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getImg(){
		return img;
	}
	
	public String getSourceUrl(){
		return sourceUrl;
	}
	
	public String getContent(){
		return content;
	}
	
	public String getComment(){
		return comment;
	}
	
	public int getRecordId(){
		return recordId;
	}
	
	public long getSendTime(){
		return sendTime;
	}

	public String getFromAppLogos() {
		return fromAppLogos;
	}

	public String getFromAppIds() {
		return fromAppIds;
	}

	public int getFromCountNum() {
		return fromCountNum;
	}

	public int getToCountNum() {
		return toCountNum;
	}

	public String getToAppLogos() {
		return toAppLogos;
	}

	/**
	 * Reports only the selection flag, not the record data.
	 */
	@Override
	public String toString() {
		return "RankRecord [checked=" + checked + "]";
	}
	
}
