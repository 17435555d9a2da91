/*
 * Guide page built on the fragment_guide_four layout. Its animations start from setUserVisibleHint
 * rather than onCreateView: each time the page becomes visible, getUI finds the views, sets the
 * AutoScrollView's scrolled flag, fades in the content, runs the money counter and schedules two
 * delayed changes; onStop clears the flag again. Tapping the open image finishes the host
 * activity.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.AutoScrollView;
import com.evlavex.android.zhanpianyi.widget.RunningTextView;

public class GuideFragmentFive extends Fragment {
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
	 * The pager calls this when the page is shown or hidden; getUI reads the inflated view, so it
	 * depends on onCreateView having already run.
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

		// The flag is set here and cleared in onStop, so it stays true from the first visible call
		// until the fragment stops.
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
		// Both tasks post to the looper of the calling thread. Reassigning handler and
		// updateThread below does not cancel the first post, so the open image appears after 500
		// ms and the get image turns yellow after 4000 ms; each visible call posts both again.
		handler = new Handler();
		updateThread = new Runnable() {
			@Override
			public void run() {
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
