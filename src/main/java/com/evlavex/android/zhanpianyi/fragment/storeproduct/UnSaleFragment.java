/*
 * Lists store products the same way the on-sale fragment does, with the same layout, adapter type
 * and paging fields. init() hooks the PullToRefreshView header and footer to this fragment and
 * gives the ListView a StoreProductAdapter built over workData. Pulls schedule a one-second
 * delayed runnable that finishes the refresh indicator and then changes index and noMore. Those
 * two fields are shared by both callbacks.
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

public class UnSaleFragment extends AbsFragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private final static String TAG = UnSaleFragment.class.getSimpleName();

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
	 * Page number starting at 0; it advances on footer pulls only while noMore is false and
	 * returns to 0 on a header pull.
	 */
	private int index = 0;// page index

	@Override
	protected int getViewId() {
		return R.layout.fragment_merchant_details;
	}

	/**
	 * Callbacks rely on the references set here, so this has to run first; the data list exists
	 * before the adapter is constructed with it.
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
		// postDelayed puts the work on the view's queue 1000 ms later, keeping the loading footer
		// visible for roughly a second before noMore is checked.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Ending the footer refresh ahead of the check means the indicator closes in
				// either branch.
				mPullToRefreshView.onFooterRefreshComplete();
				// Example: with noMore false, three pulls take index from 0 to 3; with noMore
				// true, index is unchanged and the request_data_nomore message is shown as a
				// warning toast.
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
		// One second later the header shows the update label plus Const.convert of the current
		// time in whole seconds, a plain completion follows, and index and noMore go back to their
		// start values so paging begins again.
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
	 * These overrides add a MyLog trace and otherwise keep AbsFragment's behaviour.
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
