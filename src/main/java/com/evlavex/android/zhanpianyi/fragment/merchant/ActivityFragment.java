/*
 * Shows a store's available activities as an expandable list, loaded page by page over HTTP and
 * parsed by JsonUtil into maps. init sets up the list and its listeners and asks for page index
 * with 10 rows. The response callback replaces or extends activityData and hands it to
 * ActivityAdapter. Only one group stays expanded at a time: curGroupPosition records it, and the
 * bottom bar with the pay and order buttons is shown only while a group is open. Both buttons read
 * the open group's map, and both first check login, sending the user to LoginActivity otherwise.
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
import com.evlavex.android.zhanpianyi.activity.going.ActivityBuyActivity;
import com.evlavex.android.zhanpianyi.activity.going.AppointmentActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.adapter.ActivityAdapter;
import com.evlavex.android.zhanpianyi.fragment.AbsFragment;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 *         商家活动界面
 * 
 */
public class ActivityFragment extends AbsFragment implements
		View.OnClickListener {

	private static final String TAG = ActivityFragment.class.getSimpleName();
	private ExpandableListView mListView;
	private ActivityAdapter activityAdapter;
	private List<Map<String, Object>> activityData;
	private ProgressDialog progress;
	private ImageView noActivityImg;

	/**
	 * Page number sent as pageIndex. The response handler treats 1 as a fresh load that replaces
	 * activityData, and any higher value as a page appended to it.
	 */
	private int index = 1;
	/**
	 * Set when a page comes back shorter than the request limit. With limit 10, 7 rows or 0 rows
	 * set it, while a full page of 10 leaves it unset.
	 */
	private boolean noMore;
	/**
	 * 当前打开的菜单的索引
	 */
	private int curGroupPosition;

	@Override
	protected int getViewId() {
		return R.layout.fragment_activity;
	}

	@SuppressLint("NewApi")
	@Override
	protected void init() {
		MyLog.v(TAG, "init()");
		noActivityImg = (ImageView) findViewById(R.id.no_activity_img);
		noActivityImg.setImageResource(R.drawable.activity_no_bg);
		mListView = (ExpandableListView) findViewById(R.id.list);
		mListView.setGroupIndicator(null);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {// setIndicatorBoundsRelative 自 API 18 起可用
			// Bounds run from 100 to 20 below the screen width reported by DipUtil; for example, a
			// width of 1080 gives 980 to 1060.
			mListView.setIndicatorBounds(DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		} else {
			mListView.setIndicatorBoundsRelative(
					DipUtil.getScreenWidth() - 100,
					DipUtil.getScreenWidth() - 20);
		}
		// Header and footer are added before setAdapter, because older ExpandableListView versions
		// reject headers added after an adapter is set.
		mListView.addHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));
		mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_item, null));

		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.now_order).setOnClickListener(this);

		// -1 means no group is open. The listeners below show buttom_ll only while a group is
		// expanded, so the buttons that index activityData with this value are reachable only
		// then.
		curGroupPosition = -1;
		activityData = new ArrayList<>();
		activityAdapter = new ActivityAdapter(getActivity(), activityData);
		mListView.setAdapter(activityAdapter);

		// Requests page index with 10 rows; the rows arrive later through the callback in
		// getActivities.
		getActivities(index,10);

		mListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Set before the other groups are collapsed. Each collapseGroup call fires
						// onGroupCollapse, which hides the bar only for the recorded group, so the
						// bar stays visible for the newly opened one.
						curGroupPosition = groupPosition;
						findViewById(R.id.buttom_ll).setVisibility(View.VISIBLE);
						for (int i = 0; i < activityAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								mListView.collapseGroup(i);
							}
						}

					}
				});
		mListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Only a collapse of the recorded group clears the state; collapses of
						// other groups, such as those made in onGroupExpand, leave it alone.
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
		// A showing dialog is dismissed before the fragment goes away so it does not outlive the
		// screen it belongs to.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		if (activityAdapter != null) {
			// Frees the images the adapter's BitmapUtils holds in memory.
			activityAdapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			/**
			 * 现在买单
			 */
			if (isLogin()) {
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), ActivityBuyActivity.class);
				// JsonUtil delivers JSON numbers as Double, so storeId and id are unboxed and
				// truncated to int; for example, 12.0 becomes 12. curGroupPosition indexes
				// activityData, which lines up with the adapter's group positions.
				intent1.putExtra("storeId", (int) ((double) ((Double) activityData.get(curGroupPosition).get("storeId"))));
				intent1.putExtra("activityId", (int) ((double) ((Double) activityData.get(curGroupPosition).get("id"))));
				startActivity(intent1);
			} else {
				ReminderLogin();
			}
			break;
		case R.id.now_order:
			/**
			 * 现在预约
			 */
			if (isLogin()) {
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), AppointmentActivity.class);
				// The whole map of the open activity is passed as an extra, relying on the map
				// object JsonUtil built being Serializable.
				intent2.putExtra("activityListInfo",
						(Serializable) activityData.get(curGroupPosition));
				startActivity(intent2);
			} else {
				ReminderLogin();
			}
			break;
		default:
			break;
		}
	}

	public void refresh() {// 刷新列表显示
		MyLog.v(TAG, "refresh()");
		// Does nothing before init has created the list view.
		if (mListView != null) {
			if (activityData == null) {
				activityData = new ArrayList<>();
			}
			if (activityAdapter == null) {
				activityAdapter = new ActivityAdapter(getActivity(), activityData);
			}
			// Setting the adapter again drops all expanded groups, which is why the recorded group
			// is expanded again below, and the bar is hidden when none was open.
			mListView.setAdapter(activityAdapter);
			activityAdapter.refreshData(activityData);
			activityAdapter.notifyDataSetInvalidated();
			MyLog.v(TAG, "curGroupPosition = " + curGroupPosition);
			if (curGroupPosition != -1) {
				mListView.expandGroup(curGroupPosition);
			} else {
				findViewById(R.id.buttom_ll).setVisibility(View.GONE);
			}
		}
	}

	private void getActivities(int index, final int limit) {
		MyLog.v(TAG, "getActivities()");
		// Without a network only a toast appears: no request is sent and no dialog is created.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			// The dialog is created once and reused. ProgressDialog.show displays it right away,
			// and onStart shows it again for later requests.
			if (progress == null) {
				progress = ProgressDialog.show(getActivity(), null,
						getString(R.string.waiting));
				progress.setCancelable(true);
			}
			/**
			 * 活动展示接口
			 */
			String url = "http://203.0.113.1:80/mobile/api/v1/store/%s/activities/available?pageIndex=%s&pageSize=%s";
			// storeId comes from a static field of MerchantsActivity, so it must be set before
			// this runs. For example, storeId 7 with index 1 and limit 10 gives
			// store/7/activities/available?pageIndex=1&pageSize=10.
			url = String.format(url, String.valueOf(MerchantsActivity.storeId), index, limit);
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(getActivity()).send(
					HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// getActivity() is null once the fragment is detached; the response is
							// then dropped without touching any view or dialog.
							if (getActivity() != null) {
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									// status arrives as a Double; 1 means success, and any other
									// value shows the server's message instead.
									int status = (int) ((double) ((Double) resultMap
											.get("status")));
									if (status == 1) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("activities");
										if (dataList != null) {
											MyLog.v(TAG, "size = " + dataList.size());
											if (dataList.size() < limit) {
												noMore = true;
											}
											// The field index, not the page argument, decides
											// this: 1 starts a new list so a reload replaces
											// earlier rows, and otherwise JsonUtil.addList appends
											// the page.
											if (ActivityFragment.this.index == 1)
												ActivityFragment.this.activityData =
														new ArrayList<>();
											JsonUtil.addList(
													ActivityFragment.this.activityData,
													dataList);
											if (activityAdapter == null) {
												activityAdapter = new ActivityAdapter(
														getActivity(),
														ActivityFragment.this.activityData);
											}
											// Later pages only refresh the adapter. The first page
											// also sets the adapter again and shows or hides the
											// empty-state image, which later pages leave as it
											// was.
											if (ActivityFragment.this.index > 1) {
												activityAdapter.refreshData(ActivityFragment.this.activityData);
											} else {
												mListView.setAdapter(activityAdapter);
												activityAdapter.refreshData(ActivityFragment.this.activityData);
												activityAdapter
														.notifyDataSetInvalidated();
												if (ActivityFragment.this.activityData.size() == 0) {
													noActivityImg
															.setVisibility(View.VISIBLE);
												} else {
													noActivityImg
															.setVisibility(View.GONE);
												}
											}
										}
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										MyLog.v(TAG, "errorInfo = " + errorInfo);
										CustomToast.show(getActivity(),
												R.drawable.toast_error, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (getActivity() != null) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request dismisses the dialog and shows the network message.
							// The list keeps its previous contents, and an empty list shows the
							// empty-state image.
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getActivity() != null) {
								progress.dismiss();
								CustomToast.show(getActivity(), R.drawable.toast_worning,
										getResources().getString(R.string.please_check_network));
								if (activityData.size() == 0) {
									noActivityImg.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}
	}

	private boolean isLogin() {
		// Login state comes from the stored setting, read fresh on every click.
		return CommonSettingProvider.MainSet.getIsLogin(getActivity());
	}

	private void ReminderLogin() {
		// Opens the login screen without passing back any result, so the user has to press the
		// button again after logging in.
		Intent intent1 = new Intent();
		intent1.setClass(getActivity(), LoginActivity.class);
		startActivity(intent1);
	}
}
