/*
 * The three fields are set only in the constructor. equals and hashCode both use desc alone, so
 * Emotions behave consistently as keys in hash-based collections.
 */
package com.solmeno.frame.emotion;

import java.io.Serializable;

/**
 * 一个表情：编号face（数字串）、文字描述desc（形如"[微笑]"）和图片资源res。
 * 相等只看desc，查找时用new Emotion(null, "[微笑]", -1)；排序按编号。
 */
public class Emotion implements Comparable<Emotion>, Serializable {

	private static final long serialVersionUID = 1L;

	private String face;
	private String desc;
	private int res;

	public Emotion(String face, String desc, int res) {
		this.face = face;
		this.desc = desc;
		this.res = res;
	}

	public String getFace() {
		return face;
	}

	public String getDesc() {
		return desc;
	}

	public int getRes() {
		return res;
	}

	@Override
	public int compareTo(Emotion another) {
		return Integer.valueOf(number()).compareTo(another.number());
	}

	/**
	 * A null or non-numeric face becomes Integer.MAX_VALUE, so such emotions sort after the
	 * numbered ones.
	 */
	private int number() {
		try {
			return Integer.parseInt(face);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Emotion)) {
			return false;
		}
		Emotion other = (Emotion) o;
		// Two null descs count as equal, matching hashCode's 0 for null.
		return desc == null ? other.desc == null : desc.equals(other.desc);
	}

	@Override
	public int hashCode() {
		return desc == null ? 0 : desc.hashCode();
	}
}
