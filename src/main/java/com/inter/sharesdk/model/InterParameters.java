/*
 * Ordered key/value list kept in two parallel lists that add always grows together, so index i in
 * getKey and getValue refers to the same pair. Duplicate keys are kept, and int or long values are
 * stored as decimal strings.
 */
package com.inter.sharesdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 请求参数，按加入的顺序保存键值对
 */
public class InterParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
