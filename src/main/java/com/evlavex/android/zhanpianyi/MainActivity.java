/*
 * Serves as the app's home screen: it shows the current city, a two-page swipeable icon grid with
 * dot indicators, and an animated credit balance for logged-in users, and sends each tap to
 * another screen. onCreate wires the views, starts location, reopens the shared DatabaseManager,
 * registers push tags and, until the update dialog has once been shown, asks the server whether a
 * newer version exists. onResume registers a receiver for city broadcasts and, when logged in,
 * starts a Timer whose ticks pass through handler to fill the progress ring, then fetches the
 * credit balance; onPause undoes both. Static fields such as mainActivity, dbM, curCity and
 * curCityId are shared with other code, and network callbacks test mainActivity for null to skip
 * UI work after onDestroy. A city broadcast opens a CityTransferDialog whose ok and cancel ids
 * come back through onClick.
 */
package com.evlavex.android.zhanpianyi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.SearchStoreActivity;
import com.evlavex.android.zhanpianyi.activity.hotel.HotelSearchActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.activity.shopping.ShoppingListActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthCenterActivity;
import com.evlavex.android.zhanpianyi.adapter.TabAdapter;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.db.DatabaseManager;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.DipUtil;
import com.evlavex.android.zhanpianyi.utils.EnvUtils;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MiscUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.RoundProgressBar;
import com.evlavex.android.zhanpianyi.widget.RunningTextView;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CityTransferDialog;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

public class MainActivity extends BaseActivity {
	/**
	 * Static, so it can outlive one MainActivity instance; onCreate closes any previous manager
	 * before making a new one and onDestroy closes it and sets it to null.
	 */
	public static DatabaseManager dbM = null;
	/**
	 * Set in onCreate and cleared in onDestroy; callbacks check it for null so a response that
	 * arrives after destruction does not touch the views.
	 */
	public static MainActivity mainActivity = null;
	private final String TAG = MainActivity.class.getSimpleName();
	public static String userId = null;
	/**
	 * Written by onCreate from saved settings, by setLocationInfo, and by the ok branch of onClick
	 * when the located city is accepted.
	 */
	public static String curCity;
	/**
	 * Holds the id passed to setLocationInfo, or "-1" after the located city is accepted in
	 * onClick.
	 */
	public static String curCityId;

	/* viewpager */
	private ViewGroup group;
	/**
	 * Only the dot most recently built by the onCreate loop; each dot is also kept in imageViews.
	 */
	private ImageView imageView;
	/**
	 * One indicator dot per entry in pageViews, indexed by page position, so page 1 lights
	 * imageViews[1].
	 */
	private ImageView[] imageViews;

	private ViewPager viewPager;
	private ArrayList<View> pageViews;

	/**
	 * Tick counter for the ring animation: reset to 0 in onResume, incremented on the Timer thread
	 * and sent to handler as msg.arg1.
	 */
	int i;
	/**
	 * Created in onResume and cancelled in onPause, on the next onResume, or by handler once the
	 * tick count passes 80.
	 */
	Timer navigationTimer;

	/**
	 * 积分View
	 */
	private RoundProgressBar mRoundProgressBar;
	/**
	 * creditBalanceTv animates the total balance and addCreditTv the change since the last stored
	 * balance.
	 */
	private RunningTextView creditBalanceTv, addCreditTv;

	/**
	 * 弹出对话框sp
	 */
	private SharedPreferences prefs = null;
	/**
	 * Kept in a field because the dialog's button listeners dismiss it through this reference.
	 */
	private CustomDialog customDialog;
	/**
	 * Filled by the CheckUpgrade response and read by chooseUpdate; static, so the values persist
	 * across instances.
	 */
	private static String updateUrl;
	private static String version;
	/**
	 * Read from the prefs key "isFirstCheckUpgrade", which defaults to true; chooseUpdate writes
	 * false, so the check repeats on every onCreate until a newer version has been offered once.
	 */
	boolean isFirstIn = false;
	/**
	 * 判断是否转移城市的Dialog
	 */
	private CityTransferDialog cityTransferDialog;

	/**
	 * 共享参数名
	 */
	private static final String SHAREDPREFERENCES_NAME = "prefs_log";

	/**
	 * 积分圆环进度动画，超过80后停止计时
	 */
	Handler handler = new Handler() {
		// Runs on the thread that created the Handler, so the ring is updated from the UI thread
		// even though the Timer posts from its own thread. With a 10 ms period, tick 80 arrives
		// after about 0.8 s and the ring shows 80; tick 81 cancels the timer.
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.arg1 <= 80) {
					mRoundProgressBar.setProgress(msg.arg1);
				} else
					navigationTimer.cancel();
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so the city dialog can appear only while
	 * this screen is in the foreground.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			MyLog.v(TAG, "action = " + action);
			if ("com.evlavex.android.zhanpianyi.ACTION_CITY_CHANGED".equals(action)
					|| "com.evlavex.android.zhanpianyi.ACTION_CITY_LOCATION"
							.equals(action)) {
				// Each broadcast builds a new dialog with MyApplication.city; its R.id.ok and
				// R.id.cancel clicks are handled in onClick, which dismisses it and clears the
				// field.
				cityTransferDialog = new CityTransferDialog(MainActivity.this,
						MyApplication.city);
				cityTransferDialog.show();
			}

		}

	};

	/**
	 * Builds a fresh filter on each call, matching the two city actions that onReceive checks.
	 */
	private static IntentFilter mIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.evlavex.android.zhanpianyi.ACTION_CITY_CHANGED");
		intentFilter
				.addAction("com.evlavex.android.zhanpianyi.ACTION_CITY_LOCATION");
		return intentFilter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MyLog.v(TAG, "onCreate()");
		mainActivity = this;

		// Restores the last saved city name so the header shows it before a location fix arrives.
		curCity = CommonSettingProvider.MainSet.getCurCityName(this);
		((TextView) findViewById(R.id.location)).setText(curCity);

		// Starts the location client only when it exists and is not already running; onDestroy
		// stops it.
		if (MyApplication.mLocationClient != null
				&& !MyApplication.mLocationClient.isStarted()) {
			MyLog.v(TAG, "start location");
			MyApplication.mLocationClient.start();
		}

		// Closes a manager left over from an earlier instance before replacing it, so only one
		// stays open.
		if (dbM != null) {
			dbM.close();

			dbM = null;
		}
		dbM = new DatabaseManager(this);

		// The guide overlay stays hidden once main_lead_1 is true, and main_lead_button sets that
		// flag in onClick.
		if (CommonSettingProvider.PersonalInfo.getBooleanKey(mainActivity,
				"main_lead_1", false)) {
			findViewById(R.id.lead_main_lin).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lead_main_lin).setVisibility(View.VISIBLE);
		}

		/**
		 * 积分View
		 */
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.wealth_progressBar);
		creditBalanceTv = (RunningTextView) findView(R.id.credit_balance_tv);
		addCreditTv = (RunningTextView) findView(R.id.add_credit_tv);
		// Shows the balance with three decimals, for example 12.5 as 12.500.
		creditBalanceTv.setFormat("0.000");

		// For most tiles, both the container and its icon are registered, so a tap on either
		// reaches the same onClick case.
		findView(R.id.search).setOnClickListener(this);
		findViewById(R.id.location).setOnClickListener(this);
		findViewById(R.id.ll_scanner).setOnClickListener(this);
		findViewById(R.id.scanner).setOnClickListener(this);
		findViewById(R.id.ll_i_togo).setOnClickListener(this);
		findViewById(R.id.i_togo).setOnClickListener(this);
		findViewById(R.id.ll_iwant_togo).setOnClickListener(this);
		findViewById(R.id.iwant_togo).setOnClickListener(this);
		findViewById(R.id.ll_self_center).setOnClickListener(this);
		findViewById(R.id.self_center).setOnClickListener(this);
		findViewById(R.id.ll_wealth_center).setOnClickListener(this);
		findViewById(R.id.main_lead_button).setOnClickListener(this);

		/* viewpager */
		LayoutInflater inflater = getLayoutInflater();
		// Two pages are inflated without a parent; the ViewPager adapter attaches them, and their
		// tiles are routed to onClick.
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.tab_page1, null));
		pageViews.add(inflater.inflate(R.layout.tab_page2, null));

		pageViews.get(0).findViewById(R.id.ll_food).setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.food).setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.ll_health).setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.health).setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.ll_entertainment)
				.setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.entertainment)
				.setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.ll_beauty).setOnClickListener(this);
		pageViews.get(0).findViewById(R.id.beauty).setOnClickListener(this);

		pageViews.get(1).findViewById(R.id.ll_education)
				.setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.education).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.ll_life).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.life).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.ll_more).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.more).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.ll_hotel).setOnClickListener(this);
		pageViews.get(1).findViewById(R.id.hotel).setOnClickListener(this);

		// 导航图片
		imageViews = new ImageView[pageViews.size()];
		// 圆点
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// 待滑动界面
		viewPager = (ViewPager) findViewById(R.id.guidePages);

		// Builds one dot per page; the first is drawn selected to match the ViewPager's initial
		// page 0.
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(MainActivity.this);

			imageView.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(12),
					DipUtil.getIntDip(12)));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_seclected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_normal);
			}

			group.addView(imageViews[i]);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			// The cast needs group.addView to have replaced the plain LayoutParams with
			// margin-capable params from the parent layout; the margins below depend on it.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.height = 15;
			mlp.width = 15;
			mlp.leftMargin = DipUtil.getIntDip(8);
			mlp.rightMargin = DipUtil.getIntDip(8);
			imageView.setLayoutParams(mlp);
		}
		// 展现适配器
		viewPager.setAdapter(new TabAdapter(MainActivity.this, pageViews));
		// Keeps the dots in step with the page being shown.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		mRoundProgressBar.setRoundWidth(DipUtil.getFloatDip(3));// 圆环宽度
		mRoundProgressBar.setCricleColor(getResources().getColor(
				R.color.transparent_full));// 底部圆环颜色设置
		mRoundProgressBar.setCricleProgressColor(getResources().getColor(
				R.color.app_red));// 底部圆环进度颜色设置

		// Push tags are the member id, when it is not empty, plus the fixed tag "lfxapp"; the
		// callback only logs the result code.
		Set<String> tag = new HashSet<String>();
		String memberId = CommonSettingProvider.MainSet.getMemberId(this);
		if (!memberId.equals("")) {
			tag.add(memberId);
		}
		tag.add("lfxapp");
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.setTags(this, tag, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				MyLog.i(TAG, "push setAlias:" + code + " :" + alias + " :"
						+ tags);
				System.out.println("999999999999999999999999" + code);
			}

		});

		/**
		 * 检查版本更新
		 */
		prefs = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// The check runs only while this flag is true, which is its default on first launch.
		isFirstIn = prefs.getBoolean("isFirstCheckUpgrade", true);
		if (isFirstIn) {
			CheckUpgrade();
		}
	}

	/**
	 * Persists only the city name; the id lives in the static field until the process ends.
	 */
	public void setLocationInfo(final String cityName, final String cityId) {
		curCity = cityName;
		curCityId = cityId;

		CommonSettingProvider.MainSet.setCurCityName(this, curCity);

		((TextView) findViewById(R.id.location)).setText(curCity);
	}

	/**
	 * Requests the credit balance with the saved token as a header; it returns early with a toast
	 * when there is no network. Status 1 animates the balance and stores it, status -1 builds a
	 * dialog whose OK clears personal data, and any other status shows the server's message.
	 */
	private void getIntegral() {
		MyLog.v(TAG, "getIntegral()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		final RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token",
				CommonSettingProvider.MainSet.getToken(this));
		MyLog.v(TAG, "url = http://203.0.113.1:80/mobile/api/v1/credits/balance");
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:80/mobile/api/v1/credits/logs", params,
				new RequestCallBack<String>() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (mainActivity != null) {
							final Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								// The JSON map gives numbers as Double, so status is truncated to
								// an int before comparing.
								final int status = (int) ((Double) resultMap
										.get("status")).doubleValue();
								if (status == 1) {
									final String creditBalance = ""
											+ resultMap.get("balance");
									final Double newCredit = new Double(
											creditBalance);
									final Double oldCredit = new Double(
											CommonSettingProvider.PersonalInfo
													.getCreditBalance(MainActivity.this));
									// The format carries the sign and playNumber the magnitude.
									// For example, a stored balance of 5.0 and a new balance of
									// 3.25 pick "-0.000" and play 1.75.
									if (newCredit - oldCredit >= 0) {
										addCreditTv.setFormat("+0.000");
										addCreditTv.playNumber(Math
												.abs(newCredit - oldCredit), 0.0);
									} else {
										addCreditTv.setFormat("-0.000");
										addCreditTv.playNumber(Math
												.abs(newCredit - oldCredit), 0.0);
									}
									// Once the animation starts, the stored balance is replaced,
									// so the next refresh measures its change from this response.
									creditBalanceTv.playNumber(newCredit,
											oldCredit);
									CommonSettingProvider.PersonalInfo
											.setCreditBalance(MainActivity.this,
													creditBalance);
								} else if (status == -1) {
									final AlertDialogUI builder = new AlertDialogUI(
											MainActivity.this);
									builder.setMessage(MainActivity.this
											.getResources().getString(
													R.string.cleanPerson));
									builder.setPositiveButton("确定",
											new View.OnClickListener() {
												@Override
												public void onClick(
														final View v) {
													builder.dismiss();
													ClearPersonalData
															.clearPersonalData(MainActivity.this);
												}
											});
								} else {
									final String errorInfo = (String) resultMap
											.get("message");
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(MainActivity.this,
											R.drawable.toast_error, errorInfo);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (mainActivity == null) {
						}
					}

					@Override
					public void onFailure(final HttpException error,
							final String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (mainActivity == null) {
						}
					}
				});
	}

	/**
	 * The receiver is registered on every resume, matched by the unregister in onPause. Logged-out
	 * users see both credit fields set to zero, and no timer or request starts.
	 */
	@Override
	protected void onResume() {
		MyLog.v(TAG, "onResume()");
		super.onResume();
		registerReceiver(mBroadcastReceiver, mIntentFilter());
		if (CommonSettingProvider.MainSet.getIsLogin(mainActivity)) {
			i = 0;
			final TimerTask navigationTask = new TimerTask() {

				@Override
				public void run() {
					i++;
					final Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);

				}
			};
			// A cancelled Timer cannot be rescheduled, so the old one is stopped and a new one
			// created; otherwise two timers would advance i together.
			if (navigationTimer != null) {
				navigationTimer.cancel();
			}
			navigationTimer = new Timer();
			// First tick after 1 ms, then one every 10 ms until handler cancels the timer.
			navigationTimer.schedule(navigationTask, 1, 10);
			getIntegral();

			/**
			 * 判断用户是否输入邀请码
			 */

			if (checkInviteCode()) {
				CustomToast.show(this, R.drawable.toast_worning, getResources()
						.getString(R.string.home_checkinvitecode));
			}

		} else {
			// 积分显示置为0
			creditBalanceTv.setText("0.000");
			addCreditTv.setText("0.000");
		}
	}

	/**
	 * 判断邀请码是否为空
	 * 
	 * @return 邀请码为空时返回true
	 */
	private boolean checkInviteCode() {
		// Returns true only when the saved invite code is the empty string.
		String inviteCode = CommonSettingProvider.PersonalInfo
				.getInviteCode(mainActivity);
		return inviteCode.equals("") ? true : false;
	}

	@Override
	protected void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
		// It pairs with the register in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mBroadcastReceiver);
		// Stops the ring animation so no ticks reach handler while the screen is paused.
		if (navigationTimer != null) {
			navigationTimer.cancel();
		}
	}

	@Override
	protected void onStop() {
		MyLog.v(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.v(TAG, "onDestroy()");
		// Releases the shared database, clears the static self reference that callbacks test, and
		// stops location updates.
		if (dbM != null) {
			dbM.close();
			dbM = null;
		}
		mainActivity = null;

		if (MyApplication.mLocationClient != null)
			MyApplication.mLocationClient.stop();

		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		// Single dispatcher for every view registered in onCreate and for the city dialog's ok and
		// cancel ids.
		switch (v.getId()) {
		case R.id.search:
			final Intent intent1 = new Intent();
			intent1.setClass(this, SearchStoreActivity.class);
			startActivity(intent1);
			break;
		case R.id.location:
			final Intent intent2 = new Intent();
			intent2.setClass(this, CitySortsActivity.class);
			startActivity(intent2);
			break;
		// Persists the flag so that onCreate hides the guide overlay on later launches.
		case R.id.main_lead_button:
			CommonSettingProvider.PersonalInfo.putBooleanKey(mainActivity,
					"main_lead_1", true);
			findViewById(R.id.lead_main_lin).setVisibility(View.GONE);
			break;
		case R.id.cancel:
			// 转移到该城市吗
			if (cityTransferDialog != null) {
				cityTransferDialog.cancel();
				cityTransferDialog = null;
			}
			break;
		// Accepting the transfer adopts the located city with id "-1" and saves its name, latitude
		// and longitude before updating the header.
		case R.id.ok:
			if (cityTransferDialog != null) {
				cityTransferDialog.cancel();
				cityTransferDialog = null;
			}
			curCity = MyApplication.city;
			curCityId = "-1";
			CommonSettingProvider.MainSet.setCurCityName(this, curCity);
			CommonSettingProvider.MainSet
					.setLatitude(this, MyApplication.latitude);
			CommonSettingProvider.MainSet
					.setLongitude(this, MyApplication.longitude);
			((TextView) this.findViewById(R.id.location)).setText(curCity);
			break;
		// 扫描二维码
		case R.id.ll_scanner:
		case R.id.scanner:
			final Intent intent7 = new Intent();
			intent7.setClass(this, ZxingQRcodeActivity.class);
			startActivity(intent7);
			break;
		// 我要去哪
		case R.id.ll_i_togo:
		case R.id.i_togo:
			final Intent intent = new Intent();
			intent.setClass(this, GoingActivity.class);
			startActivity(intent);
			break;
		// 赚钱中心
		case R.id.ll_wealth_center:
			loadNext(WealthCenterActivity.class);
			break;
		// 都要买点什么
		case R.id.ll_iwant_togo:
		case R.id.iwant_togo:
			final Intent intent3 = new Intent();
			intent3.setClass(this, ShoppingListActivity.class);
			startActivity(intent3);
			break;
		case R.id.self_center:
		case R.id.ll_self_center:
			loadNext(PersonalCenterActivity.class);
			break;
		// 美食
		case R.id.ll_food:
		// Category tiles all open GoingActivity with isOtherActivity true and a fixed categoryID;
		// the more tile passes false and no category.
		case R.id.food:
			final Intent intent4 = new Intent();
			intent4.setClass(this, GoingActivity.class);
			intent4.putExtra("isOtherActivity", true);
			intent4.putExtra("categoryID", 100);
			startActivity(intent4);
			break;
		// 保健(身体)
		case R.id.ll_health:
		case R.id.health:
			final Intent intent5 = new Intent();
			intent5.setClass(this, GoingActivity.class);
			intent5.putExtra("isOtherActivity", true);
			intent5.putExtra("categoryID", 400);
			startActivity(intent5);
			break;
		// 娱乐
		case R.id.ll_entertainment:
		case R.id.entertainment:
			final Intent intent6 = new Intent();
			intent6.setClass(this, GoingActivity.class);
			intent6.putExtra("isOtherActivity", true);
			intent6.putExtra("categoryID", 300);
			startActivity(intent6);
			break;
		// 美容
		case R.id.ll_beauty:
		case R.id.beauty:
			final Intent intent8 = new Intent();
			intent8.setClass(this, GoingActivity.class);
			intent8.putExtra("isOtherActivity", true);
			intent8.putExtra("categoryID", 500);
			startActivity(intent8);
			break;
		// 教育
		case R.id.ll_education:
		case R.id.education:
			final Intent intent9 = new Intent();
			intent9.setClass(this, GoingActivity.class);
			intent9.putExtra("isOtherActivity", true);
			intent9.putExtra("categoryID", 800);
			startActivity(intent9);
			break;
		case R.id.ll_hotel:
		case R.id.hotel:
			// 订房网
			final Intent intent14 = new Intent();
			intent14.setClass(this, HotelSearchActivity.class);
			startActivity(intent14);
			break;
		// 生活
		case R.id.ll_life:
		case R.id.life:
			final Intent intent11 = new Intent();
			intent11.setClass(this, GoingActivity.class);
			intent11.putExtra("isOtherActivity", true);
			intent11.putExtra("categoryID", 900);
			startActivity(intent11);
			break;
		case R.id.ll_more:
		case R.id.more:
			final Intent intent13 = new Intent();
			intent13.setClass(this, GoingActivity.class);
			intent13.putExtra("isOtherActivity", false);
			startActivity(intent13);
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void CheckUpgrade() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		final RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		// 构建json格式请求参数
		final JsonObject jsonObject = new JsonObject();
		try {
			// type 类型 android：1
			jsonObject.addProperty("type", 1);
			jsonObject.addProperty("version",
					EnvUtils.getAppVersionName(mainActivity));
			params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
		} catch (final Exception e) {
			e.printStackTrace();
			CustomToast.show(this, R.drawable.toast_worning,
					"doCheckUpgrade出现了奇怪的问题");
			return;
		}
		final String url = "http://203.0.113.1:80/mobile/api/v1/check-upgrade";
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						MyLog.i(TAG + "zmy------>queren", responseInfo.result);
						if (mainActivity != null) {
							final Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = "0";
								String isUpgrade = "0";

								// The server may send status as a String or a number; both become
								// strings, so 1 and 1.0 both become "1".
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap
											.get("status");
									isUpgrade = (String) resultMap
											.get("isUpgrade");
									version = (String) resultMap
											.get("version");
									updateUrl = (String) resultMap.get("url");
								} else {
									error = String
											.valueOf((int) ((Double) resultMap
													.get("status"))
													.doubleValue());
									isUpgrade = String
											.valueOf((int) ((Double) resultMap
													.get("isUpgrade"))
													.doubleValue());
									version = (String) resultMap
											.get("version");
									updateUrl = (String) resultMap.get("url");
								}
								MyLog.v(TAG, "error = " + error);
								// The dialog opens only when both status and isUpgrade are "1";
								// for any other status the message is read but nothing is shown.
								if (error.equals("1")) {
									if (isUpgrade.equals("1")) {
										chooseUpdate();
									}
								} else {
									final String errorInfo = (String) resultMap
											.get("message");
								}

							}
						}
					}

					@Override
					public void onStart() {
						MyLog.i(TAG + "---->onStart()", "onStart()");
						if (mainActivity == null) {

						}
					}

					@Override
					public void onFailure(final HttpException error,
							final String msg) {
						MyLog.i(TAG + "onFailure()---->",
								"onFailure() : msg = " + msg);
						if (mainActivity == null) {

						}
					}
				});
	}

	/**
	 * 调用客户端更新
	 */
	private void chooseUpdate() {
		// The positive button dismisses the dialog and opens the market page for updateUrl. The
		// flag is written as false right after showing, so a launch that offered the update skips
		// later checks.
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("检测到新版本" + version + "是否更新?");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				customDialog.dismiss();
				MiscUtil.loadAppMarketPage(mainActivity, updateUrl);
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						customDialog.dismiss();
					}
				});
		customDialog = builder.create();
		customDialog.show();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirstCheckUpgrade", false);
		editor.commit();
	}

	/**
	 * Only onPageSelected acts; scroll callbacks are ignored.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(final int arg0) {

		}

		@Override
		public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Each pass re-marks the selected dot and resets every other index, so when the loop
			// ends only the dot at position is highlighted.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_seclected);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_normal);
				}
			}
		}
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The first back press shows a toast and records the time; a second press within 2000 ms
		// finishes and ends the process with System.exit(0). Both paths return true, consuming the
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
