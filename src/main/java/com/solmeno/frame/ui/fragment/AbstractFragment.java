/*
 * Base fragment whose subclasses supply a layout id and a view-setup step. onCreateView passes the
 * inflater through an overridable hook, inflates the layout without attaching it, then hands the
 * root to setUpView before returning it. It also offers toast helpers bound to the application
 * context, a back-button binder that finishes the host activity, and forwards previous/next
 * requests to an optional PageNavigatorListener kept in a field.
 */
package com.solmeno.frame.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmeno.circle.ApplicationUtil;

public abstract class AbstractFragment extends Fragment {

	/**
	 * Receives this fragment plus an arbitrary payload, so one listener can tell which page asked
	 * to move.
	 */
	public interface PageNavigatorListener {
		void onClickPre(Fragment curtFragment, Object object);

		void onClickNext(Fragment curtFragment, Object object);
	}

	private PageNavigatorListener pageChangeListener;

	protected abstract int getInflateLayout();

	protected abstract void setUpView(View rootView);

	public AbstractFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Subclasses can return a themed or wrapped inflater here; the default returns it
		// unchanged.
		inflater = configureLayoutInflater(inflater);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(getInflateLayout(), container, false);
		setUpView(rootView);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected LayoutInflater configureLayoutInflater(LayoutInflater inflater) {
		return inflater;
	}

	public void showShortToast(String message) {
		// The application context is used instead of the activity, so the toast does not depend on
		// this fragment being attached.
		Toast.makeText(ApplicationUtil.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int message) {
		Toast.makeText(ApplicationUtil.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	protected void setBackButton(View backButton) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractFragment.this.getActivity().finish();
			}
		};
		// A null view is ignored, so layouts without a back button can call this freely.
		if (backButton != null) {
			backButton.setOnClickListener(listener);
		}
	}

	protected void onClickBack(Object params) {
		// Without a listener set, the back and next requests are silently dropped.
		if (pageChangeListener != null) {
			pageChangeListener.onClickPre(this, params);
		}

	}

	protected void onClickNext(Object params) {
		if (pageChangeListener != null) {
			pageChangeListener.onClickNext(this, params);
		}
	}

	public PageNavigatorListener getPageChangeListener() {
		return pageChangeListener;
	}

	public void setPageChangeListener(PageNavigatorListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

}
