/*
 * Launch screen that makes sure the address tables are filled and then moves on to MainActivity.
 * onCreate checks whether the Province table exists. If it does, onCreate signals mHandler at
 * once; if not, getAddress fetches provinces, cities and districts over HTTP, stores them through
 * addressImpl and then signals mHandler. The no-network, stored-data, error-status and failure
 * paths each send the same empty message. Handling that message waits one second on
 * SplashDelayHandler, runs the database checks, opens MainActivity and finishes. onDestroy clears
 * loadAppActivity and both handler queues, so late HTTP callbacks return early and a pending
 * launch is dropped.
 */
package com.evlavex.android.zhanpianyi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.DBUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载应用
 */
public class LoadAppActivity extends BaseActivity {

	// data ########################################################
	private static final String TAG = LoadAppActivity.class.getSimpleName();

	public static final int LAUCHER_SPLASH_DELAY = 2000;

	/**
	 * Set to this in onCreate and to null in onDestroy; the HTTP callbacks test it to tell whether
	 * the activity is still alive before touching the UI or the handlers.
	 */
	private LoadAppActivity loadAppActivity = null;

	/**
	 * Carries the delayed launch runnable; it is created in onCreate before any message can reach
	 * mHandler, whose handleMessage posts onto it.
	 */
	private Handler SplashDelayHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.load_app_activity);
		loadAppActivity = this;

		SplashDelayHandler = new Handler();

		// Only the Province table is checked; when it exists no request is made, whatever the city
		// and district tables hold.
		addressImpl = new AddressQueryImpl(loadAppActivity);
		if (addressImpl.tableIsExist(Province.class)) {
			mHandler.obtainMessage().sendToTarget();
		} else {
			getAddress();
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		loadAppActivity = null;
		// A null token matches every queued message and runnable, so the delayed MainActivity
		// launch cannot fire after destruction.
		mHandler.removeCallbacksAndMessages(null);
		SplashDelayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Opens MainActivity and finishes this screen, so back does not return here; it runs after
	 * doOnCreateThings inside the delayed runnable.
	 */
	private void doCheckUpgrade() {
		loadNext(MainActivity.class);
		finish();
	}

	/**
	 * Passing false means each database is copied only when its DBUtil check returns false, not on
	 * every launch.
	 */
	private void doOnCreateThings() {
		// init db
		initHotelDB(false);

		initAppMetaDB(false);
	}

	/**
	 * Copies the meta database when isInit is true or the check fails; an IOException is printed
	 * and shown as an error toast, and the launch continues either way.
	 */
	private void initAppMetaDB(boolean isInit) {
		boolean dbChecked = DBUtil.checkZpyMetaDB(this);
		if (isInit || !dbChecked) {
			try {
				DBUtil.copyZpyInitDataBase(this);
				CustomToast.show(this, R.drawable.toast_right, "数据初始化成功.");
			} catch (IOException e) {
				e.printStackTrace();
				CustomToast.show(this, R.drawable.toast_error, "数据初始化失败.");
			}
		}
	}

	/**
	 * Same pattern as initAppMetaDB but for the hotel database; its toasts end in two dots instead
	 * of one, which tells the two apart.
	 */
	private void initHotelDB(boolean isInit) {
		boolean dbChecked = DBUtil.checkHotelMetaDB(this);
		if (isInit || !dbChecked) {
			try {
				DBUtil.copyZpyHotelDataBase(this);
				CustomToast.show(this, R.drawable.toast_right, "数据初始化成功..");
			} catch (IOException e) {
				e.printStackTrace();
				CustomToast.show(this, R.drawable.toast_error, "数据初始化失败..");
			}
		}
	}

	/**
	 * Raw lists read from the response's properties map; each entry is a JSON object map that is
	 * converted into a model object below.
	 */
	private List<Map<String, Object>> ProvinceList;

	private List<Map<String, Object>> CityList;

	private List<Map<String, Object>> DistrictList;

	private AddressQueryImpl addressImpl;

	/**
	 * Each message received schedules its own delayed launch; the message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The 1000 ms wait is counted from the message, not from onCreate, so on the network
			// path the splash lasts the request time plus one second.
			SplashDelayHandler.postDelayed(new Runnable() {
				public void run() {
					doOnCreateThings();
					doCheckUpgrade();
				}
			}, 1000L);
		}
	};

	// ------数据的获取------
	private void getAddress() {

		MyLog.v(TAG, "getAddress()");
		// Without a network a warning toast appears and the delayed launch goes on without the
		// address data; the next launch asks again, since the Province table is still missing.
		if (!XutilsHttpClient.isNetWorkAvaiable(loadAppActivity)) {
			CustomToast.show(loadAppActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
			mHandler.obtainMessage().sendToTarget();
		} else {
			String COMMON_ADDRESS_ALL_URL = "http://203.0.113.10:80/mobile/api/v1/common/address/all";
			MyLog.v(TAG, "COMMON_ADDRESS_ALL_URL = " + COMMON_ADDRESS_ALL_URL);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					COMMON_ADDRESS_ALL_URL, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							// Returns before parsing when the activity was destroyed while the
							// request was running.
							if (loadAppActivity == null) {
								return;
							}

							// When jsonToMap yields null, the callback ends without signaling
							// mHandler, so no launch is scheduled from this path.
							Map<String, Object> Hmap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (Hmap == null) {
								return;
							}
							// Numbers arrive as Double, so status is cast and truncated. For
							// example, 1.0 becomes 1 and selects the storing branch, while any
							// other value shows the server message.
							int status = (int) ((Double) Hmap.get("status"))
									.doubleValue();
							if (status == 1) {
								Map<String, Object> datas = (Map<String, Object>) Hmap
										.get("properties");

								if (datas == null) {
									return;
								}
								// The three lists are read under the keys ProvinceList, CityList
								// and DistrictList, and they are stored in that order.
								ProvinceList = (List<Map<String, Object>>) datas
										.get("ProvinceList");
								CityList = (List<Map<String, Object>>) datas
										.get("CityList");
								DistrictList = (List<Map<String, Object>>) datas
										.get("DistrictList");
								if (ProvinceList.size() > 0) {
									List<Province> provinceList = new ArrayList<Province>();
									for (Map<String, Object> data : ProvinceList) {
										Province province = new Province();
										// Each numeric field is unboxed from Double and truncated
										// by intValue, so 110000.0 gives 110000 and 3.9 would give
										// 3; the name fields are taken with toString.
										province.setAddressType((new Double(
												((Double) data
														.get("addressType"))
														.doubleValue()))
												.intValue());
										province.setAddressId((new Double(
												((Double) data.get("addressId"))
														.doubleValue()))
												.intValue());
										province.setParentId((new Double(
												((Double) data.get("parentId"))
														.doubleValue()))
												.intValue());
										province.setParentType((new Double(
												((Double) data.get("parentType"))
														.doubleValue()))
												.intValue());
										province.setAddressTypeName(data.get(
												"addressTypeName").toString());
										province.setParentTypeName(data.get(
												"parentTypeName").toString());
										province.setAddressName(
												data.get("addressName")
														.toString());
										MyLog.v(TAG,
												"***********addressName = "
														+ data.get(
																"addressName")
																.toString()
														+ "省");
										provinceList.add(province);
									}
									// The whole province batch goes to addressImpl in one call,
									// and the next onCreate checks for this table to skip the
									// request.
									addressImpl.insertProvinceAll(provinceList);
								}
								// City entries are mapped with the same seven fields as provinces
								// and stored by insertCityAll.
								if (CityList.size() > 0) {
									List<City> cityList = new ArrayList<City>();
									for (Map<String, Object> data : CityList) {
										City city = new City();
										city.setAddressType((new Double(
												((Double) data
														.get("addressType"))
														.doubleValue()))
												.intValue());
										city.setAddressId((new Double(
												((Double) data.get("addressId"))
														.doubleValue()))
												.intValue());
										city.setParentId((new Double(
												((Double) data.get("parentId"))
														.doubleValue()))
												.intValue());
										city.setParentType((new Double(
												((Double) data.get("parentType"))
														.doubleValue()))
												.intValue());
										city.setAddressTypeName(data.get(
												"addressTypeName").toString());
										city.setParentTypeName(data.get(
												"parentTypeName").toString());
										city.setAddressName(data.get(
												"addressName").toString());
										MyLog.v(TAG,
												"***********addressName = "
														+ data.get(
																"addressName")
																.toString()
														+ "市");
										cityList.add(city);
									}
									addressImpl.insertCityAll(cityList);
								}
								// Districts follow the same mapping and are stored by
								// insertDistrictAll.
								if (DistrictList.size() > 0) {
									List<District> districtList = new ArrayList<District>();
									for (Map<String, Object> data : DistrictList) {
										District district = new District();
										district.setAddressType((new Double(
												((Double) data
														.get("addressType"))
														.doubleValue()))
												.intValue());
										district.setAddressId((new Double(
												((Double) data.get("addressId"))
														.doubleValue()))
												.intValue());
										district.setParentId((new Double(
												((Double) data.get("parentId"))
														.doubleValue()))
												.intValue());
										district.setParentType((new Double(
												((Double) data.get("parentType"))
														.doubleValue()))
												.intValue());
										district.setAddressTypeName(data.get(
												"addressTypeName").toString());
										district.setParentTypeName(data.get(
												"parentTypeName").toString());
										district.setAddressName(data.get(
												"addressName").toString());
										MyLog.v(TAG,
												"***********addressName = "
														+ data.get(
																"addressName")
																.toString()
														+ "区/县");
										districtList.add(district);
									}
									addressImpl
											.insertDistrictAll(districtList);
								}
								// Reads the provinces back only to log how many rows are now
								// stored.
								MyLog.v(TAG,
										"***********queryAllProvinceSize = "
												+ addressImpl
														.queryAllProvince()
														.size());
								// On success the delayed launch starts only after every list has
								// been stored. A non-1 status or onFailure starts it without them.
								mHandler.obtainMessage().sendToTarget();
							} else {
								// With a status other than 1, the server's message text is shown
								// as an error toast before the launch is scheduled.
								String errorInfo = (String) Hmap.get("message");
								MyLog.v(TAG, "errorInfo = " + errorInfo);
								CustomToast.show(loadAppActivity,
										R.drawable.toast_error, errorInfo);
								mHandler.obtainMessage().sendToTarget();
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");

							if (loadAppActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);

							// A failure is logged and the delayed launch goes on without the data.
							if (loadAppActivity == null) {
								return;
							}
							mHandler.obtainMessage().sendToTarget();
						}
					});
		}

	}
}
