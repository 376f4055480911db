/*
 * One app category built from a JSON object. Missing keys become empty strings through optString,
 * and select starts at 0 and is the only field that changes afterward.
 */
package com.inter.sharesdk.model;

import org.json.JSONObject;

/**
 * @Description 应用分类，来自服务器返回的 typeList
 */
public class Category {

	private String typeId;
	private String typeName;
	private String imgUrl;
	private int select = 0;

	public Category(JSONObject jsonObject) {
		this.typeId = jsonObject.optString("typeId");
		this.typeName = jsonObject.optString("typeName");
		this.imgUrl = jsonObject.optString("imgUrl");
	}

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}
}
