/*
 * Turns a JSON object string into a HashMap of string keys to values through Gson; the anonymous
 * TypeToken subclass keeps the generic map type available at runtime.
 */
package com.inter.sharesdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class JsonUtils {

	private Gson gson = new Gson();

	/**
	 * json 对象转为 map
	 */
	public HashMap<String, Object> fromJson(String json) {
		return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
	}
}
