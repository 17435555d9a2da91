/*
 * Holds a popup entry's title; setItemTv stores new text and, once TitlePopup has attached its
 * listener, refreshes the view that shows it.
 */
package com.solmeno.circle.ui.widget;

/**
 * TitlePopup里的一项，文字可改
 */
public class ActionItem {

	public CharSequence mTitle;

	/** 文字改变时更新显示这一项的控件，由TitlePopup设置 */
	TitlePopup.ActionListener listener;

	public ActionItem(String title) {
		this.mTitle = title;
	}

	public void setItemTv(String title) {
		this.mTitle = title;
		if (listener != null) {
			listener.onTitleChanged(this);
		}
	}
}
