/*
 * Orders cities by their sort letter with "#" after every other value; two "#" cities compare
 * equal.
 */
package com.evlavex.android.zhanpianyi.models.mine;

import java.util.Comparator;

/**
 * 城市按拼音首字母排序,"#" 排在最后
 */
public class PinyinComp_City implements Comparator<ZpyCityX> {

	/**
	 * sortLetters must be set on both cities first, or equals throws NullPointerException.
	 * Example: B, #, A sorts to A, B, #.
	 */
	public int compare(ZpyCityX o1, ZpyCityX o2) {
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return 1;
		} else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
