/*
 * Orders provinces by their sort letter with "#" after every other value; two "#" provinces
 * compare equal.
 */
package com.evlavex.android.zhanpianyi.models.mine;

import java.util.Comparator;

/**
 * 省份按拼音首字母排序,"#" 排在最后
 */
public class PinyinComp_Pro implements Comparator<ZpyProvince> {

	/**
	 * sortLetters must be set on both provinces first, or equals throws NullPointerException.
	 * Example: #, C, A sorts to A, C, #.
	 */
	public int compare(ZpyProvince o1, ZpyProvince o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return 1;
		} else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
