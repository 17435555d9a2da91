/*
 * ListView whose top is a CircleHomepageHeader that is stretched past its default visible height
 * when pulled down, with a footer that loads the next page. Three states drive it. Pulling
 * computes a percentage of the header's pull-to-refresh height, and 100 makes it ready. Releasing
 * while ready enters refreshing and calls onRefresh, until stopRefresh returns it to normal. Each
 * state change goes to the header through onStateChange; progress and cancel go to an optional
 * listener. The footer stays hidden while firstLoad is set and there are no data rows, and
 * updateFooter checks this again on every layout pass.
 */
package com.solmeno.frame.ui.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 圈子时间线列表：顶部是CircleHomepageHeader，下拉把顶部拉高，拉过刷新高度松手即刷新；
 * 滑到底部（或点底部的“加载更多”）加载下一页。
 */
public class TimelineListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * setState passes each change to the header through onStateChange.
	 */
	public enum CircleListViewState {
		STATE_NORMAL, STATE_READY_TO_REFRESH, STATE_REFRESHING
	}

	public interface TimelineListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * 下拉进度：0到100表示拉到刷新位置的百分比（超过刷新位置时大于100）
	 */
	public interface OnPullingProgressListener {
		/**
		 * Called on every consumed move, including values above 100.
		 */
		void onPullingProgress(int progress);

		/**
		 * Called when a pull that had grown the header is released below the threshold.
		 */
		void onPullingCanceled();
	}

	private CircleHomepageHeader mHeaderView;
	private TextView mFooterView;
	/**
	 * Ensures addFooterView runs at most once; later toggles only change visibility.
	 */
	private boolean mFooterAdded;

	private TimelineListViewListener mListener;
	private OnPullingProgressListener mOnPullingProgressListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/** 列表还没有数据时不显示“加载更多” */
	private boolean mFirstLoad;
	private boolean mLoading;
	private CircleListViewState mState = CircleListViewState.STATE_NORMAL;
	/**
	 * Last raw Y of the gesture, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;
	/** 下拉中顶部的高度（像素） */
	private int mPulledHeight;

	public TimelineListView(Context context) {
		super(context);
		init(context);
	}

	public TimelineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = new CircleHomepageHeader(context);
		addHeaderView(mHeaderView, null, false);
		mFooterView = (TextView) LayoutInflater.from(context).inflate(R.layout.circle_view_pull_list_footer, this, false);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list listens to its own scrolling. Another setOnScrollListener call would replace
		// this and end bottom detection.
		setOnScrollListener(this);
	}

	public CircleHomepageHeader getmHeaderView() {
		return mHeaderView;
	}

	public void setPullableViewListener(TimelineListViewListener listener) {
		mListener = listener;
	}

	public void setmOnPullingProgressListener(OnPullingProgressListener listener) {
		mOnPullingProgressListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.enableRefresh(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		setPullLoadEnable(enable, false);
	}

	/**
	 * @param firstLoad 列表里还没有数据：等数据到了再显示“加载更多”
	 */
	public void setPullLoadEnable(boolean enable, boolean firstLoad) {
		mEnablePullLoad = enable;
		// A true firstLoad keeps the footer hidden until the adapter has data rows; updateFooter
		// clears it then.
		mFirstLoad = firstLoad;
		mLoading = false;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		mFooterView.setText(R.string.circle_load_more);
		updateFooter();
	}

	public void stopRefresh() {
		// Shrinks the header back to its default height and returns to normal, which allows
		// pulling and loading more again.
		mHeaderView.setVisiableHeight(mHeaderView.getDefaultVisiableHeight());
		setState(CircleListViewState.STATE_NORMAL);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.circle_load_more);
	}

	@Override
	protected void layoutChildren() {
		// Runs before each layout, so the footer appears when the first data arrives without
		// another setPullLoadEnable call.
		updateFooter();
		super.layoutChildren();
	}

	private void updateFooter() {
		if (mFirstLoad && dataCount() > 0) {
			// One-way: cleared when data first arrives, and set again only through
			// setPullLoadEnable.
			mFirstLoad = false;
		}
		int visibility = mEnablePullLoad && !mFirstLoad ? VISIBLE : GONE;
		if (mFooterView.getVisibility() != visibility) {
			mFooterView.setVisibility(visibility);
		}
	}

	private int dataCount() {
		// With header or footer views, getAdapter returns the wrapping adapter, whose count
		// includes them. Example: 10 items, 1 header and the footer give 12 - 1 - 1 = 10.
		return getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh && mState != CircleListViewState.STATE_REFRESHING) {
			// Both heights come from the header: the resting height, and the extra distance needed
			// to become ready.
			int defaultHeight = mHeaderView.getDefaultVisiableHeight();
			int pullHeight = mHeaderView.getPullToRefreshHeight();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				// Each gesture starts measuring from the default height.
				mPulledHeight = defaultHeight;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY < 0) {
					mLastY = ev.getRawY();
					mPulledHeight = defaultHeight;
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Works only while the first row is visible, and only when pulling down or when
				// already stretched, so pushing up shrinks a stretched header.
				if (getFirstVisiblePosition() == 0 && (mPulledHeight > defaultHeight || deltaY > 0)) {
					// Never below the default height. Example: default 200, pull height 100 and a
					// 240 px move down give 320 px. Then progress is (320 - 200) * 100 / 100 =
					// 120, which means ready.
					int height = Math.max(defaultHeight, (int) (mPulledHeight + deltaY / 2));
					mPulledHeight = height;
					mHeaderView.setVisiableHeight(height);
					// Integer division; the header must report a positive pull height.
					int progress = (height - defaultHeight) * 100 / pullHeight;
					// Falling back under 100 in the same gesture returns the state to normal.
					setState(progress >= 100 ? CircleListViewState.STATE_READY_TO_REFRESH : CircleListViewState.STATE_NORMAL);
					if (mOnPullingProgressListener != null) {
						mOnPullingProgressListener.onPullingProgress(progress);
					}
					// Consuming the move stops the list from scrolling while the header stretches.
					return true;
				}
				break;
			default:
				mLastY = -1;
				// Releasing while ready starts refreshing and puts the header back at its default
				// height. Pulls are ignored until stopRefresh.
				if (mState == CircleListViewState.STATE_READY_TO_REFRESH) {
					setState(CircleListViewState.STATE_REFRESHING);
					mHeaderView.setVisiableHeight(defaultHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else if (mPulledHeight > defaultHeight) {
					mPulledHeight = defaultHeight;
					mHeaderView.setVisiableHeight(defaultHeight);
					if (mOnPullingProgressListener != null) {
						mOnPullingProgressListener.onPullingCanceled();
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(CircleListViewState state) {
		mState = state;
		mHeaderView.onStateChange(state);
	}

	/**
	 * Left empty; the OnScrollListener interface requires it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when data rows exist and the last adapter row, footer included, is on screen.
		if (dataCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// Also blocked while the first load is pending and while refreshing, so onLoadMore fires
		// once per page.
		if (mEnablePullLoad && !mFirstLoad && !mLoading && mState != CircleListViewState.STATE_REFRESHING) {
			mLoading = true;
			mFooterView.setText(R.string.circle_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}
}
