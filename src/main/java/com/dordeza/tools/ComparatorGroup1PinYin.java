/*
 * Orders maps by the string each holds under the key given at construction, ascending by
 * String.compareTo; a missing or null value counts as "" and so sorts first.
 */
package com.dordeza.tools;

import java.util.Comparator;
import java.util.Map;

/**
 * 通信应用设置界面 排序 拼音排序 过滤 过滤拼音数据
 * 
 */
public class ComparatorGroup1PinYin implements Comparator<Map<String, String>> {
	String key = "";

	public ComparatorGroup1PinYin(String _key) {
		this.key = _key;
	}

	// 升序的拼音过滤器

	@Override
	public int compare(Map<String, String> object1, Map<String, String> object2) {
		String obj1 = object1.get(key);
		String obj2 = object2.get(key);

		if (obj1 == null) {
			obj1 = "";
		}
		if (obj2 == null) {
			obj2 = "";
		}

		return obj1.compareTo(obj2);
	}

}
