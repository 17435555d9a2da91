/*
 * Header for a pull-to-refresh timeline. initView inflates a layout, looks up its child views,
 * adds the inflated container at a preset height and wires the notification banner. Callers resize
 * the container through setVisiableHeight and compare against the height getters, which run the
 * static constants through DisplayUtil.convertDpToPixel. Other methods fill in the name, avatar
 * and notification count, toggle parts of the header and attach click listeners supplied by the
 * caller.
 */
package com.solmeno.frame.ui.pulllistview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeno.circle.ui.activity.ActHuhooCircleNotification;
import com.solmeno.circle.ui.widget.GImageLoader;
import com.solmeno.frame.util.DisplayUtil;
import com.evlavex.android.zhanpianyi.R;

public class CircleHomepageHeader extends LinearLayout {

	//圆圈首页顶部控件的初始高度
	public static int DEFAULT_VISIABLE_HEADER_HEIGHT = 250;

	//下拉到刷新位置满足刷新的条件时的高度
	public static int PULL_TO_REFRESH_HEIGHT = 80;

	//刷新时的高度
	public static int FRESHING_HEIGHT = DEFAULT_VISIABLE_HEADER_HEIGHT + PULL_TO_REFRESH_HEIGHT;

	private ViewGroup mContainer;

	private ImageView avatar;
	private TextView nameText;
	private View mNotificationContainer;
	private TextView mNotificationCountView;
	private ImageView eventIconView;
	private ImageView evelopseIconView;
	private LinearLayout shareDynamicView;
	private LinearLayout shareCommodityView;
	private LinearLayout topActionView;

	/**
	 * Last state passed to onStateChange; starts at STATE_NORMAL.
	 */
	private TimelineListView.CircleListViewState mState = TimelineListView.CircleListViewState.STATE_NORMAL;

	public CircleHomepageHeader(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 过渡自定义控件,采用inflate方法
	 */
	public CircleHomepageHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private View mContentView;

	private void initView(Context context) {
		// With a null root the layout's own root parameters are dropped, so the size comes from
		// the params added below.
		mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.circle_homepage_header, null);
		mContentView = mContainer.findViewById(R.id.content);
		avatar = (ImageView) mContainer.findViewById(com.baidu.navisdk.R.id.nav_hud_ui);
		nameText = (TextView) mContainer.findViewById(R.id.name);
		mNotificationContainer = mContainer.findViewById(R.id.notificaiont_container);
		mNotificationCountView = (TextView) mContainer.findViewById(R.id.notification_count);
		eventIconView = (ImageView) mContainer.findViewById(R.id.event_icon);
		evelopseIconView = (ImageView) mContainer.findViewById(R.id.evelopse_icon);
		shareDynamicView = (LinearLayout) mContainer.findViewById(R.id.share_dynamic);
		shareCommodityView = (LinearLayout) mContainer.findViewById(R.id.share_commodity);
		topActionView = (LinearLayout) mContainer.findViewById(R.id.top_action);


		// Width fills the parent; height is the 250 default run through DisplayUtil and truncated
		// to int. These LinearLayout params are what setVisiableHeight later casts back.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) DisplayUtil.convertDpToPixel(DEFAULT_VISIABLE_HEADER_HEIGHT,context));
		addView(mContainer, lp);
		// Keeps the container pinned to the bottom edge when this layout is taller than it.
		setGravity(Gravity.BOTTOM);

		mCirclingAnim = AnimationUtils.loadAnimation(context, R.anim.refreshing_progress_bar_rotate);
		// A linear interpolator makes the rotation turn at constant speed instead of easing in and
		// out.
		mCirclingAnim.setInterpolator(new LinearInterpolator());
		
		mNotificationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActHuhooCircleNotification.class);
                getContext().startActivity(intent);
                // The banner stays hidden after opening the notification screen until
                // setNotification shows it again.
                mNotificationContainer.setVisibility(View.GONE);
            }
        });

		eventIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		evelopseIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	public void topActionViewVisibilityOrDisplay(boolean isDisplay){
		if(isDisplay){
			topActionView.setVisibility(View.VISIBLE);
	    }else {
			topActionView.setVisibility(View.GONE);
	    }
	}

	public ImageView getEventView() {
		return eventIconView;
	}


	public void setVisiableHeight(int height) {
		// A negative height, such as -15, becomes 0, so the container collapses instead of
		// receiving an invalid size.
		if (height < 0) {
			height = 0;
		}
		// The cast holds because initView added mContainer with LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getDefaultVisiableHeight(){
		return (int)DisplayUtil.convertDpToPixel(DEFAULT_VISIABLE_HEADER_HEIGHT, getContext());
	}

	public int getPullToRefreshHeight(){
		return (int)DisplayUtil.convertDpToPixel(PULL_TO_REFRESH_HEIGHT, getContext());
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which is 0 before the first layout and lags behind
		// setVisiableHeight until the next layout pass.
		return mContainer.getHeight();
	}

	public void onStateChange(TimelineListView.CircleListViewState state) {
		// A repeated state is ignored.
		if (state == mState)
			return;

		mState = state;
	}


	public View getView() {
		return this;
	}

	private Animation mCirclingAnim;

	public int getRefreshHeight() {
		// Uses the combined 330 constant, converted and truncated the same way as the other height
		// getters.
		return (int)DisplayUtil.convertDpToPixel(FRESHING_HEIGHT, getContext());
	}

	public void enableRefresh(boolean enable) {
		if (enable) {
			mContentView.setVisibility(VISIBLE);
		} else {
			// INVISIBLE keeps the content's space in the layout, unlike GONE, so the header height
			// does not jump.
			mContentView.setVisibility(INVISIBLE);
		}
	}

	public void setNameTextView(String name){
		nameText.setText(name);
	}

	public void loadAvatar(String url) {
		GImageLoader.getInstance().getImageLoader().displayImage(url, avatar, GImageLoader.getInstance().getAvatarOptions(), new ImgLoaderNormalDisplayListener());
	}

	public void setAvatarOnClickListener(OnClickListener listener) {
		avatar.setOnClickListener(listener);
	}

	public void setShareDynamicOnClickListener(OnClickListener listener) {
		shareDynamicView.setOnClickListener(listener);
	}

	public void setShareCommodityOnClickListener(OnClickListener listener) {
		shareCommodityView.setOnClickListener(listener);
	}

	public void setNotification(int count) {
		mNotificationContainer.setVisibility(View.VISIBLE);
		// For a count of 3 the text reads 您有3条新消息; the banner is made visible even if it was
		// dismissed earlier.
		mNotificationCountView.setText("您有" + count + "条新消息");
	}

	public void disableNotification() {
		mNotificationContainer.setVisibility(View.GONE);
	}

	public void hideEventAndEnvlopseFunction() {
		eventIconView.setVisibility(View.GONE);
		evelopseIconView.setVisibility(View.GONE);
	}

	public void showEventAndEnvlopseFuntion() {
		eventIconView.setVisibility(View.VISIBLE);
		evelopseIconView.setVisibility(View.VISIBLE);
	}
}
