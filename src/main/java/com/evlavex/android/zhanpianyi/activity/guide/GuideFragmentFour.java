/*
 * Guide page on the fragment_guide_four layout that leads into the app. When the pager marks it
 * visible, getUI reveals the scroll view, image and text block with a slide-in, runs the money
 * counter and posts two delayed updates; onStop resets the scroll view's scrolled flag. Its open
 * image starts LoadAppActivity and finishes the guide activity.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavex.android.zhanpianyi.LoadAppActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.AutoScrollView;
import com.evlavex.android.zhanpianyi.widget.RunningTextView;

public class GuideFragmentFour extends Fragment {
	private ImageView getView,openView, imageView;
	private View view;
	private RunningTextView moneyView;
	Handler handler;
	Runnable updateThread;
	private AutoScrollView scrollView;
	private LinearLayout guideLinear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guide_four, container, false);
		scrollView = (AutoScrollView) view.findViewById(R.id.auto_scrollview);
		return view;
	}

	protected boolean isVisible;
	/**
	 * Visibility, not view creation, drives the animations here, and getUI needs view from
	 * onCreateView, so the hint must turn true only after the view exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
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

	private void getUI() {
		openView = (ImageView) view.findViewById(R.id.guide_four_open);
		getView = (ImageView) view.findViewById(R.id.guide_four_get);
		imageView = (ImageView) view.findViewById(R.id.guide_four);
		guideLinear = (LinearLayout) view.findViewById(R.id.guide_four_linear);

		// Set on each visible call and cleared in onStop, so the flag tracks whether this page is
		// in use.
		if (!scrollView.isScrolled()) {
			scrollView.setScrolled(true);
		}
		imageView.setVisibility(View.VISIBLE);
		guideLinear.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		scrollView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));
		imageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));
		guideLinear.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));
		moneyView = (RunningTextView) view.findViewById(R.id.guide_four_money);
		moneyView.playNumber(3258.0, 0.0);
		// The two posts are independent: overwriting handler and updateThread does not remove the
		// first one, so the 500 ms reveal and the 4000 ms colour change both run.
		handler = new Handler();
		updateThread = new Runnable() {
			@Override
			public void run() {
				// The fragment may be detached by the time this runs 500 ms later, and
				// getActivity() then returns null, so the reveal is skipped.
				if (getActivity() == null) {
					return;
				}
				openView.setVisibility(View.VISIBLE);
				openView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));
			}

		};
		handler.postDelayed(updateThread, 500);
		handler = new Handler();
		updateThread = new Runnable() {
			@Override
			public void run() {
				getView.setBackgroundResource(R.drawable.guide_four_get_yellow);
			}

		};
		handler.postDelayed(updateThread, 4000);

		openView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts LoadAppActivity first, then finishes the guide activity so it is removed
				// from the back stack.
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoadAppActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		if (scrollView.isScrolled()) {
			scrollView.setScrolled(false);
		}
		super.onStop();
	}
}
