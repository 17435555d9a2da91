/*
 * Lets a user enter a new delivery address and posts it as JSON to a remote address service. The
 * province, city and district come from a local address database through a popup of three linked
 * wheels. The wheels' change callbacks reload the child lists into the shared index and list
 * fields. The popup's confirm button copies the chosen names into provEd and the ids into
 * provinceId, cityId and districtId. The save button checks every field, including those ids,
 * before AddReceiveAddress builds the request. The activity reference is cleared on destroy, so
 * late HTTP callbacks skip their UI work.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class AddressCreateActivity extends BaseBackActivity {
	public static final String TAG = AddressCreateActivity.class.getSimpleName();

	/**
	 * Points at this activity while it is alive and is set to null in onDestroy; the filters, the
	 * popup adapters and the HTTP callbacks use it, and the callbacks test it for null before
	 * touching the screen.
	 */
	private AddressCreateActivity addressCreateActivity;

	// 页面组件
	private TextView titleText, rightText;
	private LinearLayout addressLL;
	private EditText nameEd, telEd, provEd, addrEd, codeEd;
	private CheckBox agreement;

	private AddressQueryImpl addressImpl; // 用于从数据库中获取地址信息的接口
	/**
	 * Loaded once in findView before the popup is built; the popup's setUpData reads it
	 * immediately and indexes element 0.
	 */
	private List<Province> provinceList; // 数据库中取得的所有省份对象列表
	private List<City> CurrentCityList; // 当前选中的省份的所有城市对象列表
	private List<District> CurrentDistrictList; // 当前选中的城市的所有区县对象列表
	private City CurrentCity; // 当前选中的城市
	private View mainView; // popwindow的显示位置
	/**
	 * Stay empty strings until the popup's confirm button fills them with the selected ids; the
	 * save handler refuses to submit while any of the three is empty.
	 */
	private String provinceId = "", cityId = "", districtId = "";

	/**
	 * Indexes into provinceList, CurrentCityList and CurrentDistrictList, updated from the wheel
	 * change callbacks and read together when the selection is confirmed.
	 */
	private int CurrentProvinceIndex = 0, CurrentCityIndex = 0, CurrentDistrictIndex = 0; // 记录当前省市区的索引用

	private WheelView mViewProvince, mViewCity, mViewDistrict; // 省、市、区组件
	private TextView ConfirmSelect; // 省市区选择确定按钮
	private PopupWindow selectAddressPopWondow; // 列表popwindow

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressCreateActivity = this;
		setContentView(R.layout.activity_address_create);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("创建收货地址");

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
		mainView = findView(R.id.publish_product_main);

		provEd.setOnClickListener(this);
		addressImpl = new AddressQueryImpl(AddressCreateActivity.this);
		// Must run before the popup is constructed on the next line, because the popup's
		// constructor fills the province wheel from this list.
		provinceList = addressImpl.queryAllProvince();
		selectAddressPopWondow = new selectAddresssPopWondow(AddressCreateActivity.this);
		// Every text field gets the same filter: if the inserted text contains any character in
		// the pattern's ranges, the whole insertion is rejected by returning an empty string and a
		// warning toast is shown; returning null keeps the input as typed.
		nameEd.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The match runs over the entire source sequence, not just start to end, so a
				// pasted chunk is rejected as a unit when any character in it matches.
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(addressCreateActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		} });

		telEd.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(addressCreateActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		} });

		provEd.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(addressCreateActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		} });

		addrEd.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(addressCreateActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		} });

		codeEd.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(addressCreateActivity, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		} });
	}

	@Override
	protected void onDestroy() {
		addressCreateActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		// Hides the soft keyboard of whichever view has focus before sliding the picker up from
		// the bottom of mainView, so the keyboard does not sit over the wheels.
		case R.id.provEd:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null)
				imm1.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			selectAddressPopWondow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.right_title_text:
			String name, tel, addr, code, prov;
			name = nameEd.getText().toString();
			tel = telEd.getText().toString();
			prov = provEd.getText().toString();
			addr = addrEd.getText().toString();
			code = codeEd.getText().toString();
			// Checks run in a fixed order and stop at the first failure with an error toast. For
			// example, a 3-character name, a 51-character address and an empty phone report only
			// the address length.
			if (StringUtils.isEmpty(name)) {
				CustomToast.show(this, R.drawable.toast_error, "收货人不可为空");
				return;
			} else if (name.length() < 2 || name.length() > 13) {
				CustomToast.show(this, R.drawable.toast_error, "收货人名字长度是2-12位");
				return;
			} else if (addr.length() > 50) {
				CustomToast.show(this, R.drawable.toast_error, "地址长度最多50位");
				return;
			} else if (StringUtils.isEmpty(tel)) {
				CustomToast.show(this, R.drawable.toast_error, "手机号码不可为空");
				return;
			} else if (tel.length() != 11) {
				CustomToast.show(this, R.drawable.toast_error, "手机号码长度为11位");
				return;
			} else if (provinceId.equals("") || cityId.equals("") || districtId.equals("")) {
				CustomToast.show(this, R.drawable.toast_error, "请选择省市区");
				return;
			} else if (StringUtils.isEmpty(addr)) {
				CustomToast.show(this, R.drawable.toast_error, "地址不可为空");
				return;
			} else if (StringUtils.isEmpty(code)) {
				CustomToast.show(this, R.drawable.toast_error, "邮编不可为空");
				return;
			} else if (code.length() != 6) {
				CustomToast.show(this, R.drawable.toast_error, "邮编长度应为六位");
				return;
			}
			// The checkbox becomes the numeric defFlag sent to the server: 1 when checked, 0
			// otherwise.
			boolean isCheck = agreement.isChecked();
			int agreements = 0;
			if (isCheck) {
				agreements = 1;
			}
			AddReceiveAddress(name, tel, addr, prov, code, agreements);
			break;
		}
	}

	/**
	 * When no network is available it only shows a toast; otherwise it shows a cancelable progress
	 * dialog and sends an asynchronous POST whose callbacks dismiss that dialog.
	 */
	private void AddReceiveAddress(String name, String tel, String addr, String prov, String code, int agreements) {
		if (!XutilsHttpClient.isNetWorkAvaiable(AddressCreateActivity.this)) {
			CustomToast.show(AddressCreateActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// 等待的进度框
			progress = ProgressDialog.show(AddressCreateActivity.this, null, getString(R.string.waiting));
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			// The stored member id string is parsed as an int; Integer.parseInt throws
			// NumberFormatException if it is not a decimal integer.
			int menberid = Integer.parseInt(CommonSettingProvider.MainSet.getMemberId(addressCreateActivity));

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("memberId", menberid);
			jsonObject.addProperty("contactsName", name);
			jsonObject.addProperty("contactsPhone", tel);
			jsonObject.addProperty("provinceId", provinceId);
			jsonObject.addProperty("cityId", cityId);
			jsonObject.addProperty("districtId", districtId);
			jsonObject.addProperty("address", addr);
			// fullAddress joins the picker text in provEd with the street line typed by the user,
			// with no separator between them.
			jsonObject.addProperty("fullAddress", prov + addr);
			jsonObject.addProperty("zipCode", code);
			jsonObject.addProperty("defFlag", agreements);

			try {
				// The JSON text is sent as the raw request body, encoded with the configured
				// charset and paired with the JSON Content-Type header set above.
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/maddress/addReceiveAddress";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(AddressCreateActivity.this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					progress.dismiss();
					if (addressCreateActivity != null) {
						// The response is parsed into a map; when parsing returns null nothing
						// further is shown, although the dialog has already been dismissed.
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error;
							// status may arrive as a String or a number; a numeric value is read
							// as a Double and truncated, so 1.0 becomes the string "1" and
							// compares equal to the success code.
							if (resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
							} else {
								double errorDouble = (Double) resultMap.get("status");
								error = String.valueOf((int) errorDouble);
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								// Status "1" raises the reload flag on the open buy-details
								// screen, if any, before isSuccess is examined, so that screen
								// refreshes even when creation is reported as failed.
								if (BuyDetailsActivity.buyDetailsActivity != null) {
									BuyDetailsActivity.buyDetailsActivity.reloadAddress = true;
								}
								Boolean resultBoolean = (Boolean) resultMap.get("isSuccess");
								if (resultBoolean) {
									CustomToast.show(addressCreateActivity, R.drawable.toast_right, "地址创建成功");
									jumpBack1Second();
								} else {
									CustomToast.show(addressCreateActivity, R.drawable.toast_right, "地址创建失败");
								}
							} else {
								// Any other status shows the server-supplied message text as a
								// warning toast.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(addressCreateActivity, R.drawable.toast_worning, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					// ProgressDialog.show already displayed the dialog, so this call is made only
					// while the activity is alive and re-shows the same dialog.
					if (addressCreateActivity != null) {
						progress.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg + "****error-->" + error.getExceptionCode() + "***" + error.getStackTrace());
					if (addressCreateActivity != null) {
						progress.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Bottom sheet holding the three address wheels; it writes its selection straight into the
	 * enclosing activity's fields.
	 */
	private class selectAddresssPopWondow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
		public selectAddresssPopWondow(Context context) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.popwindow_address_select, null);
			// The popup spans the screen width and fits its content height; focusable plus
			// outside-touchable with a background drawable lets taps outside the sheet dismiss it.
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			setAnimationStyle(R.style.account_popwindow_anim_style);
			ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
			setBackgroundDrawable(dw);
			setFocusable(true);
			setOutsideTouchable(true);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

			// 初始化所有组件
			setUpViews(v);
			// 为各个组件设定监听器
			setUpListener();
			// 为各个控件填充数据
			setUpData();
			// Setup order matters: views must exist before listeners are attached, and both before
			// setUpData loads the lists and adapters.
			setContentView(v);
		}

		/**
		 * Fills the province wheel with every province name. It then loads the first province's
		 * cities, and updateCities loads the first city's districts, so all three wheels start
		 * populated at index 0.
		 */
		private void setUpData() {
			try {
				String[] provinceArray = new String[provinceList.size()];
				int i = 0;
				for (Province province : provinceList) {
					provinceArray[i++] = province.getAddressName();
				}
				mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(addressCreateActivity, provinceArray));
				// The child city list is read from the database through the province object; a
				// DbException is printed and leaves the city and district wheels as they were.
				CurrentCityList = provinceList.get(0).getChildrenCity().getAllFromDb();
				updateCities(0);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 把全部的控件都先定义出来
		 * 
		 * @param v
		 *            整个view，由create的时候设置
		 */
		private void setUpViews(View v) {
			// Each wheel shows seven rows at a time.
			mViewProvince = (WheelView) v.findViewById(R.id.id_province);
			mViewCity = (WheelView) v.findViewById(R.id.id_city);
			mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
			ConfirmSelect = (TextView) v.findViewById(R.id.txt_complete);
			mViewProvince.setVisibleItems(7);
			mViewCity.setVisibleItems(7);
			mViewDistrict.setVisibleItems(7);
		}

		/**
		 * 设置所有的控件监听，包括监听器和点击事件
		 */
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
				// Confirming only works when every list has at least one entry; otherwise the
				// popup stays open and nothing is copied.
				if (provinceList.size() > 0 && CurrentCityList.size() > 0 && CurrentDistrictList.size() > 0) {
					// Names are concatenated with no separator into provEd. The ids come from the
					// current indexes and are turned into strings by appending an empty string,
					// for example an id of 110000 becomes "110000".
					provEd.setText(provinceList.get(CurrentProvinceIndex).getAddressName() + CurrentCityList.get(CurrentCityIndex).getAddressName() + CurrentDistrictList.get(CurrentDistrictIndex).getAddressName());
					provinceId = provinceList.get(CurrentProvinceIndex).getAddressId() + "";
					cityId = CurrentCityList.get(CurrentCityIndex).getAddressId() + "";
					districtId = CurrentDistrictList.get(CurrentDistrictIndex).getAddressId() + "";
					dismiss();
				}
				break;
			}
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Changing the province reloads its cities and resets the city and district wheels to
			// their first entries through updateCities.
			if (wheel == mViewProvince) {
				try {
					CurrentProvinceIndex = newValue;
					CurrentCityList = provinceList.get(newValue).getChildrenCity().getAllFromDb();
					updateCities(0);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (wheel == mViewCity) {
				// Changing the city reloads that city's districts from the database and resets the
				// district wheel to its first entry.
				CurrentCityIndex = newValue;
				try {
					CurrentDistrictList = CurrentCityList.get(newValue).getChildrenDistrict().getAllFromDb();
					updateAreas(0);
					MyLog.v(TAG, "****cityIndex = " + newValue);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (wheel == mViewDistrict) {
				// The district wheel has no children, so only the index is recorded.
				CurrentDistrictIndex = newValue;
				MyLog.v(TAG, "****districtIndex = " + newValue);
			}
		}

		/**
		 * 城市滚轮周观察着的方法
		 * 
		 * @param newValue
		 */
		private void updateCities(int newValue) {
			// The newValue parameter is not used; the city wheel is always reset to position 0,
			// and the districts of the first city in the list are loaded.
			try {
				String citys[] = new String[CurrentCityList.size()];
				int i = 0;
				for (City city : CurrentCityList) {
					citys[i++] = city.getAddressName();
				}
				mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(addressCreateActivity, citys));
				mViewCity.setCurrentItem(0);
				// Reading element 0 assumes the current province has at least one city; with an
				// empty list this get throws IndexOutOfBoundsException.
				CurrentDistrictList = CurrentCityList.get(0).getChildrenDistrict().getAllFromDb();
				updateAreas(0);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 区县滚轮周观察着的方法
		 * 
		 * @param newValue
		 */
		private void updateAreas(int newValue) {
			// Rebuilds the district wheel from CurrentDistrictList, which the caller must have
			// loaded first, and moves it to the first entry.
			String areas[] = new String[CurrentDistrictList.size()];
			int i = 0;
			for (District address : CurrentDistrictList) {
				areas[i++] = address.getAddressName();
			}
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(addressCreateActivity, areas));
			mViewDistrict.setCurrentItem(0);
		}
	}
}
