/*
 * Sets up the app-wide Baidu location client at startup and keeps the latest fix in static fields
 * that any code can read. Each usable fix is broadcast with its city and address. A separate
 * broadcast asks the UI to consider the located city when it differs from the city chosen in
 * settings. onCreate only configures the client, and location begins on the first refreshLocation
 * call. It also maps rebate type numbers 1 to 4 to string resources and back.
 */
package com.evlavex.android.zhanpianyi.application;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.solmeno.frame.constant.CircleCookie;

/**
 * 应用入口：百度定位结果（城市、地址、经纬度）保存在静态字段中，并以广播通知各界面。
 */
public class MyApplication extends Application {

	private static final String TAG = "MyApplication";

	/** 定位城市有变化（与上次定位的城市不同） */
	public static final String ACTION_CITY_CHANGED = "com.evlavex.android.zhanpianyi.ACTION_CITY_CHANGED";
	/** 首次定位到的城市与当前选择的城市不同 */
	public static final String ACTION_CITY_LOCATION = "com.evlavex.android.zhanpianyi.ACTION_CITY_LOCATION";
	/** 每次定位结果，extras "city"、"address" */
	public static final String RECEIVER_LOCATION_ADDRESS_ACTION = "com.evlavex.android.zhanpianyi.RECEIVER_LOCATION_ADDRESS_ACTION";

	/** 定位间隔（毫秒） */
	private static final int LOCATION_SCAN_SPAN = 5 * 60 * 1000;

	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static MyApplication instance;

	/** 定位城市，未定位时为null */
	public static String city;
	/** 定位地址 */
	public static String address;
	/** 定位纬度，0表示没有定位 */
	public static double latitude;
	/** 定位经度，0表示没有定位 */
	public static double longitude;

	/**
	 * Null until onCreate has run, and configured there but not started.
	 */
	public static LocationClient mLocationClient;

	/** 返利类型名称，下标+1即类型编号 */
	private static final int[] REBATE_TYPE_NAMES = { R.string.rebate_detail_type_1, R.string.rebate_detail_type_2,
			R.string.rebate_detail_type_3, R.string.rebate_detail_type_4 };

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		CircleCookie.initHuhooCookie(new CircleCookie(), this);

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Once started, the client asks for a new fix every five minutes (300000 ms).
		option.setScanSpan(LOCATION_SCAN_SPAN);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 重新定位：已启动则请求一次新的定位，否则启动定位
	 */
	public static void refreshLocation() {
		// Calls made before onCreate do nothing.
		if (mLocationClient == null) {
			return;
		}
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	/**
	 * @param type 返利类型 1~4
	 */
	public String getRebateTypeName(int type) {
		// type must be 1 to 4: 2 reads REBATE_TYPE_NAMES[1], while 0 or 5 throws
		// ArrayIndexOutOfBoundsException.
		return getString(REBATE_TYPE_NAMES[type - 1]);
	}

	/**
	 * @return 名称对应的返利类型 1~4，未知名称返回0
	 */
	public int getRebateTypeIndex(String name) {
		// Compares against the strings of the current locale, so the first match wins, and null or
		// a name in another language gives 0.
		for (int i = 0; i < REBATE_TYPE_NAMES.length; i++) {
			if (getString(REBATE_TYPE_NAMES[i]).equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A failed fix keeps the previous coordinates, address and city.
			if (location == null || location.getLocType() == BDLocation.TypeCriteriaException) {
				MyLog.v(TAG, "location failed");
				return;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			address = location.getAddrStr();
			String locatedCity = location.getCity();
			MyLog.v(TAG, "location: " + latitude + "," + longitude + " " + locatedCity + " " + address);

			// The address broadcast goes out for every usable fix, even when the city is empty.
			Intent addressIntent = new Intent(RECEIVER_LOCATION_ADDRESS_ACTION);
			addressIntent.putExtra("city", locatedCity);
			addressIntent.putExtra("address", address);
			sendBroadcast(addressIntent);

			// An empty city neither replaces the stored city nor triggers a city broadcast.
			if (TextUtils.isEmpty(locatedCity)) {
				return;
			}
			String lastCity = city;
			city = locatedCity;
			// Main asks whether to move to the located city only when it differs from the city in
			// use: once after the first fix, and again whenever the located city changes.
			if (locatedCity.equals(CommonSettingProvider.MainSet.getCurCityName(MyApplication.this))) {
				return;
			}
			// Example with city A in settings: the first fix in B sends ACTION_CITY_LOCATION, a
			// later fix still in B sends nothing, a fix in C sends ACTION_CITY_CHANGED, and a fix
			// back in A sends nothing.
			if (lastCity == null) {
				sendBroadcast(new Intent(ACTION_CITY_LOCATION));
			} else if (!locatedCity.equals(lastCity)) {
				sendBroadcast(new Intent(ACTION_CITY_CHANGED));
			}
		}
	}
}
