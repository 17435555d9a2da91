/*
 * Shows a store's cash vouchers in an expandable list and starts a purchase for the one the user
 * has opened. init builds the list and an adapter around an empty list, then getVouchers sends a
 * GET for the store's vouchers. The success callback parses the JSON reply into maps, replaces or
 * extends cashCouponData, and hands the list to the adapter. The expand and collapse listeners
 * keep curGroupPosition on the single open group and show the bottom buy bar while it is open.
 * onClick reads that group's voucher to fill the purchase screen's extras, or opens login first.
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
import com.evlavex.android.zhanpianyi.adapter.StoreCashCouponAdapter;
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

//代金券
@SuppressLint("NewApi")
public class CashCouponFragment extends AbsFragment implements View.OnClickListener {

	private static final String TAG = CashCouponFragment.class.getSimpleName();
	private ExpandableListView mListView;
	/**
	 * Voucher maps behind the adapter; the first page replaces this reference, so the adapter has
	 * to be handed the new list.
	 */
	private List<Map<String, Object>> cashCouponData;
	private StoreCashCouponAdapter cashCouponAdapter;
	/**
	 * Index of the one expanded group, or -1 when none is open; onClick uses it to pick the
	 * voucher.
	 */
	private int curGroupPosition;
	/**
	 * Page counter; while it is 1 a reply replaces the list instead of being appended to it.
	 */
	private int index = 1;
	/**
	 * Set once a reply returns fewer items than a whole page.
	 */
	private boolean noMore;
	/**
	 * Loading dialog shared by getVouchers, its callbacks and onDestroy.
	 */
	private ProgressDialog progress;
	
	private ImageView noCashCouponImg;

	@Override
	protected int getViewId() {
		return R.layout.fragment_group;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		MyLog.v(TAG, "init()");
		noCashCouponImg = (ImageView)findViewById(R.id.no_activity_img);
		noCashCouponImg.setImageResource(R.drawable.cashcoupon_store_no_bg);
		mListView = (ExpandableListView) findViewById(R.id.list);
		// The default group arrow is removed, but its bounds are still placed between screen width
		// minus 100 and screen width minus 20.
		mListView.setGroupIndicator(null);
		// setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older devices
		// use the absolute variant.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mListView.setIndicatorBounds(DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		} else {
			mListView.setIndicatorBoundsRelative(DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		}
		// The same row layout is added as both header and footer, as spacing around the groups.
		mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));
		mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));
		// The adapter is set on an empty list before the request, so the list already has an
		// adapter while loading.
		cashCouponData = new ArrayList<Map<String, Object>>();
		cashCouponAdapter = new StoreCashCouponAdapter(getActivity(),
				cashCouponData);
		mListView.setAdapter(cashCouponAdapter);
		
		// Requests page 1 with a page size of 10.
		getVouchers(index, 10);
		
		curGroupPosition = -1;
		mListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
					@Override
					public void onGroupExpand(int groupPosition) {
						// Remembering the position lets onClick and refresh find the open voucher
						// later.
						curGroupPosition = groupPosition;
						findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
						// Collapsing every other group keeps at most one open. Each collapse fires
						// the collapse listener, but those positions differ from curGroupPosition,
						// so the bar stays visible.
						for (int i = 0; i < cashCouponAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								mListView.collapseGroup(i);
							}
						}
					}
				});
		mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Only collapsing the tracked group hides the bar and clears the selection.
				if (curGroupPosition == groupPosition) {
					findViewById(R.id.buttom_ll).setVisibility(View.GONE);
					curGroupPosition = -1;
				}
			}
		});
		findViewById(R.id.now_buy).setOnClickListener(this);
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
		// Dismissing here stops the dialog from staying attached after the fragment is destroyed.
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
				// Numeric JSON fields are read as Double and truncated to int, so 25.0 becomes 25.
				// Every read uses curGroupPosition, the group that was last expanded.
				intent.putExtra("couponId", (int) ((Double) cashCouponData.get(
						curGroupPosition).get("id")).doubleValue());
				intent.putExtra("singleLimit", (int) ((Double) cashCouponData.get(
						curGroupPosition).get("singleLimit")).doubleValue());
				intent.putExtra("type", 1);
				intent.putExtra("name", (String) cashCouponData.get(
						curGroupPosition).get("name"));
				// The thumbnail comes from the store's logo in the merchants screen, not from the
				// voucher.
				intent.putExtra("thumbnail", (String) MerchantsActivity.merchantsActivity.storeData.get("logoThumbnail"));
				// Joins start and end date with a hyphen after a fixed prefix.
				intent.putExtra("valid_time", "有效期" + cashCouponData.get(
						curGroupPosition).get("startDate") + "-" + cashCouponData.get(
								curGroupPosition).get("endDate"));
				// Concatenating with an empty string sends the price as text, so a Double 9.9
				// becomes "9.9".
				intent.putExtra("currentPrice", cashCouponData.get(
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
	 * Rebinds the adapter to the current list and restores the open group. It does nothing before
	 * init has created the list view.
	 */
	public void refresh() {
		if (mListView != null) {
			if (cashCouponData == null) {
				cashCouponData = new ArrayList<Map<String, Object>>();
			}
			if (cashCouponAdapter == null) {
				cashCouponAdapter = new StoreCashCouponAdapter(getActivity(), cashCouponData);
			}
			mListView.setAdapter(cashCouponAdapter);
			// The adapter is given the list again because cashCouponData may be a newer list than
			// the one it was built with.
			cashCouponAdapter.refreshData(cashCouponData);
			cashCouponAdapter.notifyDataSetInvalidated();
			MyLog.v(TAG, "curGroupPosition = " + curGroupPosition);
			// expandGroup fires the expand listener, which shows the bar again and collapses the
			// other groups.
			if (curGroupPosition != -1) {
				mListView.expandGroup(curGroupPosition);
			} else {
				findViewById(R.id.buttom_ll).setVisibility(View.GONE);
			}
		}
	}
	
	private void getVouchers(final int from, final int limit) {
		MyLog.v(TAG, "getVouchers()");
		// With no network the request is skipped and only a toast is shown; the empty-list image
		// is not changed.
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())){
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			return;
		}
		// ProgressDialog.show shows a new dialog each time and replaces the field, so onDestroy
		// can only reach the latest one.
		progress = ProgressDialog.show(getActivity(), null, getString(R.string.waiting));
		progress.setCancelable(true);
		String url = "http://203.0.113.10:80/mobile/api/v1/store/%s/vouchers";
		url = String.format(url, String.valueOf(MerchantsActivity.storeId));
		MyLog.v(TAG, "url = " + url);
		XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						// The reply can arrive after the fragment is detached; without this check
						// getResources and the views would be used with no activity.
						if (getActivity() == null){
							return;
						}
						// Dismissed before parsing, so the dialog also closes when the reply
						// cannot be parsed or reports an error.
						progress.dismiss();
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
								.jsonToMap(responseInfo.result);
						
						if (resultMap == null) {
							return;
						}
						// status 1 means success; any other value shows the server's message as an
						// error toast.
						if ((int) ((Double) resultMap
								.get("status")).doubleValue() == 1) {
							@SuppressWarnings("unchecked")
							List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("vouchers");
							
							if (dataList == null) {
								return;
							}
							MyLog.v(TAG, "size = " + dataList.size());
							// With limit 10, a reply of 7 gives 7 % 10 = 7 and sets noMore.
							// Replies of 10 or 0 give 0 and leave it unchanged.
							if (dataList.size() % limit != 0) {
								noMore = true;
							}
							// On the first page the old content is dropped, so reloading page 1
							// cannot repeat items.
							if (index == 1) {
								cashCouponData = new ArrayList<Map<String,Object>>();
							}
							//拼接数据
							JsonUtil.addList(cashCouponData, dataList);;
							if (cashCouponAdapter == null) {
								cashCouponAdapter = new StoreCashCouponAdapter(getActivity(),
										cashCouponData);
							}
							// Later pages only refresh the adapter. The first page also rebinds it
							// and updates the empty-state image.
							if (index > 1) {
								cashCouponAdapter.refreshData(cashCouponData);
							} else {
								mListView.setAdapter(cashCouponAdapter);
								cashCouponAdapter.refreshData(cashCouponData);
								cashCouponAdapter.notifyDataSetInvalidated();
								// A successful reply with no vouchers shows the empty image;
								// otherwise the image is hidden.
								if (cashCouponData.size() == 0) {
									noCashCouponImg.setVisibility(View.VISIBLE);
								} else {
									noCashCouponImg.setVisibility(View.GONE);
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
						// Shows the dialog again in case it was cancelled before the request
						// started.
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
						// The empty image appears only when nothing was loaded earlier, so a
						// failed later request keeps the items already shown.
						if (cashCouponData == null || cashCouponData.size() == 0) {
							noCashCouponImg.setVisibility(View.VISIBLE);
						}
					}
				});
	}
}
