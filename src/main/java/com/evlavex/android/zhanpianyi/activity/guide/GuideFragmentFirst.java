/*
 * First guide page: when its view is created it slides in the move image and makes the over_move
 * image visible before starting that image's own animation.
 */
package com.evlavex.android.zhanpianyi.activity.guide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evlavex.android.zhanpianyi.R;

@SuppressLint("NewApi")
public class GuideFragmentFirst extends Fragment {
	private ImageView moveView, overMoveView;
	Handler handler;
	Runnable updateThread;


	/**
	 * Unlike the later guide pages, the animations start here in onCreateView, not on a visibility
	 * change.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_first, container, false);
		moveView = (ImageView)view.findViewById(R.id.move);
		overMoveView = (ImageView)view.findViewById(R.id.over_move);

		moveView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bg_in));
		overMoveView.setVisibility(View.VISIBLE);
    	overMoveView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_guide_one));

		return view;
	}
	

}
