/*
 * Holds one album: its name, a count, its images and whether it is the album being shown.
 */
package com.solmeno.frame.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：名称、图片数、图片列表，以及是否是当前显示的相册
 */
public class PhotoAlbumBean {

	/**
	 * Public and separate from imageList, so nothing here keeps it in step with the list. The
	 * adapter displays this value.
	 */
	public int imageNum;

	private String albumName;
	private boolean selected;
	private ArrayList<PhotoSelectBean> imageList = new ArrayList<PhotoSelectBean>();

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns the internal list itself, so callers can change it in place.
	 */
	public List<PhotoSelectBean> getImageList() {
		return imageList;
	}

	/**
	 * Copies into a new ArrayList, so later changes to the caller's list don't reach this album. A
	 * null argument throws NullPointerException.
	 */
	public void setImageList(List<PhotoSelectBean> imageList) {
		this.imageList = new ArrayList<PhotoSelectBean>(imageList);
	}
}
