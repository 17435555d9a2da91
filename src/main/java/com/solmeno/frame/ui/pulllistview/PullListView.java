/*
 * ListView with a text header that stretches when pulled down to start a refresh, and a text
 * footer that loads more at the bottom or on tap. onTouchEvent grows the header by half the finger
 * movement while the list is at the top. On release it either fixes the header at the threshold
 * height and calls onRefresh, or collapses it. onScroll and footer taps both go through
 * startLoadMore, which fires onLoadMore once until stopLoadMore or setPullLoadEnable clears the
 * flag. The list is its own scroll listener and passes events on to any listener given through
 * setOnScrollListener.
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
import com.solmeno.frame.util.DisplayUtil;

/**
 * 下拉刷新、滑到底部加载更多的列表
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉超过这个高度（dp）松手即刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private PullableViewListener mListener;
	private OnScrollListener mScrollListener;

	private TextView mHeaderView;
	private TextView mFooterView;
	/**
	 * Ensures addFooterView runs at most once; later toggles only change the footer's visibility.
	 */
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	/**
	 * True from a release past the threshold until stopRefresh. While set, it blocks both pulling
	 * and loading more.
	 */
	private boolean mRefreshing;
	/**
	 * True from startLoadMore until stopLoadMore or setPullLoadEnable, so a page load can't start
	 * twice.
	 */
	private boolean mLoading;
	/**
	 * Last raw Y of the current gesture, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = (TextView) LayoutInflater.from(context).inflate(R.layout.circle_view_pull_list_header, this, false);
		// The header is not selectable. getHeaderViewsCount in onScroll counts it.
		addHeaderView(mHeaderView, null, false);
		mFooterView = (TextView) LayoutInflater.from(context).inflate(R.layout.circle_view_pull_list_footer, this, false);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Calls super because the override below only stores the caller's listener. This list must
		// stay the real scroll listener to notice the bottom.
		super.setOnScrollListener(this);
	}

	public void setPullableViewListener(PullableViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses a header that is pulled open, so it doesn't stay open once pulling is
			// disabled.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears a stale loading flag, so re-enabling isn't blocked by an earlier load.
		mLoading = false;
		if (enable && !mFooterAdded) {
			addFooterView(mFooterView, null, false);
			mFooterAdded = true;
		}
		mFooterView.setText(R.string.circle_load_more);
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderView.setText(R.string.circle_pull_to_refresh);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.circle_load_more);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Uses raw screen coordinates, which don't move when resizing the header shifts
				// the list's content.
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// When this view never saw ACTION_DOWN, the first move sets the start point, so
				// its delta is 0.
				if (mLastY < 0) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Resizes only while the first row is visible, and only when pulling down or when
				// the header is already open. So pushing up also shrinks an open header.
				if (getFirstVisiblePosition() == 0 && (mHeaderView.getHeight() > 0 || deltaY > 0)) {
					// Applies half the finger movement. Example: a header at 40 px and a 30 px
					// move down give 55 px.
					int height = (int) (mHeaderView.getLayoutParams().height + deltaY / 2);
					setHeaderHeight(height);
					mHeaderView.setText(height >= refreshHeight() ? R.string.circle_release_to_refresh : R.string.circle_pull_to_refresh);
					// Consuming the move keeps the list from scrolling while the header is
					// resized.
					return true;
				}
				break;
			default:
				// Any other action, such as up or cancel, ends the gesture. At or past
				// refreshHeight, the header settles at that height and onRefresh fires; below it,
				// the header collapses.
				mLastY = -1;
				if (mHeaderView.getLayoutParams().height >= refreshHeight()) {
					mRefreshing = true;
					setHeaderHeight(refreshHeight());
					mHeaderView.setText(R.string.circle_refreshing);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				break;
			}
		}
		// ListView still handles every event, except the moves consumed above, for normal
		// scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts only data rows, so an empty list showing just the header and footer doesn't
		// trigger loading.
		int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// True once the last adapter row, footer included, is on screen.
		if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void startLoadMore() {
		// Does nothing while loading, while refreshing or when loading is disabled, so repeated
		// onScroll calls at the bottom fire onLoadMore once.
		if (mEnablePullLoad && !mLoading && !mRefreshing) {
			mLoading = true;
			mFooterView.setText(R.string.circle_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private int refreshHeight() {
		// Example: on a screen with density 2.0, 60 dp gives 120 px.
		return (int) DisplayUtil.convertDpToPixel(REFRESH_HEIGHT_DP, getContext());
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Clamps negative heights from pushing up to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}
}
