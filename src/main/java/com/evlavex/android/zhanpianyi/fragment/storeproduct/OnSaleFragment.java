/*
 * Shows a pull-to-refresh list of store products, using the fragment_merchant_details layout and a
 * StoreProductAdapter over a list of maps. init() registers this fragment as both the header and
 * footer listener of the PullToRefreshView and binds the adapter to the ListView. Each header or
 * footer pull schedules a step that runs one second later. That step ends the refresh animation
 * and updates the page counter and the noMore flag that the two callbacks share.
 */
package com.evlavex.android.zhanpianyi.fragment.storeproduct;

import android.view.View;
import android.widget.ListView;

import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.StoreProductAdapter;
import com.evlavex.android.zhanpianyi.fragment.AbsFragment;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnSaleFragment extends AbsFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private final static String TAG = OnSaleFragment.class.getSimpleName();

	// ----adapter----
	private StoreProductAdapter storeProductAdapter;

	// ----PullToRefreshView----
	private PullToRefreshView mPullToRefreshView;

	// ----ListView----
	private ListView mListView;

	// ----data----
	private List<Map<String, Object>> workData;

	// ----common----
	private boolean noMore;
	/**
	 * Zero-based page counter, paired with noMore: footer pulls add one while noMore is false, and
	 * header pulls set it back to 0.
	 */
	private int index = 0;// page index

	@Override
	protected int getViewId() {
		return R.layout.fragment_merchant_details;
	}

	/**
	 * Must run before any refresh callback, because both callbacks dereference mPullToRefreshView;
	 * workData is created before the adapter so the adapter receives a non-null list.
	 */
	@Override
	protected void init() {
		MyLog.v(TAG, "init()");

		// ----PullToRefreshView----
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// ----ListView----
		mListView = (ListView) findViewById(R.id.list);

		// ----data----
		workData = new ArrayList<Map<String, Object>>();

		// ----adapter----
		storeProductAdapter = new StoreProductAdapter(getActivity(), workData);

		mListView.setAdapter(storeProductAdapter);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The runnable goes onto the view's message queue for 1000 ms, so the footer indicator
		// stays up for about a second, and noMore is read when the runnable runs rather than when
		// the pull began.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Completion comes before the branch, so the footer is released whether a page is
				// counted or the warning is shown.
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: two footer pulls with noMore false move index 0 to 1 to 2; once noMore
				// is true, index stays put and a toast with the toast_worning icon and the
				// request_data_nomore text appears instead.
				if (!noMore) {
					index++;

				} else {
					CustomToast.show(
							getActivity(),
							R.drawable.toast_worning,
							getResources().getString(
									R.string.request_data_nomore));
				}
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After the same one-second delay, the header gets a label followed by Const.convert of
		// the current epoch time in seconds, then a no-argument completion. Paging then restarts
		// at 0 with noMore cleared, so later footer pulls count pages again.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 0;
				noMore = false;
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The lifecycle overrides only log through MyLog and then defer to AbsFragment.
	 */
	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MyLog.v(TAG, "onDestroy()");
		super.onDestroy();
	}

}
