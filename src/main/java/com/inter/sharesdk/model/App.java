/*
 * Holds one app entry, built either empty and filled through setters or parsed from a JSON object.
 * The JSON constructor maps flat keys onto the basic fields and then tries to read type, time,
 * brief, download link, language and version from a nested description object. isHide, order,
 * useCount, checkStatus, install state, tap and the attached SlideView are never read from JSON;
 * callers keep them through setters. No method validates or normalises values, so getters return
 * exactly what was stored.
 */
package com.inter.sharesdk.model;

import com.inter.sharesdk.widget.SlideView;

import java.io.Serializable;

import org.json.JSONObject;

public class App implements Serializable {

	private static final long serialVersionUID = -2401156419180583976L;
	private String packageName;
	private String appId;
	private String appLogo;
	private String description;
	private String name;
	private String oAuthURL;
	private String count;
	/**
	 * Defaults to 1 for both constructors; only setIsHide changes it.
	 */
	private int isHide = 1;
	private String version;
	private int isOAuth;
	private String localOAuthURL;
	private int useCount;
	private String type;
	private String time;
	private String brief;
	private String downURL;
	private String language;
	private boolean isInstall;
	/**
	 * Boxed, so it can hold null through setOrder; both constructors leave it at -1.
	 */
	private Integer order = -1;
	private String tap;
	
	/**
	 * View reference attached by the caller; never set from JSON.
	 */
	private SlideView slideView;
	
	/**
	 * Starts at 0 and changes only through setCheckStatus.
	 */
	private int checkStatus = 0;
	
	public App(){
		
	}

	/**
	 * optString and optInt return an empty string or 0 for missing keys, so the fields set
	 * directly here are never null; only the nested description fields can stay null.
	 */
	public App(JSONObject jsonObject){
		this.packageName = jsonObject.optString("appPackage");
		this.appId = jsonObject.optString("appId");
		// The img path is appended to a fixed host prefix, so a missing img still yields the bare
		// prefix rather than an empty string.
		this.appLogo = "http://www.cloudlink.example"+jsonObject.optString("img");
		this.description = jsonObject.optString("description");
		this.name = jsonObject.optString("name");
		this.oAuthURL = jsonObject.optString("oAuthURL");
		this.isOAuth = jsonObject.optInt("isOAuth");
		this.localOAuthURL = jsonObject.optString("localOAuthURL");
		this.count = jsonObject.optString("count");
		
		// "description" may also carry a nested object with details
		if(jsonObject.has("description")){
			// When description is a plain string, optJSONObject returns null and the first
			// optString throws NullPointerException; the empty catch swallows it, leaving type,
			// time, brief, downURL, language and version null. When description is an object, the
			// description field above holds its JSON text.
			try {
				JSONObject desc = jsonObject.optJSONObject("description");
				this.type = desc.optString("type");
				this.time = desc.optString("time");
				this.brief = desc.optString("brief");
				this.downURL = desc.optString("downURL");
				this.language = desc.optString("language");
				this.version = desc.optString("version");
			} catch (Exception e) {
			}
		}
	}
	
	public String getTap() {
		return tap;
	}

	public void setTap(String tap) {
		this.tap = tap;
	}


	/**
	 * Reports the flag last passed to setInstall; nothing here checks the device.
	 */
	public boolean getInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public SlideView getSlideView() {
		return slideView;
	}


	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDownURL() {
		return downURL;
	}

	public void setDownURL(String downURL) {
		this.downURL = downURL;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Read with optInt, so 0 when the isOAuth key is missing or not numeric.
	 */
	public int getIsOAuth() {
		return isOAuth;
	}



	public void setIsOAuth(int isOAuth) {
		this.isOAuth = isOAuth;
	}



	public String getLocalOAuthURL() {
		return localOAuthURL;
	}



	public void setLocalOAuthURL(String localOAuthURL) {
		this.localOAuthURL = localOAuthURL;
	}

	
	
	public int getIsHide() {
		return isHide;
	}



	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}



	public int getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(int checkStatus) {
		this.checkStatus = checkStatus;
	}


	public int getUseCount() {
		return useCount;
	}


	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	/**
	 * Returns -1 unless setOrder was called, and null after setOrder(null).
	 */
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getoAuthURL() {
		return oAuthURL;
	}

	public void setoAuthURL(String oAuthURL) {
		this.oAuthURL = oAuthURL;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String versionName) {
		this.name = versionName;
	}

	/**
	 * Labelled Platform, and leaves out the description-object fields, count, OAuth flag, local
	 * OAuth URL, install state and check status.
	 */
	@Override
	public String toString() {
		return "Platform [packageName=" + packageName + ", appId=" + appId
				+ ", appLogo=" + appLogo + ", description=" + description
				+ ", name=" + name + ", isHide=" + isHide + ", useCount="
				+ useCount + ", order=" + order + ", oAuthURL=" + oAuthURL
				+ "]";
	}
	
	
	
}
