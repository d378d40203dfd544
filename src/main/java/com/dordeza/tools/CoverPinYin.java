package com.dordeza.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese characters (pinyin4j); other characters come back as they are.
 */
public class CoverPinYin {

	/**
	 * Pinyin (lower case, no tone) of the first character of hz when it is a Chinese one, else hz.
	 */
	public static String Convert1HZ(String hz) {
		if (hz == null || hz.length() == 0) {
			return hz;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(hz.charAt(0), format);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hz;
	}
}
