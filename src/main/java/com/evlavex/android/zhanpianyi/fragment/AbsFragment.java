/*
 * Base for page fragments: the subclass names a layout, which is inflated in onCreateView, and
 * init runs once the host activity exists, so the views are ready there.
 */
package com.evlavex.android.zhanpianyi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面Fragment基类：子类给出布局（getViewId）并在init中初始化界面
 */
public abstract class AbsFragment extends Fragment {

	private View mView;

	/**
	 * 布局文件ID
	 */
	protected abstract int getViewId();

	/**
	 * 界面创建后初始化
	 */
	protected abstract void init();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the view to container to the fragment manager, not the
		// inflater.
		mView = inflater.inflate(getViewId(), container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * 在本页面的布局中查找View
	 */
	protected View findViewById(int id) {
		// Only valid after onCreateView, because before that mView is null and this throws
		// NullPointerException.
		return mView.findViewById(id);
	}
}
