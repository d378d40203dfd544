/*
 * Keeps JSON array values in insertion order and writes them back as text, rendering each element
 * through JSONObject.valueToString so nested values, strings and NULL follow the same rules as
 * object members.
 */
package com.dordeza.json;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered sequence of values, written as [v1,v2,...].
 */
public class JSONArray {
	private final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * The value at index; a missing index throws.
	 */
	public Object get(int index) throws JSONException {
		// A negative or too-large index throws JSONException here instead of the list's own
		// IndexOutOfBoundsException.
		if (index < 0 || index >= list.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return list.get(index);
	}

	public int length() {
		return list.size();
	}

	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}
}
