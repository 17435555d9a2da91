/*
 * Shows a store's group-buy deals in an expandable list and starts a purchase for the deal the
 * user has opened. init builds the list and an adapter around an empty list, then getGroup sends a
 * GET for the store's group buys. The success callback parses the JSON reply into maps, replaces
 * or extends groupData, and refreshes the adapter. The expand and collapse listeners keep
 * curGroupPosition on the one open deal and show the bottom buy bar while it is open. onClick
 * reads that deal into the purchase screen's extras, or sends the user to login.
 */
package com.evlavex.android.zhanpianyi.fragment.merchant;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.activity.going.VoucherBuyDetailsActivity;
import com.evlavex.android.zhanpianyi.adapter.GroupAdapter;
import com.evlavex.android.zhanpianyi.fragment.AbsFragment;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupFragment extends AbsFragment implements View.OnClickListener {

	private static final String TAG = GroupFragment.class.getSimpleName();
	private ExpandableListView mListView;
	/**
	 * Deal maps behind the adapter; the first page replaces this reference, so the adapter is
	 * handed the new list on each refresh.
	 */
	private List<Map<String, Object>> groupData;
	private GroupAdapter groupAdapter;
	/**
	 * Index of the one expanded group, or -1 when none is open; onClick and refresh depend on it.
	 */
	private int curGroupPosition;
	/**
	 * Page counter; while it is 1 a reply replaces the list instead of being appended.
	 */
	private int index = 1;
	/**
	 * Set once a reply returns fewer items than a whole page.
	 */
	private boolean noMore;
	/**
	 * Loading dialog, created once and then reused by every request.
	 */
	private ProgressDialog progress;
	
	private ImageView noGroupImg;

	@Override
	protected int getViewId() {
		return R.layout.fragment_group;
	}

	@SuppressLint("NewApi")
	@Override
	protected void init() {
		MyLog.v(TAG, "init()");
		noGroupImg = (ImageView)findViewById(R.id.no_activity_img);
		noGroupImg.setImageResource(R.drawable.group_no_bg);
		mListView = (ExpandableListView) findViewById(R.id.list);
		// The default arrow is removed, yet its bounds are still placed between screen width minus
		// 100 and screen width minus 20.
		mListView.setGroupIndicator(null);
		// The relative-bounds method exists only from API 18, so older devices use absolute
		// bounds.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mListView.setIndicatorBounds(DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		} else {
			mListView.setIndicatorBoundsRelative(DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		}
		// One row layout serves as both header and footer spacer.
		mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));
		mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));
		findViewById(R.id.now_buy).setOnClickListener(this);
		
		// No group is open yet; onGroupCollapse compares against this value.
		curGroupPosition = -1;
		groupData = new ArrayList<Map<String, Object>>();
		groupAdapter = new GroupAdapter(getActivity(), groupData);
		// The adapter is set on the empty list before the request, so the list is bound while
		// loading.
		mListView.setAdapter(groupAdapter);
		// Requests page 1 with a page size of 10.
		getGroup(index, 10);
		
		mListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
					@Override
					public void onGroupExpand(int groupPosition) {
						curGroupPosition = groupPosition;
						findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
						// Collapsing every other group keeps at most one open. Those collapses
						// fire the collapse listener but leave the bar visible, since their
						// positions differ from curGroupPosition.
						for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								mListView.collapseGroup(i);
							}
						}
					}
				});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Only collapsing the tracked group hides the bar and resets the selection to -1.
				if (curGroupPosition == groupPosition) {
					findViewById(R.id.buttom_ll).setVisibility(View.GONE);
					curGroupPosition = -1;
				}
			}
		});
	}
	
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
		// Closes a still-showing dialog so it does not outlive the fragment.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.now_buy:
			if (CommonSettingProvider.MainSet.getIsLogin(getActivity())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), VoucherBuyDetailsActivity.class);
				intent.putExtra("storeId", MerchantsActivity.storeId);
				// Numeric fields are read as Double and truncated, so 3.0 becomes 3. Every field
				// comes from the map at curGroupPosition.
				intent.putExtra("couponId", (int) ((Double) groupData.get(
						curGroupPosition).get("id")).doubleValue());
				intent.putExtra("singleLimit", (int) ((Double) groupData.get(
						curGroupPosition).get("singleLimit")).doubleValue());
				// type 0 marks a group buy for the purchase screen; the voucher list sends 1.
				intent.putExtra("type", 0);
				intent.putExtra("name", (String) groupData.get(
						curGroupPosition).get("name"));
				// Unlike the voucher list, the thumbnail comes from the deal's own data.
				intent.putExtra("thumbnail", (String) groupData.get(
						curGroupPosition).get("thumbnail"));
				intent.putExtra("valid_time", "有效期" + groupData.get(
						curGroupPosition).get("startDate") + "-" + groupData.get(
								curGroupPosition).get("endDate"));
				// The price is sent as text, so a Double 19.5 becomes "19.5".
				intent.putExtra("currentPrice", groupData.get(
						curGroupPosition).get("currentPrice") + "");
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebinds the adapter and re-expands the remembered group. It does nothing until init has
	 * created the list view.
	 */
	public void refresh(){
		MyLog.v(TAG, "refresh()");
		if (mListView != null) {
			if (groupData == null) {
				groupData = new ArrayList<Map<String, Object>>();
			}
			if (groupAdapter == null) {
				groupAdapter = new GroupAdapter(getActivity(), groupData);
			}
			mListView.setAdapter(groupAdapter);
			groupAdapter.refreshData(groupData);
			groupAdapter.notifyDataSetInvalidated();
			MyLog.v(TAG, "curGroupPosition = " + curGroupPosition);
			if (curGroupPosition != -1) {
				// Expanding fires the expand listener, which shows the bar and collapses the rest.
				mListView.expandGroup(curGroupPosition);
			} else {
				findViewById(R.id.buttom_ll).setVisibility(View.GONE);
			}
		}
	}
	
	private void getGroup(final int from, final int limit) {
		MyLog.v(TAG, "getGroup()");
		// Without a network the request is skipped with a warning toast, leaving the list as it
		// is.
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())){
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			return;
		}
		// Creating the dialog only once lets onStart and the callbacks reuse it; later calls
		// re-show it in onStart.
		if (progress == null) {
			progress = ProgressDialog.show(getActivity(), null, getString(R.string.waiting));
			progress.setCancelable(true);
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/groupbuys";
		url = String.format(url, String.valueOf(MerchantsActivity.storeId));
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						// Skips all UI work when the reply arrives after the fragment has left its
						// activity.
						if (getActivity() == null){
							return;
						}
						// Dismissed before parsing, so an unparsable reply or an error status does
						// not leave the dialog up.
						progress.dismiss();
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						
						if (resultMap == null) {
							return;
						}
						// A status of 1 is success; other values show the server's message in an
						// error toast.
						if ((int) ((Double) resultMap
								.get("status")).doubleValue() == 1) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("groupbuys");
							
							if (dataList == null) {
								return;
							}
							MyLog.v(TAG, "size = " + dataList.size());
							// With limit 10, 4 items give 4 % 10 = 4 and set noMore, while 10 or 0
							// items give 0.
							if (dataList.size() % limit != 0) {
								noMore = true;
							}
							// Page 1 starts a fresh list, so reloading the first page does not
							// duplicate deals.
							if (index == 1) {
								groupData = new ArrayList<Map<String,Object>>();
							}
							//拼接数据
							JsonUtil.addList(groupData, dataList);;
							if (groupAdapter == null) {
								groupAdapter = new GroupAdapter(getActivity(), groupData);
							}
							// Later pages only refresh the adapter; the first page also rebinds it
							// and toggles the empty image.
							if (index > 1) {
								groupAdapter.refreshData(groupData);
							} else {
								mListView.setAdapter(groupAdapter);
								groupAdapter.refreshData(groupData);
								groupAdapter.notifyDataSetInvalidated();
								if (groupData.size() == 0) {
									noGroupImg.setVisibility(View.VISIBLE);
								} else {
									noGroupImg.setVisibility(View.GONE);
								}
							}
						} else {
							String errorInfo = (String) resultMap.get("message");
							MyLog.v(TAG, "errorInfo = " + errorInfo);
							CustomToast.show(getActivity(), R.drawable.toast_error,
									errorInfo);
						}
					}
					
					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (getActivity() == null)
							return;
						// Shows the shared dialog when the request begins.
						progress.show();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						MyLog.v(TAG,
								"onFailure() : msg = " + msg);
						if (getActivity() == null)
							return;
						progress.dismiss();
						CustomToast.show(getActivity(), R.drawable.toast_worning,
								getResources().getString(R.string.please_check_network));
						// The empty image is shown only if nothing was loaded before, so earlier
						// deals stay visible after a failed request.
						if (groupData.size() == 0) {
							noGroupImg.setVisibility(View.VISIBLE);
						}
					}
				});
	}
}
