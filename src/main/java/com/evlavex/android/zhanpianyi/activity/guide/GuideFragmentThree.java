/*
 * Guide page that animates ten images in when it becomes visible. setUserVisibleHint calls
 * onVisible, which runs getUI: it looks up the images in the inflated view, makes each visible,
 * starts its own animation resource and posts a task that hides the first pair after 3500 ms.
 * Nothing is started in onCreateView, so nothing plays until the pager marks the page visible.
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

import com.evlavex.android.zhanpianyi.R;

public class GuideFragmentThree extends Fragment {
	private ImageView ImageA, overImgA, ImageB, overImgB, overImgPerson, overImgQQ, overImgWeixin, overImgMessage, overImgFriend,overImgline;

	Handler handler;
	Runnable updateThread;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guide_three, container, false);

		return view;
	}


	/**
	 * Runs on every visible call, so the animations and the hide task start again each time the
	 * page is shown; ImageA and overImgA stay gone after the task until the next call makes them
	 * visible again.
	 */
	private void getUI() {
		overImgA = (ImageView) view.findViewById(R.id.over_guide_three_a);
		ImageA = (ImageView) view.findViewById(R.id.guide_three_a);
		ImageB = (ImageView) view.findViewById(R.id.guide_three_b);
		overImgline = (ImageView) view.findViewById(R.id.over_guide_line);
		overImgB = (ImageView) view.findViewById(R.id.over_guide_three_b);
		overImgFriend = (ImageView) view.findViewById(R.id.guide_friend);
		overImgMessage = (ImageView) view.findViewById(R.id.guide_message);
		overImgWeixin = (ImageView) view.findViewById(R.id.guide_weixin);
		overImgQQ = (ImageView) view.findViewById(R.id.guide_qq);
		overImgPerson = (ImageView) view.findViewById(R.id.guide_person);

		ImageA.setVisibility(View.VISIBLE);
		ImageA.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));

		overImgA.setVisibility(View.VISIBLE);
		overImgA.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_two_a));

		// The hide task runs 3500 ms after this point while the remaining images are made visible
		// and start animating at once, so for that span both groups are on screen.
		handler = new Handler();
		updateThread = new Runnable() {
			@Override
			public void run() {
				overImgA.setVisibility(View.GONE);
				ImageA.setVisibility(View.GONE);
			}

		};
		handler.postDelayed(updateThread, 3500);
		ImageB.setVisibility(View.VISIBLE);
		ImageB.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_a));
		overImgB.setVisibility(View.VISIBLE);
		overImgB.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_b));

		overImgline.setVisibility(View.VISIBLE);
		overImgline.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_line));
		overImgPerson.setVisibility(View.VISIBLE);
		overImgPerson.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_person));
		overImgFriend.setVisibility(View.VISIBLE);
		overImgFriend.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_friend));
		overImgWeixin.setVisibility(View.VISIBLE);
		overImgWeixin.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_weixin));
		overImgMessage.setVisibility(View.VISIBLE);
		overImgMessage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_message));
		overImgQQ.setVisibility(View.VISIBLE);
		overImgQQ.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_three_qq));
	}

	protected boolean isVisible;

	/**
	 * view is only set in onCreateView, so getUI depends on that having run before the hint turns
	 * true.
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
}
