/*
 * List helpers: an emptiness check, a reversed copy, and duplicate removal that keeps the original
 * order.
 */
package com.solmeno.frame.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtils {

	/**
	 * null或没有元素
	 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * 倒序后的新列表，null时返回空列表
	 */
	public static <T> ArrayList<T> invertList(List<T> list) {
		ArrayList<T> inverted = new ArrayList<T>();
		if (list != null) {
			// Example: [a, b, c] gives [c, b, a], and the input list is not changed.
			for (int i = list.size() - 1; i >= 0; i--) {
				inverted.add(list.get(i));
			}
		}
		return inverted;
	}

	/**
	 * 去掉重复项，保留每项第一次出现的位置
	 */
	public static List<String> removeDuplicate(List<String> list) {
		// LinkedHashSet keeps insertion order and drops later equal strings, so [a, b, a, c] gives
		// [a, b, c]. A null list throws.
		return new ArrayList<String>(new LinkedHashSet<String>(list));
	}
}
