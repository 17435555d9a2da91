/*
 * Lets the user pick a city inside a province and saves that choice on the server. initUIData
 * reads the province's cities from the local xUtils database. filledData copies each city with a
 * one-letter sort key, and the list shows the copies sorted. Tapping a row builds a confirmation
 * dialog. Its positive button sends a PUT with province, city and type as JSON, and a status of
 * "1" stores those three values locally and closes both this screen and the province screen. The
 * static cityActivity reference is set in onCreate and cleared in onDestroy, so the network
 * callbacks can tell whether the screen still exists.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.adapter.ProvinceCityAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.models.mine.PinyinComp_City;
import com.evlavex.android.zhanpianyi.models.mine.ZpyCityX;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.CharacterParser;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 选择城市
 */
public class CityActivity extends BaseBackActivity {
	/**
	 * Besides the null checks in the callbacks, this reference is also the Context passed for the
	 * token lookup and to the HTTP client inside the confirm handler.
	 */
	public static CityActivity cityActivity=null;
	private static final String TAG = CityActivity.class.getSimpleName();
	private TextView titleText;
	ListView cityList;
	ProvinceCityAdapter cityAdapter;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cityActivity=this;
		setContentView(R.layout.more_city_activity);
		// Order matters: findView must give cityList a value before initUIData sets its adapter,
		// and initUIState must create characterParser and pinyinComparator before filledData and
		// the sort use them.
		findView();
		initUIState();
		initUIData();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("城市选择");
		// The back arrow is routed to onClick below through this activity as listener.
		findView(R.id.left_title_img).setOnClickListener(this);
		cityList = (ListView) findView(R.id.cityList);
	}

	private void initUIState() {
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComp_City();

	}

	private CharacterParser characterParser;
	private List<ZpyCityX> cities = null;
	private PinyinComp_City pinyinComparator;

	DbUtils dbUtils = null;
	private String province_id;
	private String provinceName;

	private void initUIData() {
		try {
			// Both values come from the caller: province_id filters the query and is sent as
			// "province", while provinceName only appears in the confirmation text.
			province_id = getIntent().getStringExtra("province_id");
			provinceName = getIntent().getStringExtra("provinceName");
			dbUtils = DbUtils.create(this, "zpydb_0206.data");
			// Loads every ZpyCityX row whose province_id column equals the extra.
			cities = dbUtils
					.findAll(Selector.from(ZpyCityX.class).where(
							"province_id", " = ", province_id));
			dbUtils.configDebug(true);
			cities = filledData(cities);
			// The cast holds because filledData always returns a new ArrayList, and the sort runs
			// on those copies after their sort letters are set.
			Collections.sort((ArrayList<ZpyCityX>) cities, pinyinComparator);
			cityAdapter = new ProvinceCityAdapter(this, cities);
			cityList.setAdapter(cityAdapter);

			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					 final AlertDialogUI builder=new AlertDialogUI(CityActivity.this);
					// Kept in a field so the success callback can store it. Each tap overwrites it
					// with the tapped row's region id, not its database id.
					cityId = cities.get(position).getRegion_id()+"";
					final int type = cities.get(position).getType();
                    // 修改前提示
                    builder.setMessage("你选择的省市是\n" + provinceName+cities.get(position).getName());
					
					builder.setPositiveButton("确定",new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							 builder.dismiss();
							 if (!XutilsHttpClient.isNetWorkAvaiable(CityActivity.this)) {
		                            CustomToast.show(CityActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		                        }else{
		                        RequestParams params = new RequestParams();
		                        params.addHeader("Content-Type", "application/json");
		                        // The token saved in settings is sent as a header, next to a JSON
		                        // content type for the body below.
		                        params.addHeader("token", CommonSettingProvider.MainSet.getToken(cityActivity));
		                        JsonObject jsonObject = new JsonObject();
		                        jsonObject.addProperty("province", province_id);
		                        jsonObject.addProperty("city", cityId);
		                        jsonObject.addProperty("type", type);
		                        StringEntity entity;
		                        try {
		                            // If UTF-8 encoding were rejected, the exception is only
		                            // printed and the PUT goes out with no body.
		                            entity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
		                            params.setBodyEntity(entity);
		                        } catch (UnsupportedEncodingException e) {
		                            e.printStackTrace();
		                        }
		                        String url = "http://203.0.113.1:80/mobile/api/v1/profile/city";
		                        MyLog.v(TAG, "url = " + url);
		                        XutilsHttpClient.getInstance(cityActivity).send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
		                            @Override
		                            public void onStart() {
		                                MyLog.v(TAG, "onStart()");
		                                if (cityActivity == null) {
		                                    return;
		                                }
		                            }

		                            @Override
		                            public void onFailure(HttpException error, String msg) {
		                                MyLog.v(TAG, "onFailure() : msg = " + msg);
		                                // The failure toast is only shown while the screen still
		                                // exists.
		                                if (cityActivity != null) {
		                                	CustomToast.show(cityActivity, R.drawable.toast_worning, "修改不成功，稍后重新尝试!");
		                                }
		                            }

		                            @Override
		                            public void onSuccess(ResponseInfo<String> responseInfo) {
		                                MyLog.v(TAG, responseInfo.result);
		                                if (cityActivity == null) {
		                                    return;
		                                }
		                                // The status field may arrive as text or as a number, and
		                                // a number is expected as a Double. Example: 1.0 is cast
		                                // to int 1 and becomes "1", so both forms reach the same
		                                // string comparison.
		                                Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		                                if (resultMap != null) {
		                                    String error = "";
		                                    if(resultMap.get("status") instanceof String) {
		                                    	error = (String)resultMap.get("status");
		                                    } else {
		                                    	error = String.valueOf((int)(double)(Double)resultMap.get("status"));
		                                    }
		                                    MyLog.v(TAG, "error = " + error);
		                                    if (error.equals("1")) {
		                                    	CustomToast.show(cityActivity, R.drawable.toast_right, "修改成功!");
		                                    	// After success the three values become the stored
		                                    	// settings. Then the province screen, reached
		                                    	// through its static reference, and this screen are
		                                    	// both closed.
		                                    	CommonSettingProvider.MainSet.setValue(cityActivity,"province",province_id);
		                                    	CommonSettingProvider.MainSet.setValue(cityActivity,"city",cityId);
		                                    	CommonSettingProvider.MainSet.setValue(cityActivity,"type", type+"");
		                                    	ProvinceActivity.provinceActivity.finish();
		                        				cityActivity.finish();
		                                    	
		                                    } else {
		                                        // For any other status, the server's message text is
		                                        // shown as a warning toast.
		                                        String errorInfo = (String) resultMap.get("message");
		                                        CustomToast.show(cityActivity, R.drawable.toast_worning,errorInfo);
		                                    }
		                                }
		                            }
		                        });
		                        }
							
						}
					});
				}
			});

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds fresh ZpyCityX copies carrying name, ids, province id and type plus a sort letter;
	 * hanyupinyin itself is not copied. The letter comes from the first character of the stored
	 * hanyupinyin when present, otherwise from the pinyin computed from the name, upper-cased.
	 * Example: a stored hanyupinyin of "beijing" gives "B". Anything outside A–Z becomes "#".
	 */
	private List<ZpyCityX> filledData(List<ZpyCityX> date) {
		List<ZpyCityX> mSortList = new ArrayList<ZpyCityX>();

		for (int i = 0; i < date.size(); i++) {
			ZpyCityX sortModel = new ZpyCityX();

			sortModel.setName(date.get(i).getName());
			sortModel.setId(date.get(i).getId());
			sortModel.setProvinceId(date.get(i).getProvinceId());
			sortModel.setRegion_id(date.get(i).getRegion_id());
			sortModel.setType(date.get(i).getType());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getName());
			// Rewrites this one computed pinyin so the name files under "C" instead of "Z". It
			// only changes the result when the row has no stored hanyupinyin.
			if (pinyin.equals("zhongqingshi")) {
				pinyin = "chongqingshi";
			}
			String sortString = "";
			if (date.get(i).getHanyupinyin() == null) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = date.get(i).getHanyupinyin().substring(0, 1)
						.toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Only the back arrow is handled, and it closes the screen.
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Written on each item tap and read by the success callback when it saves the city.
	 */
	private String cityId;
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so that callbacks arriving later return early instead of
		// touching a finished activity.
		cityActivity=null;
		super.onDestroy();
	}
}
