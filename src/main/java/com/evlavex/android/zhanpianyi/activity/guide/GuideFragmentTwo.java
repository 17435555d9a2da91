/*
 * Second page of the guide. It inflates its layout once, and each time setUserVisibleHint reports
 * the page visible, it shows two overlay images and plays their animations again.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evlavex.android.zhanpianyi.R;

/**
 * Second guide page. Like the later pages, its animations start each time setUserVisibleHint
 * reports it visible.
 */
public class GuideFragmentTwo extends Fragment {
	private ImageView overImgA, overImgB;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept so getUI can look up the overlay images later.
		view = inflater.inflate(R.layout.fragment_guide_two, container, false);

		return view;
	}

	/**
	 * Expects view to be already inflated. It shows both images and starts each one's animation,
	 * so a page that becomes visible again replays them.
	 */
	private void getUI() {
		overImgA = (ImageView) view.findViewById(R.id.over_guide_two_a);
		overImgB = (ImageView) view.findViewById(R.id.over_guide_two_b);

		overImgA.setVisibility(View.VISIBLE);
		overImgA.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_two_a));
		overImgB.setVisibility(View.VISIBLE);
		overImgB.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_two_b));
	}

	/**
	 * Mirrors the latest visibility hint.
	 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Read after super so it holds the value just passed in.
		if (this.getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	protected void onInvisible() {
	}

	protected void onVisible() {
		getUI();
	}
}
