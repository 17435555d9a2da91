/*
 * A new cell counts as an image (type 1) until setType changes it; photo stays null until a caller
 * sets it.
 */
package com.solmeno.circle.bean.ui;

import com.solmeno.frame.photo.PhotoSelectBean;

/**
 * 发布动态图片格子里的一项：1 图片，2 删除按钮，3 添加按钮
 */
public class PostWavePhotoBean {

	private int type = 1;
	private PhotoSelectBean photo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public PhotoSelectBean getPhoto() {
		return photo;
	}

	public void setPhoto(PhotoSelectBean photo) {
		this.photo = photo;
	}
}
