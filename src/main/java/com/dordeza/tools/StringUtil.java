package com.dordeza.tools;

public class StringUtil {

	/**
	 * First letter of the pinyin of a name's first character; a blank for an empty name.
	 */
	public static String getFirstLetter(String name) {
		if (name == null || name.length() == 0) {
			return " ";
		}
		return CoverPinYin.Convert1HZ(name.substring(0, 1)).substring(0, 1);
	}
}
