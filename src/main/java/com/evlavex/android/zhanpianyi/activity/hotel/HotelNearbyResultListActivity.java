/*
 * Lists hotels near a latitude and longitude taken from the launching intent, fetching them page
 * by page over HTTP with the stored token and showing them in a pull-to-refresh list. Pulling the
 * header resets to page 1, and that reply replaces the list. Pulling the footer asks for the next
 * page, whose rows are appended until the loaded count reaches the total the server reports.
 * HotelList is one list object shared by reference with the adapter, the map screen and the price
 * and star sort handlers, which reorder it in place and then notify the adapter. A failed page
 * request steps the page counter back, so the next footer pull asks for the same page again.
 */
package com.evlavex.android.zhanpianyi.activity.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.Const;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.PullToRefreshView;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HotelNearbyResultListActivity extends BaseBackActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final int DATA_PAGE_MODE_ALL = 101;
	private static final int DATA_PAGE_MODE_ADD = 102;
	private static final int DATA_PAGE_SIZE = 10;
	/**
	 * Sort modes kept in fliterMode; the handlers only compare against these values, so each one
	 * just has to be distinct.
	 */
	private static final int FLITER_MODE_PRICE_LOW_TO_HIGH = 8001;
	private static final int FLITER_MODE_PRICE_HIGH_TO_LOW = 8002;
	private static final int FLITER_MODE_STARLEVEL_LOW_TO_HIGH = 9002;
	private static final int FLITER_MODE_STARLEVEL_HIGH_TO_LOW = 9003;
	@ViewInject(R.id.price_fliter_tv)
	TextView priceFliterTV;
	@ViewInject(R.id.price_icon)
	ImageView priceIcon;
	@ViewInject(R.id.price_direction)
	ImageView priceDirection;
	/**
	 * Rebuilt each time a price sort runs: the low-to-high branches pass true and the high-to-low
	 * branches pass false.
	 */
	FliterPriceComparator priceComparator;
	@ViewInject(R.id.starlevel_fliter_tv)
	TextView starLevelFliterTV;
	@ViewInject(R.id.star_icon)
	ImageView starIcon;
	@ViewInject(R.id.star_direction)
	ImageView starDirection;
	/**
	 * Rebuilt each time a star sort runs: the low-to-high branches pass true and the high-to-low
	 * branches pass false.
	 */
	FliterStarLevelComparator starLevelComparator;
	@ViewInject(R.id.price_controller_root)
	LinearLayout priceRoot;
	@ViewInject(R.id.starlevel_controller_root)
	LinearLayout starLevelRoot;

	@ViewInject(R.id.bottom_control_view)
	LinearLayout bottomControlView;
	@ViewInject(R.id.hotel_list_rootlayout)
	RelativeLayout rootLayout;
	@ViewInject(R.id.main_titlebar)
	RelativeLayout titleBar;
	TextView titleBarRightTextView;

	private int mCurLoadedPageCount = 1;
	private int mode = DATA_PAGE_MODE_ALL;
	/**
	 * Starts as price low-to-high, so the first tap on the price control switches to high-to-low,
	 * while the first tap on the star control, from either price mode, switches to star
	 * high-to-low.
	 */
	private int fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
	/**
	 * Collects every loaded page. The adapter holds this same list object, so appending and
	 * in-place sorting show up once notifyDataSetChanged runs.
	 */
	private List<Map<String, Object>> HotelList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> HotelListTemp = new ArrayList<Map<String, Object>>();
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private HotelListAdapter adapter;
	/**
	 * Set after each successful page once the loaded row count reaches the server total; the
	 * footer handler then shows a no-more toast instead of sending a request.
	 */
	private boolean noMore;
	private String token;
	private Context mContext;
	/**
	 * Self-reference that onDestroy clears; the success and failure callbacks check it, so a reply
	 * that arrives after the screen closes skips all UI work.
	 */
	private HotelNearbyResultListActivity hotelNearbyResultListActivity;
	/**
	 * Last page requested. The footer handler increments it before each request, and every failure
	 * path decrements it again, except on page 1.
	 */
	private int PAGE = 1;
	/**
	 * Rows asked for per request, sent as the last path segment of the request URL.
	 */
	private int PAGESIZE = 20;
	private ProgressDialog progress;
	private Date beginDate;
	private Date endDate;
	private String LAT;
	private String LNG;
	private TextView titleView;
	private TextView rightMapView;
	private String LocationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_nearby_list_activity);
		mContext = this;
		this.hotelNearbyResultListActivity = this;
		// Read before the first request because every request sends it as the token header.
		token = CommonSettingProvider.MainSet.getToken(mContext);
		// Shown at once and shown again from each request's onStart; it is cancelable, so the user
		// can dismiss it while waiting.
		progress = ProgressDialog.show(hotelNearbyResultListActivity, null,
				getString(R.string.waiting));
		progress.setCancelable(true);
		// Must run before initUIBegin, which sets listeners on the @ViewInject fields that stay
		// null until this call.
		ViewUtils.inject(this); // 注入view和事件
		// Each extra is read only if present; otherwise the field keeps null.
		if (getIntent().hasExtra("beginDate")) {
			beginDate = (Date) getIntent().getSerializableExtra("beginDate");
		}
		if (getIntent().hasExtra("endDate")) {
			endDate = (Date) getIntent().getSerializableExtra("endDate");
		}
		if (getIntent().hasExtra("LAT")) {
			LAT = getIntent().getStringExtra("LAT");
		}
		if (getIntent().hasExtra("LNG")) {
			LNG = getIntent().getStringExtra("LNG");
		}
		if (getIntent().hasExtra("LocationName")) {
			LocationName = getIntent().getStringExtra("LocationName");
		}
		initUIBegin();
		// PAGE is 1 here, so the success handler clears HotelList before adding rows.
		getNearbyHotels(PAGE);
	}

	private void initUIBegin() {
		titleView = (TextView) findView(R.id.title_text);
		rightMapView = (TextView) findView(R.id.right_title_text);
		rightMapView.setVisibility(View.VISIBLE);
		mPullToRefreshView = (PullToRefreshView) findView(R.id.pull_refresh_view);
		mListView = (ListView) findView(R.id.list);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// TextUtils.isEmpty covers both null and "", so either case falls back to the fixed title.
		if (TextUtils.isEmpty(LocationName)) {
			titleView.setText("附近酒店列表");
		} else {
			titleView.setText(LocationName);
		}
		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		rightMapView.setText("地图");
		rightMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(HotelNearbyResultListActivity.this,
						HotelLocationActivity.class);
				// Passes the whole loaded list, in its current sort order, to the map screen.
				mIntent.putExtra("HotelBaseVOs",
						(Serializable) HotelNearbyResultListActivity.this.HotelList);
				mIntent.putExtra("isHotelDetail", false);
				startActivity(mIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		bottomControlView = (LinearLayout) findViewById(R.id.bottom_control_view);
		// The price text and its container both run the same price toggle.
		priceFliterTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fliter_Manual_Price();
			}
		});
		priceRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fliter_Manual_Price();
			}
		});
		starLevelRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fliter_Manual_StarLevel();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The parameter PAGE shadows the field. Unqualified PAGE in this method and its callback is
	 * the requested page, while rollbacks write the field through this or the qualified outer
	 * reference. Example: a footer pull sets the field to 3 and calls with 3; after a failure the
	 * field is back to 2.
	 */
	private void getNearbyHotels(int PAGE) {
		if (!XutilsHttpClient
				.isNetWorkAvaiable(hotelNearbyResultListActivity)) {
			CustomToast.show(hotelNearbyResultListActivity,
					R.drawable.toast_worning, getResources().getString(
							R.string.please_check_network));
			progress.dismiss();
			// With no network no request is sent, so the page the footer just advanced to is
			// undone.
			if (PAGE > 1) this.PAGE = PAGE - 1;
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", token);
			// String.format fills the path segments with longitude, latitude, page and page size,
			// in that order.
			String url = "http://203.0.113.10:80/mobile/api/v1/hotel/nearby/%s/%s/%s/%s";
			// Example: for page 2 the path ends with /2/20, after the longitude and latitude
			// segments.
			url = String
					.format(url, LNG + "", LAT + "", PAGE + "", PAGESIZE + "");
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient
					.getInstance(this)
					.send(HttpRequest.HttpMethod.GET, url, params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);
									// Once onDestroy has cleared the self-reference, the reply is
									// logged and otherwise ignored.
									if (hotelNearbyResultListActivity != null) {
										progress.dismiss();
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
												.jsonToMap(responseInfo.result);
										if (resultMap != null) {
											String error;
											// The status arrives either as a string or as a Double
											// from the parsed JSON map. The Double branch
											// truncates to int before making text, so 1.0 becomes
											// "1" and matches the checks below.
											if (resultMap.get("status") instanceof String) {
												error = (String) resultMap
														.get("status");
											} else {
												error = (int) ((double) ((Double) resultMap
														.get("status"))) + "";
											}
											MyLog.v(TAG, "error = " + error);
											if (error.equals("1")) {
												// Only the first page replaces the list; later pages
												// append. After a header refresh the old rows
												// therefore stay on screen until this reply arrives.
												if (PAGE == 1) {
													HotelList.clear();
												}
												Map<String, Object> hotelListMap = (Map<String, Object>) resultMap
														.get("nearbyHotels");
												// totalput is cast to Double and truncated, the same
												// way as the status.
												int totalPut = (int) ((double) ((Double) (hotelListMap
														.get("totalput"))));
												HotelListTemp = (List<Map<String, Object>>) hotelListMap
														.get("reqdata");
												HotelList.addAll(HotelListTemp);
												MyLog.v(TAG,
														hotelListMap.get(
																"totalput")
																.toString());
												int size = HotelList.size();
												// Example with PAGESIZE 20 and totalput 45: sizes 20
												// and 40 leave noMore false, and the third page
												// brings the size to 45 and sets it.
												noMore = size >= totalPut;
												// The first successful reply creates the adapter.
												// Later replies pass the same HotelList again, which
												// only notifies the ListView.
												if (adapter == null) {
													adapter = new HotelListAdapter(
															hotelNearbyResultListActivity,
															HotelList);
													mListView
															.setAdapter(adapter);
												} else {
													adapter.refreshData(HotelList);
												}

											} else if (error.equals("-1")) {
												// Status -1 undoes the page advance and builds a
												// dialog. Its confirm button clears stored personal
												// data and closes both this screen and the screen in
												// HotelSearchActivity's static field. The return
												// skips the rest of the handler.
												if (PAGE > 1) HotelNearbyResultListActivity.this.PAGE = PAGE - 1;
												final AlertDialogUI builder = new AlertDialogUI(
														hotelNearbyResultListActivity);
												builder.setMessage(getResources()
														.getString(
																R.string.cleanPerson));
												builder.setPositiveButton(
														"确定",
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																builder.dismiss();
																ClearPersonalData
																		.clearPersonalData(hotelNearbyResultListActivity);
																hotelNearbyResultListActivity
																		.finish();
																HotelSearchActivity.hotelSearchActivity
																		.finish();
															}
														});
												return;
											} else {
												// Any other status undoes the page advance and shows
												// the server's message text as a toast.
												if (PAGE > 1) HotelNearbyResultListActivity.this.PAGE = PAGE - 1;
												String errorInfo = (String) resultMap
														.get("message");
												CustomToast
														.show(hotelNearbyResultListActivity,
																R.drawable.toast_right,
																errorInfo);
												hotelNearbyResultListActivity.progress
														.dismiss();
											}
										}
									}
								}

								@Override
								public void onStart() {
									// Runs for every request, so the progress dialog appears again
									// for footer and header pulls too.
									MyLog.v(TAG, "onStart()");
									progress.show();
									if (hotelNearbyResultListActivity == null) {
										return;
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// On a network or HTTP failure the dialog is dismissed and the
									// page is rolled back first; the toast is shown only while the
									// screen is still alive.
									MyLog.v(TAG, "onFailure() :" + msg);
									progress.dismiss();
									if (PAGE > 1) HotelNearbyResultListActivity.this.PAGE = PAGE - 1;
									if (hotelNearbyResultListActivity == null) {
										return;
									}
									CustomToast.show(hotelNearbyResultListActivity,
											R.drawable.toast_worning, getResources().getString(
													R.string.please_check_network));
								}
							});
		}
	}

	/**
	 * Shows one row per hotel map. datas is the activity's HotelList, so getCount reads its live
	 * size rather than the stored size field.
	 */
	public class HotelListAdapter extends BaseAdapter {
		public BitmapUtils bitmapUtils;
		private Activity activity;
		private int size;
		private Context mContext;
		private List<Map<String, Object>> datas;

		public HotelListAdapter(Activity hostActivity,
				List<Map<String, Object>> datas) {
			this.activity = hostActivity;
			this.datas = datas;
			this.size = datas.size();
		}

		/**
		 * Swaps the backing list and notifies. Given the same list object, this only triggers a
		 * redraw.
		 */
		public void refreshData(List<Map<String, Object>> datas) {
			this.datas = datas;
			this.size = datas.size();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView address;
			private RoundAngleImageView hotelImg;
			private TextView star;
			private TextView pinglun_count;
			private TextView haoping;
			private TextView name;
			private TextView price;
			private RelativeLayout hotelItemRel;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new BitmapUtils is assigned on every call; onDestroy clears the memory cache of
			// whichever one was assigned last.
			bitmapUtils = new BitmapUtils(hotelNearbyResultListActivity);
			bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
			Map<String, Object> mDataMap = datas.get(position);
			// Haoping holds three counts separated by "$". It is parsed twice below: once for the
			// score and once for the comment count.
			String HaopingDetail = mDataMap.get("Haoping").toString();
			ViewHolder holder = null;
			// A null convertView means there is no recycled row, so one is inflated and its holder
			// filled; otherwise the holder is read back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.hotel_list_item, null);
				holder.hotelItemRel = (RelativeLayout) convertView
						.findViewById(R.id.hotel_list_item_rel);
				holder.hotelImg = (RoundAngleImageView) convertView
						.findViewById(R.id.img_hotelIcon);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.haoping = (TextView) convertView
						.findViewById(R.id.haoping);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.star = (TextView) convertView.findViewById(R.id.star);
				holder.pinglun_count = (TextView) convertView
						.findViewById(R.id.pinglun_count);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imgurl = mDataMap.get("Picture").toString();
			// Shows the configured default image while the picture loads and if loading fails.
			bitmapUtils.display(holder.hotelImg, imgurl);
			holder.name.setText(mDataMap.get("Name").toString());
			holder.haoping
					.setText(calculatePositiveCommentLevel(HaopingDetail)[1]
							+ "分");
			holder.star.setText(getStarLevel(mDataMap.get("Star").toString()));
			holder.pinglun_count
					.setText(calculatePositiveCommentLevel(HaopingDetail)[0]
							+ "条评论");

			holder.address.setText(mDataMap.get("Address").toString());
			holder.price.setText("￥" + mDataMap.get("Price"));
			// The listener is set again on every bind and captures this position, so a recycled
			// row opens the hotel it now shows.
			holder.hotelItemRel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							hotelNearbyResultListActivity, HotelDetailActivity.class);
					// The detail screen gets the tapped hotel wrapped in a one-element list,
					// together with the stay dates from the intent.
					List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
					listData.add(datas.get(position));
					intent.putExtra("beginDate", beginDate);
					intent.putExtra("endDate", endDate);
					intent.putExtra("mapList", (Serializable) listData);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Values below 3 get a fixed label; 3 and above become the number plus a suffix. For
		 * example, "2" gives the label and "4" gives "4" followed by the suffix.
		 */
		public String getStarLevel(String star) {
			if (Integer.valueOf(star) < 3) {
				return "经济型";
			} else {
				return star + "星级";
			}
		}

		/**
		 * Returns the total comment count and a score out of 5 with one decimal, counting neutral
		 * comments as good. Example "8$1$1": total 10, good 9, 9/10 × 5 = 4.5, giving {"10",
		 * "4.5"}.
		 */
		public String[] calculatePositiveCommentLevel(String comment) {
			String[] ss = null;
			try {
				String[] splitComment = comment.split("\\$");
				int positive = Integer.valueOf(splitComment[0]);
				int neutral = Integer.valueOf(splitComment[1]);
				int negative = Integer.valueOf(splitComment[2]);
				int total = positive + negative + neutral;
				ss = new String[2];
				ss[0] = total + "";
				int goodTotal = positive + neutral;
				float percent = 0;
				// With no comments the ratio is set to 1, so the score is 5.0 and there is no
				// division by zero.
				if (total == 0) {
					percent = 1;
				} else {
					percent = (float) goodTotal / total;
				}
				float retPercent = percent * 5;
				DecimalFormat df = new DecimalFormat("0.0");
				String retPercentStr = df.format(retPercent);
				ss[1] = retPercentStr;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ss = new String[] { "0", "5" };
			}
			return ss;
		}
	};

	/**
	 * Marks the price control as selected and ascending, and resets the star control to its
	 * unselected look; the other three setters follow the same pattern.
	 */
	private void setPriceFliterUILowToHigh() {
		priceFliterTV.setText("价格由低到高");
		priceFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		priceIcon.setImageResource(R.drawable.price_selected);
		priceDirection.setImageResource(R.drawable.up_direction);
		priceDirection.setVisibility(View.VISIBLE);

		starLevelFliterTV.setText("星级");
		starLevelFliterTV.setTextColor(getResources().getColor(
				R.color.zpy_txt_gray_mid));
		starIcon.setImageResource(R.drawable.star_normal);
		starDirection.setVisibility(View.GONE);
	}

	private void setPriceFliterUIHighToLow() {
		priceFliterTV.setText("价格由高到低");
		priceFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		priceIcon.setImageResource(R.drawable.price_selected);
		priceDirection.setImageResource(R.drawable.down_direction);
		priceDirection.setVisibility(View.VISIBLE);

		starLevelFliterTV.setText("星级");
		starLevelFliterTV.setTextColor(getResources().getColor(
				R.color.zpy_txt_gray_mid));
		starIcon.setImageResource(R.drawable.star_normal);
		starDirection.setVisibility(View.GONE);
	}

	private void setStarFliterUILowToHigh() {
		starLevelFliterTV.setText("星级由低到高");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		starIcon.setImageResource(R.drawable.star_selected);
		starDirection.setImageResource(R.drawable.up_direction);
		starDirection.setVisibility(View.VISIBLE);

		priceFliterTV.setText("价格");
		priceFliterTV.setTextColor(getResources().getColor(
				R.color.zpy_txt_gray_mid));
		priceIcon.setImageResource(R.drawable.price_normal);
		priceDirection.setVisibility(View.GONE);
	}

	private void setStarFliterUIHighToLow() {
		starLevelFliterTV.setText("星级由高到低");
		starLevelFliterTV.setTextColor(getResources().getColor(R.color.n_red));
		starIcon.setImageResource(R.drawable.star_selected);
		starDirection.setImageResource(R.drawable.down_direction);
		starDirection.setVisibility(View.VISIBLE);

		priceFliterTV.setText("价格");
		priceFliterTV.setTextColor(getResources().getColor(
				R.color.zpy_txt_gray_mid));
		priceIcon.setImageResource(R.drawable.price_normal);
		priceDirection.setVisibility(View.GONE);
	}

	/**
	 * Price toggle: high-to-low goes to low-to-high, low-to-high goes to high-to-low, and any star
	 * mode goes to low-to-high. Each branch sorts HotelList in place.
	 */
	private void fliter_Manual_Price() {
		if (fliterMode == FLITER_MODE_PRICE_HIGH_TO_LOW) {
			fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
			setPriceFliterUILowToHigh();
			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
		} else if (fliterMode == FLITER_MODE_PRICE_LOW_TO_HIGH) {
			fliterMode = FLITER_MODE_PRICE_HIGH_TO_LOW;
			setPriceFliterUIHighToLow();
			priceComparator = new FliterPriceComparator(false);
			Collections.sort(HotelList, priceComparator);
		} else {// 初始状态 or 已选择star排序模式下
			fliterMode = FLITER_MODE_PRICE_LOW_TO_HIGH;
			setPriceFliterUILowToHigh();
			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
		}
		// The adapter is null until the first successful reply; sorting still reorders HotelList,
		// and the adapter will pick up that order when it is created.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Star toggle: low-to-high goes to high-to-low, high-to-low goes to low-to-high, and any price
	 * mode goes to high-to-low.
	 */
	private void fliter_Manual_StarLevel() {
		if (fliterMode == FLITER_MODE_STARLEVEL_LOW_TO_HIGH) {
			fliterMode = FLITER_MODE_STARLEVEL_HIGH_TO_LOW;
			setStarFliterUIHighToLow();
			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
		} else if (fliterMode == FLITER_MODE_STARLEVEL_HIGH_TO_LOW) {
			fliterMode = FLITER_MODE_STARLEVEL_LOW_TO_HIGH;
			setStarFliterUILowToHigh();
			starLevelComparator = new FliterStarLevelComparator(true);
			Collections.sort(HotelList, starLevelComparator);
		} else {// 初始状态 or 已选择price排序模式下
			fliterMode = FLITER_MODE_STARLEVEL_HIGH_TO_LOW;
			setStarFliterUIHighToLow();
			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-sorts HotelList by the current mode. It notifies the adapter without a null check, so it
	 * needs a successful reply to have created the adapter first.
	 */
	private void autoFliter() {
		switch (fliterMode) {
		case FLITER_MODE_PRICE_LOW_TO_HIGH:
			priceComparator = new FliterPriceComparator(true);
			Collections.sort(HotelList, priceComparator);
			break;
		case FLITER_MODE_PRICE_HIGH_TO_LOW:
			priceComparator = new FliterPriceComparator(false);
			Collections.sort(HotelList, priceComparator);
			break;
		case FLITER_MODE_STARLEVEL_LOW_TO_HIGH:
			starLevelComparator = new FliterStarLevelComparator(true);
			Collections.sort(HotelList, starLevelComparator);
			break;
		case FLITER_MODE_STARLEVEL_HIGH_TO_LOW:
			starLevelComparator = new FliterStarLevelComparator(false);
			Collections.sort(HotelList, starLevelComparator);
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the back key the screen runs onBackPressed, finishes with the right-slide animation
		// and returns false; all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cleared before the rest of teardown, so callbacks that arrive afterwards find null and
		// skip their UI work.
		this.hotelNearbyResultListActivity = null;
		if (adapter != null && adapter.bitmapUtils != null) {
			adapter.bitmapUtils.clearMemoryCache();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posted to the view's queue, so it runs after the current event returns. The footer is
		// marked complete first; then the next page is fetched, or a no-more toast is shown.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					PAGE++;
					getNearbyHotels(PAGE);
				} else {
					CustomToast.show(hotelNearbyResultListActivity,
							R.drawable.toast_worning, getResources()
									.getString(
											R.string.request_data_nomore));
				}
			}
		}, 1);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Stamps the header with the current time in seconds through Const.convert, then resets
		// PAGE and noMore so that footer paging starts over, and fetches page 1.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				PAGE = 1;
				noMore = false;
				getNearbyHotels(PAGE);
			}
		}, 1);
	}
}
