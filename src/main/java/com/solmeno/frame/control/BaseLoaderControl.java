/*
 * Acts on behalf of a BaseFragment once attach has linked it. Loaders start through the fragment's
 * LoaderManager, and a single loading dialog shows on the fragment's Activity until it is
 * dismissed.
 */
package com.solmeno.frame.control;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.solmeno.frame.ui.fragment.BaseFragment;
import com.solmeno.frame.util.DialogManager;

/**
 * Fragment的控制器：用Fragment的LoaderManager加载数据，并显示操作中的等待框
 */
public class BaseLoaderControl<F extends BaseFragment> {

	private F fragment;

	private Dialog interactingDialog;

	@SuppressWarnings("unchecked")
	public void attach(BaseFragment fragment) {
		// Unchecked: because of erasure, a fragment of the wrong type is not caught here but only
		// later, where it is used as F.
		this.fragment = (F) fragment;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public F getFragment() {
		return fragment;
	}

	/**
	 * Fragment所在的Activity，未关联时为null
	 */
	public Context getContext() {
		return fragment == null ? null : fragment.getActivity();
	}

	public void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
		// attach must be called first, since the fragment is used here without a null check.
		fragment.getLoaderManager().initLoader(id, args, callbacks);
	}

	public void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<Cursor> callbacks) {
		fragment.getLoaderManager().restartLoader(id, args, callbacks);
	}

	public void showInteractingProgressDialog(String message) {
		// While a dialog is showing, later calls do nothing, so their message is never shown.
		if (interactingDialog == null || !interactingDialog.isShowing()) {
			interactingDialog = DialogManager.getLoadingDialog(getContext(), message);
			interactingDialog.show();
		}
	}

	public void dismissInteractingProgressDialog() {
		if (interactingDialog != null && interactingDialog.isShowing()) {
			interactingDialog.dismiss();
		}
		// Cleared even when not showing, so the next call to show always builds a new dialog.
		interactingDialog = null;
	}
}
