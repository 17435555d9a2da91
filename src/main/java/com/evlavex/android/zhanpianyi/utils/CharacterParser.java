/*
 * Converts Han characters one at a time to lowercase ASCII pinyin through one shared ICU
 * transliterator, and copies all other characters unchanged.
 */
package com.evlavex.android.zhanpianyi.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（小写、无分隔），其他字符不变
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * The chain turns Han into Latin with tone marks, strips those to ASCII, then lowercases.
	 */
	private final Transliterator toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	private CharacterParser() {
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 如"重庆市"为"zhongqingshi"（多音字取常用读音），"ABC市"为"ABCshi"
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Only Han characters go through the transliterator, so letters and digits keep their
			// case.
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				// trim drops any spacing the transliterator adds, so syllables join with no
				// separator.
				sb.append(toPinyin.transliterate(String.valueOf(c)).trim());
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
