/*
 * Holds the state of one selectable image: its URI, the selected flag and the address set after
 * upload. It is Serializable so it can go into a Bundle or Intent extra.
 */
package com.solmeno.frame.photo;

import java.io.Serializable;

/**
 * 一张可选的图片：uri（"file://"加路径，重新编码后为文件路径）、是否选中、上传后服务器给的地址
 */
public class PhotoSelectBean implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable while the fields don't change.
	 */
	private static final long serialVersionUID = 1L;

	private String uri;
	private boolean selected;
	private String thumbnailPath;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
