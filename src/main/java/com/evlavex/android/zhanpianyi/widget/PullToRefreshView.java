/*
 * The header's top margin is the one position that moves everything. At minus the header height
 * the header is hidden, at 0 it is fully shown, and below minus the header height the whole column
 * shifts up and reveals the footer. onInterceptTouchEvent hands the gesture over once
 * isRefreshViewScroll accepts a move and sets the pull direction. onTouchEvent then moves the
 * margin and decides on release whether to refresh or spring back. The header is added in the
 * constructors, but the footer and content view only in onFinishInflate, so the view expects
 * inflation from a layout.
 */
package com.evlavex.android.zhanpianyi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.R;

/**
 * 下拉刷新、上拉加载更多的容器（竖直 LinearLayout）。
 * 布局里放一个内容视图（ListView、GridView 等 AdapterView，或 ScrollView，高度 match_parent），
 * 本控件在它上面加刷新头（refresh_header），下面加加载尾（refresh_footer）。
 * 头部平时用负的上边距藏在顶上：内容到顶时继续下拉，头部露出，拉够头部高度后松手即刷新；
 * 内容到底时继续上拉，尾部露出，拉够尾部高度后松手即加载。
 * 刷新/加载完成后由调用方调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 * 只有设置了对应监听器的方向才能拉动。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * States shared by header and footer: pulled but not far enough, far enough to refresh on
	 * release, and refreshing until the caller reports completion.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/**
	 * Direction of the current pull, chosen in isRefreshViewScroll and reset to none on release or
	 * cancel.
	 */
	private static final int PULL_NONE_STATE = -1;
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/** 手指移动距离换算成头部位移的比例，拉起来有阻力感 */
	private static final float FRICTION = 0.3f;

	/**
	 * Raw screen Y, so the content moving under the finger as the margin changes does not distort
	 * the measured distance.
	 */
	private int mLastMotionY;
	/**
	 * Moves shorter than this stay with the content view.
	 */
	private int mTouchSlop;
	/** 头部上边距取整后留下的小数部分，下次移动时补上 */
	private float mTopMarginRemainder;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE_STATE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		addHeaderView();
	}

	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured ahead of layout so its height is known for the hiding margin and the release
		// thresholds.
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative margin of the full height parks the header just above the visible area.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	private void addFooterView() {
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		measureView(mFooterView);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部已在构造时加在最前，布局里的子视图跟在后面，尾部加在最后
		addFooterView();
		initContentView();
	}

	private void initContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first list, grid or ScrollView child decides whether the content is at its top
			// or bottom.
			if (child instanceof AdapterView<?> || child instanceof ScrollView) {
				mContentView = child;
				return;
			}
		}
		// 没有可滚动的内容时，内容视图始终算在顶部也在底部
		if (getChildCount() > 2) {
			// The child just after the header is the first one from the layout.
			mContentView = getChildAt(1);
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height is used exactly; anything else measures with no height limit, which gives
		// the view's natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the press position is stored here; later moves are measured from it until one
			// passes the checks.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				// From here on the gesture goes to onTouchEvent. Its first move is still measured
				// from the press, so it includes all travel so far.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接手按下事件时由这里接手，后续移动才会送到这里
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// A pull can also start here when no child took the press; otherwise the move falls
			// through to LinearLayout.
			if (mPullState == PULL_NONE_STATE && !isRefreshViewScroll(deltaY)) {
				break;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// Storing the position after each handled move makes deltaY incremental from here on.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// Releasing at margin 0 or more means the header was fully pulled into view; with
				// a 100 px header that takes about 334 px of finger travel at 0.3 friction.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// With a 100 px header and an 80 px footer, the margin must reach -180, the
				// content pushed up by the whole footer, about 267 px of finger travel.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE_STATE;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 这次移动是否该由本控件拉动头部或尾部（而不是交给内容视图滚动）。
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing, so a second request cannot begin
		// before completion.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		// Setting mPullState here is how onTouchEvent learns the direction; pulling is possible
		// only toward an end that has a listener.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			View child = adapterView.getChildAt(0);
			if (child == null) {
				// 列表为空
				return true;
			}
			// At top means the first item is visible and its top has not scrolled above the top
			// padding.
			return adapterView.getFirstVisiblePosition() == 0 && child.getTop() >= adapterView.getPaddingTop();
		}
		if (mContentView instanceof ScrollView) {
			return mContentView.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView<?>) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
			if (lastChild == null) {
				// An empty list never counts as at the bottom, so pulling up on it does nothing.
				return false;
			}
			return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& lastChild.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			// A ScrollView is at the bottom when its child fits within visible height plus scroll:
			// child 1500, view 1000 and scroll 500 qualify.
			return child == null || child.getMeasuredHeight() <= mContentView.getHeight() + mContentView.getScrollY();
		}
		return true;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Label and arrow change only when the margin crosses the threshold, not on every move;
		// the arrow turns 180 degrees while release would refresh.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.setRotation(180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.setRotation(0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The same pattern for the footer, with the threshold at header plus footer height below
		// zero.
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.setRotation(180);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setRotation(0);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 按手指移动改变头部的上边距（整个内容随之上下移动），返回新的上边距。
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example with a 100 px header: margin -100, remainder 0 and deltaY 5 give -98.5. The cast
		// truncates to -98 and keeps -0.5, so the next move of 5 lands exactly on -97.
		float newTopMargin = params.topMargin + mTopMarginRemainder + deltaY * FRICTION;
		// 上拉中往回拉、下拉中往回推时，都不越过头部藏起的位置
		if (deltaY > 0 && mPullState == PULL_UP_STATE && newTopMargin > -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN_STATE && newTopMargin < -mHeaderViewHeight) {
			newTopMargin = -mHeaderViewHeight;
		}
		params.topMargin = (int) newTopMargin;
		mTopMarginRemainder = newTopMargin - params.topMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 keeps the header in view while refreshing; the listener runs after the header
		// shows the refreshing text.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the column shifted up by the full footer height so the footer stays visible while
		// loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Clearing the leftover fraction keeps an old drag's remainder out of the next pull.
		mTopMarginRemainder = 0;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * 刷新完成，收起头部。
	 */
	public void onHeaderRefreshComplete() {
		// Hides the header again and restores arrow and label, so the next pull starts from a
		// clean state.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 刷新完成，收起头部，并在头部显示最后更新时间等文字。
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// null hides the update line instead of leaving earlier text.
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
		onHeaderRefreshComplete();
	}

	/**
	 * 加载完成，收起尾部。
	 */
	public void onFooterRefreshComplete() {
		// Moving the margin back to minus the header height hides the footer and keeps the header
		// hidden.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * A null listener turns off pulling in that direction.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
