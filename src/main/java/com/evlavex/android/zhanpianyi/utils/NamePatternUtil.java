/*
 * Name checks by regular expressions over the CJK range U+4E00–U+9FA5 and ASCII letters; each
 * method tests one kind of name.
 */
package com.evlavex.android.zhanpianyi.utils;

/**
 * 姓名格式：至少4个英文字母或2个汉字，最长20个汉字或40个英文字母（一个汉字按两个字母计）
 */
public class NamePatternUtil {

	private NamePatternUtil() {
	}

	/**
	 * @return 2~20个汉字
	 */
	public static boolean isChinese(String name) {
		return name.matches("[\\u4e00-\\u9fa5]{2,20}");
	}

	/**
	 * @return 4~40个英文字母
	 */
	public static boolean isEnglish(String name) {
		return name.matches("[A-Za-z]{4,40}");
	}

	/**
	 * @return 汉字与英文字母都有，按汉字2、字母1计长度在4~40之间
	 */
	public static boolean isMixEnglishChinese(String name) {
		if (!name.matches("[\\u4e00-\\u9fa5A-Za-z]+") || !name.matches(".*[\\u4e00-\\u9fa5].*")
				|| !name.matches(".*[A-Za-z].*")) {
			return false;
		}
		int length = 0;
		for (int i = 0; i < name.length(); i++) {
			// Anything outside ASCII counts as 2, so one Chinese character plus "ab" weighs 4 and
			// passes.
			length += name.charAt(i) < 128 ? 1 : 2;
		}
		return length >= 4 && length <= 40;
	}
}
