/*
 * Pairs an image list with a count of selected images. The count is stored, not computed from the
 * list's flags, so callers must keep the two in step.
 */
package com.solmeno.frame.photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片列表和其中已选中的张数
 */
public class PhotoSelectList implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<PhotoSelectBean> list;
	private int count;

	public ArrayList<PhotoSelectBean> getList() {
		return list;
	}

	public void setList(ArrayList<PhotoSelectBean> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
