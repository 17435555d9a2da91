/*
 * Shows a searchable list of cities read from a local database cursor, with a letter index beside
 * it, a header of the located city and hot cities, and a background refresh from a remote city
 * service. onCreate sets up the index letters, then init wires both lists, opens the first cursor
 * and calls getCities. getCities fetches the city list over HTTP, writes each city into the
 * database on an AsyncTask, and swaps in a fresh cursor filtered by the search box. Choosing the
 * located city or a hot city passes its name and id to MainActivity and closes the screen. Each
 * cursor swap keeps the old cursor open until the new adapter is set, then closes it.
 */
package com.evlavex.android.zhanpianyi;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.adapter.CharAdapter;
import com.evlavex.android.zhanpianyi.adapter.CityAdapter;
import com.evlavex.android.zhanpianyi.application.MyApplication;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.List;
import java.util.Map;

public class CitySortsActivity extends BaseBackActivity {

	private final static String TAG = CitySortsActivity.class.getSimpleName();

	/**
	 * Static row the city list scrolls to after each adapter swap; this class only reads it.
	 */
	public static int currAddressPostion = 0;

	private EditText search;

	/** 所有城市列表 */
	protected ListView lvCities;

	/** 索引列表 */
	protected ListView lvIndex;

	/**
	 * Cursor behind the current cityAdapter; each search or refresh replaces it, closing the old
	 * one after the new adapter is set, and onDestroy closes it.
	 */
	private Cursor cityCursor;

	private View viewTop;

	/**
	 * Columns requested from the city query and handed to CityAdapter; the index click handler
	 * also reads sortKey from these rows to match letters.
	 */
	public static final String[] from = { "_id", "cityId", "provinceId", "provinceName", "cityName", "sortKey",
			"areaCode", "zipCode", "isActive" };

	/**
	 * View ids the adapter binds columns into.
	 */
	public static final int[] to = { R.id.alpha, R.id.city };

	private CityAdapter cityAdapter;

	/**
	 * Index entries; a click position indexes straight into this array, so its order must match
	 * the rows CharAdapter shows.
	 */
	private String[] strIndexs;

	/**
	 * Hot-city maps from the last successful fetch, read by "name" and "id"; while null, the
	 * hot-city clicks fall back to fixed cities.
	 */
	private List<Map<String, Object>> hotCities;

	private ProgressDialog progress;

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy; the HTTP and
	 * AsyncTask callbacks return early when it is null.
	 */
	private static CitySortsActivity citySortsActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate(");
		setContentView(R.layout.activity_city_sorts);

		citySortsActivity = this;

		// Entry 0 (当前, current) matches no city; the index click handler treats it as a jump to
		// the top.
		strIndexs = new String[] { "当前", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

		// init must run after strIndexs is set, because it hands the array to CharAdapter.
		init();

		((TextView) this.findViewById(R.id.title)).setText("当前城市－" + MainActivity.curCity);
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.cur_city).setOnClickListener(this);
		this.findViewById(R.id.city_hot_1).setOnClickListener(this);
		this.findViewById(R.id.city_hot_2).setOnClickListener(this);
		this.findViewById(R.id.city_hot_3).setOnClickListener(this);
		this.findViewById(R.id.city_hot_4).setOnClickListener(this);

		search = (EditText) this.findViewById(R.id.search);

		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				MyLog.v(TAG, "actionId = " + actionId);
				// A hardware enter key arrives with actionId 0 and is skipped here; returning
				// false lets the default editor handling go on.
				if (actionId > 0) {
					searchAction(search.getText().toString().trim());
				}
				return false;
			}
		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MyLog.v("onTextChanged() : s = ", "" + s + ", start = " + start + ", before = " + before + ", count = "
						+ count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				MyLog.v("beforeTextChanged() : s = ", "" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				MyLog.v("afterTextChanged : s = ", "" + s);
				// Every edit re-queries the database, so the list filters as the user types.
				searchAction(search.getText().toString().trim());
				String str = search.getText().toString().trim();
				// While a filter is active the current/hot header is removed; once the box is
				// empty it is added back only if absent, so no second copy appears, and any
				// exception from addHeaderView is swallowed.
				if (str != null && !str.equals("")) {
					lvCities.removeHeaderView(viewTop);
				} else {
					if (lvCities.getHeaderViewsCount() == 0) {
						try {
							lvCities.addHeaderView(viewTop);
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Builds a new cursor filtered by str and a new adapter over it, then restores the scroll row;
	 * the old cursor is closed only after the new adapter is set, so the list never reads a closed
	 * cursor.
	 */
	protected void searchAction(String str) {
		Cursor tempCursor = cityCursor;
		cityCursor = MainActivity.dbM.getCities(from, str);
		cityAdapter = new CityAdapter(this, R.layout.city_item, cityCursor, from, to);
		lvCities.setAdapter(cityAdapter);
		lvCities.setSelectionFromTop(currAddressPostion, 0);
		if (tempCursor != null) {
			tempCursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch that picks a city finishes the screen; super.onClick still runs afterwards
		// for the shared back handling.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.cur_city://当前定位城市
			// The located city is sent with id 0; an empty or null location only shows a toast and
			// keeps the screen open.
			if (MyApplication.city != null && !"".equals(MyApplication.city)) {
				MainActivity.mainActivity.setLocationInfo(MyApplication.city, String.valueOf(0));
				this.finish();
			} else {
				CustomToast.show(this, R.drawable.toast_worning, "定位失败");
			}
			break;
		case R.id.city_hot_1://热门城市一
			if (MainActivity.mainActivity != null) {
				// Each hot button needs at least that many fetched hot cities, or it sends a fixed
				// city with id -1; for example, with two hot cities, city_hot_3 sends 天津市 and -1.
				if (hotCities != null && hotCities.size() > 0) {
					MainActivity.mainActivity.setLocationInfo("" + hotCities.get(0).get("name"),
							"" + hotCities.get(0).get("id"));
				} else {
					MainActivity.mainActivity.setLocationInfo("北京市", String.valueOf(-1));
				}
			}
			this.finish();
			break;
		case R.id.city_hot_2://热门城市二
			if (MainActivity.mainActivity != null) {
				if (hotCities != null && hotCities.size() > 1) {
					MainActivity.mainActivity.setLocationInfo("" + hotCities.get(1).get("name"),
							"" + hotCities.get(1).get("id"));
				} else {
					MainActivity.mainActivity.setLocationInfo("上海市", String.valueOf(-1));
				}
			}
			this.finish();
			break;
		case R.id.city_hot_3://热门城市三
			if (MainActivity.mainActivity != null) {
				if (hotCities != null && hotCities.size() > 2) {
					MainActivity.mainActivity.setLocationInfo("" + hotCities.get(2).get("name"),
							"" + hotCities.get(2).get("id"));
				} else {
					MainActivity.mainActivity.setLocationInfo("天津市", String.valueOf(-1));
				}
			}
			this.finish();
			break;
		case R.id.city_hot_4://热门城市四
			if (MainActivity.mainActivity != null) {
				if (hotCities != null && hotCities.size() > 3) {
					MainActivity.mainActivity.setLocationInfo("" + hotCities.get(3).get("name"),
							"" + hotCities.get(3).get("id"));
				} else {
					MainActivity.mainActivity.setLocationInfo("杭州市", String.valueOf(-1));
				}
			}
			this.finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static handle first makes any pending callback return without touching
		// views.
		citySortsActivity = null;
		if (cityCursor != null) {
			cityCursor.close();
			cityCursor = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void init() {
		lvCities = (ListView) this.findViewById(android.R.id.list);
		viewTop = LayoutInflater.from(this).inflate(R.layout.city_sort_header, null);
		// The header goes on before the first setAdapter, because older Android versions throw if
		// addHeaderView is called after an adapter is set.
		lvCities.addHeaderView(viewTop);

		lvIndex = (ListView) this.findViewById(R.id.city_index);
		// The first adapter wraps a null cursor, so the list has an adapter before the database is
		// queried.
		cityAdapter = new CityAdapter(this, R.layout.city_item, cityCursor, from, to);
		lvCities.setAdapter(cityAdapter);

		if (MyApplication.city != null && !"".equals(MyApplication.city)) {
			((TextView) this.findViewById(R.id.cur_city)).setText(MyApplication.city);
		} else {
			((TextView) this.findViewById(R.id.cur_city)).setText("定位失败");
		}

		lvIndex.setVerticalScrollBarEnabled(false);
		CharAdapter adapter = new CharAdapter(this, strIndexs);
		lvIndex.setAdapter(adapter);
		lvIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.v(TAG, "position = " + position + " ,id = " + id);
				String index = strIndexs[position];
				MyLog.v(TAG, "index = " + index);

				// Scans from the first row for the first sortKey whose first letter matches,
				// ignoring case, and scrolls there offset by the header count; for example,
				// tapping B with one header and the first B city at cursor row 12 scrolls to list
				// row 13.
				if (cityCursor == null || cityCursor.getCount() <= 0) {
					return;
				}
				// Rewinds to -1 so moveToNext starts at row 0.
				cityCursor.moveToPosition(-1);
				while (cityCursor.moveToNext()) {
					String SORT_KEY = cityCursor.getString(cityCursor.getColumnIndex("sortKey"));
					if (index.equalsIgnoreCase(String.valueOf(SORT_KEY.charAt(0)))) {
						int position1 = cityCursor.getPosition() + lvCities.getHeaderViewsCount();
						lvCities.setSelectionFromTop(position1, 0);
						return;
					} else if (index.equalsIgnoreCase(strIndexs[0])) {
						lvCities.setSelectionAfterHeaderView();
					}
				}
			}
		});

		// Unfiltered cursor over whatever cities the database already holds, shown before the
		// network refresh.
		cityCursor = MainActivity.dbM.getCities(from);

		if (cityCursor != null) {
			cityAdapter = new CityAdapter(this, R.layout.city_item, cityCursor, from, to);
			lvCities.setAdapter(cityAdapter);
			lvCities.setSelectionFromTop(currAddressPostion, 0);
		}

		getCities();
	}

	/**
	 * 设置热门城市
	 * 
	 * @param hotCities
	 */
	private void setHotCities(List<Map<String, Object>> hotCities) {
		// Fills and shows up to four hot-city buttons in list order; entries past the fourth are
		// ignored and a null list changes nothing.
		if (hotCities != null) {
			MyLog.v(TAG, "hotCities = " + hotCities.toString());
			if (hotCities.size() > 0) {
				((TextView) this.findViewById(R.id.city_hot_1)).setText("" + (hotCities.get(0).get("name")));
				this.findView(R.id.city_hot_1).setVisibility(View.VISIBLE);
			}
			if (hotCities.size() > 1) {
				((TextView) this.findViewById(R.id.city_hot_2)).setText("" + (hotCities.get(1).get("name")));
				this.findView(R.id.city_hot_2).setVisibility(View.VISIBLE);
			}
			if (hotCities.size() > 2) {
				((TextView) this.findViewById(R.id.city_hot_3)).setText("" + (hotCities.get(2).get("name")));
				this.findView(R.id.city_hot_3).setVisibility(View.VISIBLE);
			}
			if (hotCities.size() > 3) {
				((TextView) this.findViewById(R.id.city_hot_4)).setText("" + (hotCities.get(3).get("name")));
				this.findView(R.id.city_hot_4).setVisibility(View.VISIBLE);
			}
		}
	}

	/** 获取城市列表 */
	private void getCities() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, this.getResources().getString(R.string.please_check_network));
		} else {

			// The dialog is cancelable, so the user can dismiss it while the request runs.
			progress = ProgressDialog.show(citySortsActivity, null, getString(R.string.waiting));
			progress.setCancelable(true);

			String url = "http://203.0.113.10:80/mobile/api/v1/cities/retrieve";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);

					// Skips all work if the screen was destroyed before the response arrived.
					if (citySortsActivity != null) {

						progress.dismiss();

						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);

						if (resultMap == null) {
							return;
						}

						// The code expects JSON numbers as Double; status 1 means success, and any
						// other value shows the server's message.
						int status = (int) ((Double) resultMap.get("status")).doubleValue();
						if (status == 1) {
							@SuppressWarnings("unchecked")
							final List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("cities");

							// Hot cities are applied before the null check on the city list, so
							// they still show when the response has no cities.
							hotCities = (List<Map<String, Object>>) resultMap.get("hotCities");
							setHotCities(hotCities);

							if (dataList == null) {
								return;
							}

							final int size = dataList.size();

							// Insertion runs off the UI thread; dataList and size are final so the
							// task can read them.
							new AsyncTask<Object, Object, Object>() {

								@Override
								protected Object doInBackground(Object... params) {

									// Maps each JSON city to database columns: id to cityId, name
									// to cityName, and pinYin to sortKey, which the letter index
									// matches against.
									for (int i = 0; i < size; i++) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("cityId", ((Double) dataList.get(i).get("id")).intValue());
										contentValues.put("provinceId", ((Double) dataList.get(i).get("provinceId"))
												.intValue());
										contentValues.put("cityName", ((String) dataList.get(i).get("name")));
										contentValues
												.put("provinceName", ((String) dataList.get(i).get("provinceName")));
										contentValues.put("sortKey", ((String) dataList.get(i).get("pinYin")));
										contentValues.put("areaCode", ((String) dataList.get(i).get("areaCode")));
										contentValues.put("zipCode", ((String) dataList.get(i).get("zipCode")));
										contentValues.put("isActive", ((Double) dataList.get(i).get("isActive"))
												.intValue());
										MainActivity.dbM.insertCity(contentValues);
									}

									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									super.onPostExecute(result);
									if (citySortsActivity == null) {
										return;
									}
									if (progress != null) {
										progress.dismiss();
									}
									// Re-queries with the current search text, so a filter typed
									// during the download stays in effect.
									Cursor tempCursor = cityCursor;
									cityCursor = MainActivity.dbM.getCities(from, search.getText().toString().trim());
									if (cityAdapter != null) {
										// A fresh adapter over the new cursor is set before the
										// old cursor is closed.
										cityAdapter = new CityAdapter(CitySortsActivity.this, R.layout.city_item, cityCursor,
												from, to);
									}
									lvCities.setAdapter(cityAdapter);
									lvCities.setSelectionFromTop(currAddressPostion, 0);
									cityAdapter.notifyDataSetChanged();
									if (tempCursor != null) {
										tempCursor.close();
									}
								}
							}.execute();
						} else {
							String errorInfo = (String) resultMap.get("message");
							CustomToast.show(citySortsActivity, R.drawable.toast_worning, errorInfo);
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					// Shows the dialog again when the request starts, if the screen still exists.
					if (citySortsActivity != null && progress != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request only dismisses the dialog; no message reaches the user.
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (citySortsActivity != null && progress != null) {
						progress.dismiss();
					}
				}
			});
		}
	}
}
