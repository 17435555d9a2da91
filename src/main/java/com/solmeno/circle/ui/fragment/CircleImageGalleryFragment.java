/*
 * Shows a list of image URIs as swipeable pages, one ImageDetailFragment per URI, starting at a
 * given index. The list and start index come from the fields set by newInstance or from the saved
 * arguments.
 */
package com.solmeno.circle.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solmeno.frame.ui.fragment.BaseFragment;
import com.evlavex.android.zhanpianyi.R;

import java.util.ArrayList;
import java.util.List;

public class CircleImageGalleryFragment extends BaseFragment{
	private ViewPager viewPager;
	private List<String> imageUris;
	private int curIndex;
	
	/**
	 * The list and index are set on fields and also kept as arguments, so a recreated fragment
	 * can restore them. imageUris must be non-null before setUpView runs.
	 */
	public static CircleImageGalleryFragment newInstance(List<String> imageUris,int curIndex){
		CircleImageGalleryFragment frag=new CircleImageGalleryFragment();
		frag.imageUris=imageUris;
		frag.curIndex=curIndex;
		Bundle args=new Bundle();
		args.putStringArrayList("imageUris",new ArrayList<String>(imageUris));
		args.putInt("curIndex",curIndex);
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.circle_image_gallery_fragment;
	}

	@Override
	protected void setUpView(View view) {
		// After the system recreates the fragment through its no-argument constructor, the fields
		// are empty, so they are read back from the arguments.
		if(imageUris==null&&getArguments()!=null){
			imageUris=getArguments().getStringArrayList("imageUris");
			curIndex=getArguments().getInt("curIndex");
		}
		viewPager=(ViewPager) view.findViewById(R.id.view_pager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		viewPager.setAdapter(new ImagePagerAdapter(getChildFragmentManager()));
		// An index past the end is ignored, so the pager stays on page 0. For example, curIndex 5
		// with 3 URIs shows the first image.
		if(curIndex<imageUris.size()){
			viewPager.setCurrentItem(curIndex);
		}
	}
	
	
	/**
	 * FragmentStatePagerAdapter keeps saved state for pages that leave the screen, and getItem
	 * rebuilds them from imageUris by position.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(imageUris.get(position));
		}

		@Override
		public int getCount() {
			return imageUris.size();
		}
	}

}
