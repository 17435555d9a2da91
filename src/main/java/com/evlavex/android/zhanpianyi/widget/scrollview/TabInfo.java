/*
 * Holds a tab's id, title and fragment; FragmentsAdapter and TitleIndicator read the title and
 * fragment.
 */
package com.evlavex.android.zhanpianyi.widget.scrollview;

import android.support.v4.app.Fragment;

/**
 * 一个Tab标签：编号、标题和对应的Fragment
 */
public class TabInfo {

	private int id;
	private String name;
	private Fragment fragment;

	public TabInfo(int id, String name, Fragment fragment) {
		this.id = id;
		this.name = name;
		this.fragment = fragment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
