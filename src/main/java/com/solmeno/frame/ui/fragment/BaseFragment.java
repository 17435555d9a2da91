/*
 * Fragment that owns one loader control. setControl attaches the control to this fragment at once,
 * and the fragment's onActivityCreated is passed on to it. Set the control before
 * onActivityCreated, or its onActivityCreated is never called.
 */
package com.solmeno.frame.ui.fragment;

import android.os.Bundle;

import com.solmeno.frame.control.BaseLoaderControl;

/**
 * 带控制器的Fragment：控制器随Fragment的onActivityCreated开始工作
 */
public abstract class BaseFragment extends AbstractFragment {

	private BaseLoaderControl<?> control;

	public void setControl(BaseLoaderControl<?> control) {
		// A null control throws here, because attach is called on it.
		this.control = control;
		control.attach(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (control != null) {
			control.onActivityCreated(savedInstanceState);
		}
	}

	public void finishActivity() {
		// getActivity is null once the fragment is detached, so the call is skipped then.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
