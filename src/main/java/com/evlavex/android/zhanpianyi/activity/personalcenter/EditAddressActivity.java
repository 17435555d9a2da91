/*
 * Lets the member edit or delete one saved delivery address. onCreate reads the address from the
 * first map of the "mapList" intent extra, fills the five text fields and keeps the province, city
 * and district ids. Tapping the region field opens a popup of three linked wheels fed from the
 * local address database; confirming it overwrites both the region text and the ids. Save checks
 * the fields in a fixed order and POSTs a JSON body to the update endpoint, while delete POSTs
 * only the address id and member id. Both network callbacks read editaddressActivity, which
 * onDestroy clears, to skip replies that arrive after the screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.shopping.BuyDetailsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.db.address.AddressQueryImpl;
import com.evlavex.android.zhanpianyi.models.address.City;
import com.evlavex.android.zhanpianyi.models.address.District;
import com.evlavex.android.zhanpianyi.models.address.Province;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.wheel.OnWheelChangedListener;
import com.evlavex.android.zhanpianyi.widget.wheel.WheelView;
import com.evlavex.android.zhanpianyi.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * 编辑收货地址
 * 
 */
public class EditAddressActivity extends BaseBackActivity {

	public static final String TAG = EditAddressActivity.class.getSimpleName();

	/**
	 * Self reference set in onCreate and nulled in onDestroy; every network callback checks it for
	 * null before touching the UI.
	 */
	private EditAddressActivity editaddressActivity;

	/**
	 * Parsed from the stored member id in onCreate and sent with both the delete and the update
	 * request.
	 */
	private int menberid;

	private TextView titleText, rightText, addressDeleteView;
	private LinearLayout addressLL;

	// 省市区选择
	private PopupWindow selectAddressPopWondow;

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private AddressQueryImpl addressImpl;
	private List<Province> provinceList;
	/**
	 * Cities of the province shown on the province wheel, reloaded from the database on each
	 * province change; CurrentDistrictList follows the city wheel the same way.
	 */
	private List<City> CurrentCityList;
	private List<District> CurrentDistrictList;
	private City CurrentCity;// 当前所选市
	private TextView ConfirmSelect;
	private View mainView;
	/**
	 * Region ids kept as decimal strings; "" means none chosen, which the save checks reject.
	 * Filled from the extra in onCreate or from the popup on confirm.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String districtId = "";

	private EditText nameEd, telEd, provEd, addrEd, codeEd;
	private CheckBox agreement;// 设置默认
	/**
	 * Replaced by the intent extra in onCreate; only element 0 is ever read, for the initial field
	 * values and for addressId in both requests.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<>();

	/**
	 * Positions of the selected entries in provinceList, CurrentCityList and CurrentDistrictList,
	 * written by onChanged and read when the popup is confirmed.
	 */
	private int CurrentProvinceIndex = 0;
	private int CurrentCityIndex = 0;
	private int CurrentDistrictIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editaddressActivity = this;
		setContentView(R.layout.activity_address_edit);
		findView();
		
		// parseInt throws NumberFormatException if the stored member id is not an integer string.
		menberid = Integer.parseInt(CommonSettingProvider.MainSet
				.getMemberId(this));

		// The caller must pass a serializable list whose first map holds the address; an empty
		// list makes get(0) throw.
		listMap = (List<Map<String, Object>>) getIntent().getSerializableExtra(
				"mapList");

		if (listMap.get(0) != null) {
			nameEd.setText((String) listMap.get(0).get("contactsName"));
			telEd.setText((String) listMap.get(0).get("contactsPhone"));
			// Names are joined with no separator here, while the popup joins them with spaces.
			provEd.setText((String) listMap.get(0).get("provinceName")
					+ (String) listMap.get(0).get("cityName")
					+ (String) listMap.get(0).get("districtName"));
			addrEd.setText((String) listMap.get(0).get("address"));
			codeEd.setText((String) listMap.get(0).get("zipCode"));
			// Numeric values in the map are Doubles, so each id is narrowed to int before turning
			// into a string, e.g. 110000.0 becomes "110000" rather than "110000.0".
			provinceId = (int) ((double) (Double) listMap.get(0).get(
					"provinceId"))
					+ "";
			cityId = (int) ((double) (Double) listMap.get(0).get("cityId"))
					+ "";
			districtId = (int) ((double) (Double) listMap.get(0)
					.get("districtId")) + "";
			// A defFlag of 1 checks the default box; any other value leaves it unchecked.
			agreement.setChecked((int) ((double) (Double) listMap.get(0)
					.get("defFlag")) == 1);
		}
	}

	/**
	 * addressImpl and provinceList must be set before the popup is built, because the popup
	 * constructor reads provinceList at once to fill the province wheel.
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("修改收货地址");
		addressDeleteView = (TextView) findView(R.id.delete_address);
		findView(R.id.left_title_img).setOnClickListener(this);
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		rightText.setOnClickListener(this);
		nameEd = (EditText) findView(R.id.nameEd);
		telEd = (EditText) findView(R.id.telEd);
		provEd = (EditText) findView(R.id.provEd);
		addrEd = (EditText) findView(R.id.addrEd);
		codeEd = (EditText) findView(R.id.codeEd);
		agreement = (CheckBox) findView(R.id.agreement);
		addressImpl = new AddressQueryImpl(this);
		provinceList = addressImpl.queryAllProvince();
		// Built once and reused, so the wheels keep their last positions between openings.
		selectAddressPopWondow = new selectAddresssPopWondow(this);
		mainView = findView(R.id.publish_product_main);
		provEd.setOnClickListener(this);
		addressDeleteView.setOnClickListener(this);
		// If the inserted text contains any character matching the pattern, returning "" drops the
		// whole insertion and a toast is shown; returning null keeps the input as typed. Pasting
		// "ab" followed by an emoji therefore inserts nothing, not just "ab".
		nameEd.setFilters(new InputFilter[]{new InputFilter(){
	        Pattern emoji = Pattern.compile(  
	                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
	                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
	            Matcher emojiMatcher = emoji.matcher(source);  
	            if ( emojiMatcher.find()) {
	            	CustomToast.show(editaddressActivity, R.drawable.toast_worning,
							"不支持表情输入！");
	                return "";
	            }  
	            return null;  
			}
        }});
		// Same rejection filter as the name field; each of the five fields gets its own filter
		// instance and compiled pattern.
		telEd.setFilters(new InputFilter[]{new InputFilter(){
	        Pattern emoji = Pattern.compile(  
	                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
	                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
	            Matcher emojiMatcher = emoji.matcher(source);  
	            if ( emojiMatcher.find()) {
	            	CustomToast.show(editaddressActivity, R.drawable.toast_worning,
							"不支持表情输入！");
	                return "";
	            }  
	            return null;  
			}
        }});
		provEd.setFilters(new InputFilter[]{new InputFilter(){
	        Pattern emoji = Pattern.compile(  
	                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
	                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
	            Matcher emojiMatcher = emoji.matcher(source);  
	            if ( emojiMatcher.find()) {
	            	CustomToast.show(editaddressActivity, R.drawable.toast_worning,
							"不支持表情输入！");
	                return "";
	            }  
	            return null;  
			}
        }});
		addrEd.setFilters(new InputFilter[]{new InputFilter(){
	        Pattern emoji = Pattern.compile(  
	                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
	                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
	            Matcher emojiMatcher = emoji.matcher(source);  
	            if ( emojiMatcher.find()) {
	            	CustomToast.show(editaddressActivity, R.drawable.toast_worning,
							"不支持表情输入！");
	                return "";
	            }  
	            return null;  
			}
        }});
		codeEd.setFilters(new InputFilter[]{new InputFilter(){
	        Pattern emoji = Pattern.compile(  
	                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
	                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
	            Matcher emojiMatcher = emoji.matcher(source);  
	            if ( emojiMatcher.find()) {
	            	CustomToast.show(editaddressActivity, R.drawable.toast_worning,
							"不支持表情输入！");
	                return "";
	            }  
	            return null;  
			}
        }});
	}

	@Override
	public void onClick(View v) {
		// Dispatches the back arrow, the region field, the delete label and the save label; all
		// four register this activity as listener in findView.
		switch (v.getId()) {
		case R.id.provEd:
			// Anchored at the bottom of the main layout so the wheels slide up over the form.
			selectAddressPopWondow.showAtLocation(mainView, Gravity.BOTTOM, 0,
					0);
			break;

		case R.id.left_title_img:

			finish();
			break;

		case R.id.delete_address:
			DeleteRecevieAddress();
			break;

		case R.id.right_title_text:

			// Save checks run in order and stop at the first failure; each break leaves the switch
			// with only a toast, so no request is sent.
			String nameString = nameEd.getText().toString();
			String telString = telEd.getText().toString();
			String proString = provEd.getText().toString();
			String addString = addrEd.getText().toString();
			String codeString = codeEd.getText().toString();
			// Length is checked before emptiness, so a 51-character address is rejected here even
			// though the other fields are not yet looked at.
			if (addString.length() > 50) {
				CustomToast.show(this, R.drawable.toast_worning, "地址长度最多50位");
				break;
			}
			if (StringUtils.isEmpty(nameString)) {
				CustomToast.show(this, R.drawable.toast_worning, "收货人不可为空");
				break;
			} else if(nameString.length()<2||nameString.length()>13){
				CustomToast.show(this, R.drawable.toast_worning,"收货人名字长度是2-12位");
				break;
			}else if (StringUtils.isEmpty(telString)) {
				CustomToast.show(this, R.drawable.toast_worning, "手机号码不可为空");
				break;
			} else if (telString.length() != 11) {
				CustomToast.show(this, R.drawable.toast_worning, "手机号码长度为11位");
				break;
			} else if (provinceId.equals("") || cityId.equals("")
					|| districtId.equals("")) {
				CustomToast.show(this, R.drawable.toast_worning, "请选择省市区");
				break;
			} else if (StringUtils.isEmpty(addString)) {
				CustomToast.show(this, R.drawable.toast_worning, "地址不可为空");
				break;
			} else if (StringUtils.isEmpty(codeString)) {
				CustomToast.show(this, R.drawable.toast_worning, "邮编不可为空");
				break;
			} else if (codeString.length() != 6) {
				CustomToast.show(this, R.drawable.toast_worning, "邮编长度应为六位");
				break;
			}

			// 设置默认地址
			int agreements = 1;
			// The box state becomes defFlag 1 or 0 in the request body.
			boolean isCheck = agreement.isChecked();

			if (isCheck) {
				agreements = 1;
			} else {
				agreements = 0;
			}
			// proString carries the region text so the update can build fullAddress from it and
			// the street.
			EditReceiveAddress(nameString, telString, addString, proString,
					codeString, agreements);
			break;
		}

	}

	/*
	 * 删除收货地址
	 */
	private void DeleteRecevieAddress() {

		// 如果无网络提示信息
		if (XutilsHttpClient.isNetWorkAvaiable(this) != true) {
			CustomToast.show(this, R.drawable.toast_worning,
					editaddressActivity.getResources().getString(
							R.string.please_check_network));
		} else {
			// The body is {addressId, memberId}; addressId is cast to String, so the caller must
			// store it as a string, unlike the numeric ids read in onCreate.
			RequestParams params = new RequestParams();

			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();

			jsonObject.addProperty("addressId", (String) listMap.get(0)
					.get("addressId"));
			jsonObject.addProperty("memberId", menberid);

			// An encoding failure is only printed; the send below still runs.
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/maddress/deleteRecevieAddress";
			MyLog.v(TAG, "url = " + url);
			// The request is asynchronous; the callbacks below run after this method has returned.
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (editaddressActivity == null) {
								return;
							}
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = "";
								// status may come back as a string or as a number; a number like
								// 1.0 is narrowed to "1". Only "1" counts as handled, after which
								// isSuccess picks the success or failure toast.
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");

								} else {
									error = String.valueOf((int) ((double) (Double) resultMap
											.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									Boolean resultBoolean = (Boolean) resultMap
											.get("isSuccess");
									if (resultBoolean) {
										CustomToast.show(EditAddressActivity.this,
												R.drawable.toast_right, "删除成功");
										// On success the screen hands off to jumpBack1Second
										// instead of closing right away, so the toast can be seen.
										jumpBack1Second();
									} else {
										CustomToast.show(EditAddressActivity.this,
												R.drawable.toast_right, "删除失败");
									}

								} else {
									// Any other status shows the server's message text as the
									// toast.
									String errorInfo = (String) resultMap
											.get("message");
									CustomToast.show(EditAddressActivity.this,
											R.drawable.toast_right, errorInfo);
								}
							}
						}

						@Override
						public void onStart() {
							// onStart only logs; the null check has nothing after it to guard.
							MyLog.v(TAG, "onStart()");
							if (editaddressActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG,
									"onFailure() : " + "msg = " + msg
											+ "****error-->"
											+ error.getExceptionCode() + "***"
											+ error.getStackTrace());
							if (editaddressActivity == null) {
								return;
							}
							// Transport failures show the same "delete failed" toast as a false
							// isSuccess.
							CustomToast.show(EditAddressActivity.this,
									R.drawable.toast_worning, "删除失败");
						}
					});
		}
	}
	
	/**
	 * 编辑收货地址
	 */
	private void EditReceiveAddress(String nameString, String telString,
			String addString, String proString, String codeString,
			int agreements) {

		// 如果无网络提示信息
		if (XutilsHttpClient.isNetWorkAvaiable(this) != true) {
			CustomToast.show(this, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			// Every editable field is sent; the ids go as strings, defFlag as an int, and
			// fullAddress is region text plus street with no separator, e.g. "A B C" and "No.1"
			// give "A B CNo.1".
			RequestParams params = new RequestParams();

			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			
			jsonObject.addProperty("addressId", (String) listMap.get(0)
					.get("addressId"));
			jsonObject.addProperty("memberId", menberid);
			jsonObject.addProperty("contactsName", nameString);
			jsonObject.addProperty("contactsPhone", telString);
			jsonObject.addProperty("provinceId", provinceId);
			jsonObject.addProperty("cityId", cityId);
			jsonObject.addProperty("districtId", districtId);
			jsonObject.addProperty("address", addString);
			jsonObject.addProperty("fullAddress", proString + addString);
			jsonObject.addProperty("zipCode", codeString);
			jsonObject.addProperty("defFlag", agreements);
			// As with delete, an encoding failure is printed and the send still happens.
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String url = "http://203.0.113.10:80/mobile/api/v1/maddress/updateReceiveAddress";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (editaddressActivity == null) {
								return;
							}
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = "";
								// Same status handling as delete: string or numeric status, with
								// "1" meaning the server handled the request.
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");

								} else {
									error = String.valueOf((int) ((double) (Double) resultMap
											.get("status")));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									Boolean resultBoolean = (Boolean) resultMap
											.get("isSuccess");
									if (resultBoolean) {

										// Sets the flag on the buy-details screen's static
										// instance, but only if that screen exists, so it can pick
										// up the changed address.
										if(BuyDetailsActivity.buyDetailsActivity!=null){
											BuyDetailsActivity.buyDetailsActivity.reloadAddress=true;
										}
										CustomToast.show(EditAddressActivity.this,
												R.drawable.toast_right, "地址修改成功");
										jumpBack1Second();
									} else {
										CustomToast.show(EditAddressActivity.this,
												R.drawable.toast_right, "地址修改失败");
									}

								} else {
									// For a status other than "1" the server's message is shown as
									// the toast.
									String errorInfo = (String) resultMap
											.get("message");
									CustomToast.show(EditAddressActivity.this,
											R.drawable.toast_right, errorInfo);
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (editaddressActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG,
									"onFailure() : " + "msg = " + msg
											+ "****error-->"
											+ error.getExceptionCode() + "***"
											+ error.getStackTrace());
							if (editaddressActivity == null) {
								return;
							}
							// Any transport failure ends in the generic "update failed" toast.
							CustomToast.show(EditAddressActivity.this,
									R.drawable.toast_worning, "地址修改失败");
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so callbacks still pending return early.
		editaddressActivity = null;
		super.onDestroy();
	}

	/**
	 * 地址选择
	 * 
	 */
	private class selectAddresssPopWondow extends PopupWindow implements
			View.OnClickListener, OnWheelChangedListener {

		/**
		 * Builds the region picker: inflate, size and style the window, then look up the wheels,
		 * attach listeners, fill data and finally set the content view.
		 */
		public selectAddresssPopWondow(Context context) {

			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popwindow_address_select, null);

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);

			setAnimationStyle(R.style.account_popwindow_anim_style);
			setBackgroundDrawable(new ColorDrawable(context.getResources()
					.getColor(R.color.transparent)));

			// Focus, outside touch and a background drawable together let a tap outside the popup
			// dismiss it.
			setFocusable(true);

			setOutsideTouchable(true);

			// 获取控件
			setUpViews(v);

			setUpListener();
			setUpData();

			setContentView(v);

		}

		/**
		 * Fills the province wheel with names in database order, then loads the first province's
		 * cities; updateCities(0) in turn loads the first city's districts. An empty provinceList
		 * makes get(0) throw IndexOutOfBoundsException, which this catch does not handle.
		 */
		private void setUpData() {
			try {
				String provinces[] = new String[provinceList.size()];
				int i = 0;
				for (Province province : provinceList) {
					provinces[i++] = province.getAddressName();
				}

				mViewProvince
						.setViewAdapter(new ArrayWheelAdapter<String>(
								editaddressActivity, provinces));
				CurrentCityList = provinceList.get(0).getChildrenCity()
						.getAllFromDb();
				updateCities(0);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		private void setUpViews(View v) {

			mViewProvince = (WheelView) v.findViewById(R.id.id_province);
			mViewCity = (WheelView) v.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
			ConfirmSelect = (TextView) v.findViewById(R.id.txt_complete);
			// Seven rows are visible on each wheel.
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);

		}

		private void setUpListener() {

			mViewProvince.addChangingListener(this);
			mViewCity.addChangingListener(this);
			mViewDistrict.addChangingListener(this);
			ConfirmSelect.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_complete:
				// If any list is empty, nothing happens and the popup stays open.
				if (provinceList.size() <= 0 || CurrentCityList.size() <= 0
						|| CurrentDistrictList.size() <= 0) {

				} else {
					// Without scrolling, the indices stay 0, so confirming picks the first
					// province, city and district.
					provEd.setText(provinceList.get(CurrentProvinceIndex)
							.getAddressName()
							+ " "
							+ CurrentCityList.get(CurrentCityIndex)
									.getAddressName()
							+ " "
							+ CurrentDistrictList.get(CurrentDistrictIndex)
									.getAddressName());
					// The ids come from the same indexed entries as the names, so the text and the
					// ids stay in step.
					provinceId = provinceList.get(CurrentProvinceIndex)
							.getAddressId() + "";
					cityId = CurrentCityList.get(CurrentCityIndex)
							.getAddressId() + "";
					districtId = CurrentDistrictList.get(CurrentDistrictIndex)
							.getAddressId() + "";
					dismiss();
				}

				break;

			default:
				break;
			}

		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A province change reloads its cities and resets the city wheel to 0, which also
			// reloads the districts of that first city.
			if (wheel == mViewProvince) {
				try {
					CurrentProvinceIndex=newValue;
					CurrentCityList = provinceList.get(newValue)
							.getChildrenCity().getAllFromDb();
					updateCities(0);
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else if (wheel == mViewCity) {
				// A city change reloads that city's districts and resets the district wheel to 0.
				CurrentCityIndex = newValue;
				try {
					CurrentDistrictList = CurrentCityList.get(newValue)
							.getChildrenDistrict().getAllFromDb();
					updateAreas(0);
					MyLog.v(TAG, "****cityIndex = " + newValue);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (wheel == mViewDistrict) {
				// A district change only records the index; no reload is needed.
				CurrentDistrictIndex = newValue;
				MyLog.v(TAG, "****districtIndex = " + newValue);
			}

		}

		/**
		 * Rebuilds the city wheel from CurrentCityList, moves it to the first row and loads that
		 * city's districts. A province with no cities makes get(0) throw
		 * IndexOutOfBoundsException.
		 */
		private void updateCities(int newValue) {
			try {
				String[] cities = new String[CurrentCityList.size()];
				int i = 0;
				for (City city : CurrentCityList) {
					cities[i++] = city.getAddressName();
				}

				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(
						EditAddressActivity.this, cities));
				mViewCity.setCurrentItem(0);
				CurrentDistrictList = CurrentCityList.get(0)
						.getChildrenDistrict().getAllFromDb();
				updateAreas(0);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Rebuilds the district wheel from CurrentDistrictList and moves it to the first row; an
		 * empty list gives an empty wheel.
		 */
		private void updateAreas(int newValue) {
			String[] districts = new String[CurrentDistrictList.size()];
			int i = 0;
			for (District district : CurrentDistrictList) {
				districts[i++] = district.getAddressName();
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
					EditAddressActivity.this, districts));
			mViewDistrict.setCurrentItem(0);
		}
	}

}
