/*
 * Shows a hotel's reviews in three swipeable tabs, one page each for the categories "1", "0" and
 * "-1", with a radio button per tab. onCreate reads the hotel id and three counts from the intent
 * and labels the buttons. It then builds the fragments, the pager and the button listener in that
 * order. The radio group and the pager drive each other: picking a button moves the pager, and
 * settling on a page checks the matching button.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class HotelCommentActivity extends BaseBackActivity {
	private TextView		titleView;
	List<Fragment>			allFragments;
	Fragment				positiveFragment;
	Fragment				neutralFragment;
	Fragment				negativeFragment;
	@ViewInject(R.id.rb_comment_positive)
	RadioButton				commentPositive;
	@ViewInject(R.id.rb_comment_neutral)
	RadioButton				commentNeutral;
	@ViewInject(R.id.rb_comment_negative)
	RadioButton				commentNegative;

	CustomViewPager			mPager;
	@ViewInject(R.id.comment_radio_group)
	RadioGroup				commentRadioGroup;
	/**
	 * Needs at least three entries, in the order positive, neutral, negative; the labels read
	 * indexes 0 to 2 without a check.
	 */
	String[]				commentCount;

	String					hotelID;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_comment_activity);
		// Must run first because it injects the annotated radio buttons and group that the
		// following lines and listeners use.
		initUIBegin();
		hotelID = getIntent().getStringExtra("HotelID");
		commentCount = getIntent().getStringArrayExtra("commentCount");
		LogUtils.i("commentCount--->" + commentCount);
		commentPositive.setText("好评\n" + commentCount[0] + "条");
		commentNeutral.setText("中评\n" + commentCount[1] + "条");
		commentNegative.setText("差评\n" + commentCount[2] + "条");

		// Runs after hotelID is read, because each fragment copies the id into its arguments when
		// it is constructed.
		initFragment();
		initViewPager();
		initRadioButtonsListener();
	}

	/**
	 * Serves the fragments from allFragments, which must be filled before the pager receives this
	 * adapter.
	 */
	private FragmentStatePagerAdapter	mAdapter	= new FragmentStatePagerAdapter(getSupportFragmentManager()) {

														@Override
														public Fragment getItem(int position){
															return allFragments.get(position);
														}

														@Override
														public int getCount(){
															return allFragments.size();
														}

														@Override
														public int getItemPosition(Object object){
															return super.getItemPosition(object);
														}
													};

	private ViewPager.SimpleOnPageChangeListener	mPagerListener	= new ViewPager.SimpleOnPageChangeListener() {
																			@Override
																			public void onPageScrollStateChanged(int state){
																				super.onPageScrollStateChanged(state);
																				LogUtils.i("state--> " + state);
																			}

																			@Override
																			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
																				LogUtils.i("onPageScrolled--->" + position + "  " + positionOffset + "  " + positionOffsetPixels);
																			}

																			@Override
																			public void onPageSelected(int position){
																				// Checking a button fires the group listener, which
																				// sets the pager to the page already shown, so the
																				// round trip ends there.
																				switch (position){
																					case 0:
																					commentPositive.setChecked(true);
																					break;
																					case 1:
																					commentNeutral.setChecked(true);
																					break;
																					case 2:
																					commentNegative.setChecked(true);
																					break;
																				}
																			}
																		};


	private void initViewPager(){
		mPager = (CustomViewPager) findViewById(R.id.comment_viewpager);
		mPager.setOnPageChangeListener(mPagerListener);
		// A limit of 3 keeps all three pages alive, so each category loads once and keeps its
		// loaded entries while the user switches tabs.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setIsCanScroll(true);
	}

	private void initRadioButtonsListener(){
		commentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				// Pages 0, 1 and 2 follow the order in which initFragment adds the fragments.
				switch (checkedId){
					case R.id.rb_comment_positive:
					mPager.setCurrentItem(0);
					break;
					case R.id.rb_comment_neutral:
					mPager.setCurrentItem(1);
					break;
					case R.id.rb_comment_negative:
					mPager.setCurrentItem(2);
					break;
					default:
					break;
				}
			}
		});

	}

	private void initFragment(){
		positiveFragment = new Fragment_Viewpager_Comment_Item(hotelID, "1");
		neutralFragment = new Fragment_Viewpager_Comment_Item(hotelID, "0");
		negativeFragment = new Fragment_Viewpager_Comment_Item(hotelID, "-1");
		// Reuses the list if it exists and clears it, so repeated calls keep exactly three pages.
		if (allFragments == null){
			allFragments = new ArrayList<Fragment>();
		}else{
			allFragments.clear();
		}
		allFragments.add(positiveFragment);
		allFragments.add(neutralFragment);
		allFragments.add(negativeFragment);
	}

	private void initUIBegin(){
		ViewUtils.inject(this);
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("酒店评论");
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){

				finish();
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
