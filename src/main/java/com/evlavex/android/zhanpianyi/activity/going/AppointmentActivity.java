/*
 * Books a store activity. It shows the store and activity names passed in by the caller, lets the
 * user set a party size and a start time that defaults to fifteen minutes from now, and accepts an
 * optional note. On confirm it posts the reservation to the server as JSON. onCreate must read the
 * serialized activity map before anything else, since findview and initData both use it. The party
 * size lives in both the EditText and peopleNum, and every plus, minus or submit re-reads the text
 * before using the number. A success reply opens the reservation list and closes this screen; any
 * other status shows the server's message.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyReservationActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.DateTimePickDialogUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * 立即预约
 * 
 * @title AppointmentActivity.java
 * 
 */
public class AppointmentActivity extends BaseBackActivity {

	private final static String TAG = AppointmentActivity.class.getSimpleName();

	/**
	 * 预约完成按钮
	 */
	private Button submitBtn;
	private LinearLayout addLinear, reduceLinear;
	private EditText  extrarequest;
	private String StartDateTime;
	// 商家名称
	private TextView storeNameView;
	// 活动名称
	private TextView activityNameView;
	// 用户预约时间
	private TextView timeView;
	// 预约人数
	private EditText peopleNumView;
	// 标题
	private TextView titleView;
	/**
	 * Starts at 1 but is overwritten from the text field before each use, so the field, not this
	 * value, holds the real count.
	 */
	private int peopleNum = 1;
	/**
	 * 设置预约时间
	 * */
	private LinearLayout  orderTimell;
	/**
	 * Built by initData from the shown time, with the Chinese date markers turned into dashes.
	 */
	private String reserveTime;
	/**
	 * 活动,商家，数据集合
	 * */
	private Map<String, Object> activityDatas;
	private ProgressDialog progress;
	/**
	 * Set to this screen in onCreate and cleared in onDestroy; the request callbacks test it
	 * before showing toasts or opening the next screen.
	 */
	private AppointmentActivity appointmentActivity;
	/**
	 * 
	 * 封装了图片,文字，标题
	 * */
	private List<Map<String, Object>> imageInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.appointment_immediately);
		appointmentActivity = this;
		// The caller must put a map under "activityListInfo" holding "images", "storeName", "name"
		// and "storeId"; a missing storeName or name fails in findview with a
		// NullPointerException.
		activityDatas = (Map<String, Object>) this.getIntent()
				.getSerializableExtra("activityListInfo");
		// Only the first entry is read later, for its activityId, so the list must not be empty by
		// the time the user submits.
		imageInfoList = (List<Map<String, Object>>) activityDatas
				.get("images");
		// findview must run before getTime, because getTime writes into timeView and orderTimell,
		// which findview looks up.
		findview();
		getTime();
		submitBtn.setOnClickListener(this);
		// Puts the cursor after the initial count so that typing appends to it.
		peopleNumView.setSelection(peopleNumView.getText().length());
	}
	@Override
	protected void onDestroy() {
		appointmentActivity = null;
		super.onDestroy();
	}

	private void findview() {
		titleView = (TextView) findView(R.id.title_text);
		addLinear = (LinearLayout) findView(R.id.activity_jia_ll);
		reduceLinear = (LinearLayout) findView(R.id.activity_jian_ll);
		orderTimell = (LinearLayout)findView(R.id.order_time_ll);
		submitBtn = (Button) findView(R.id.confirm_btn);
		extrarequest = (EditText) findView(R.id.extraRequest);
		storeNameView = (TextView) findView(R.id.activity_store_name);
		activityNameView = (TextView) findView(R.id.activity_name);
		timeView = (TextView) findView(R.id.order_activity_time);
		peopleNumView = (EditText) findView(R.id.activity_person_num);
		
		// 设置编辑光标显示
		peopleNumView.setCursorVisible(true);

		// 商家名称
		storeNameView.setText(activityDatas.get("storeName").toString());
		// 活动名称
		activityNameView.setText(activityDatas.get("name").toString());

		addLinear.setOnClickListener(this);
		reduceLinear.setOnClickListener(this);
		titleView.setText("立即预约");
		findView(R.id.left_title_img).setOnClickListener(this);
		// Rejects a whole insertion if it contains any character in the pattern's ranges:
		// returning "" drops the typed text, while returning null keeps it unchanged.
		extrarequest.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern
					.compile(
							"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
							Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(AppointmentActivity.this,
							R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}

		} });
		extrarequest.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = extrarequest.getSelectionStart();
				selectionEnd = extrarequest.getSelectionEnd();
				// Caps the note at 100 characters by cutting the overflow just before the cursor.
				// For example, if a paste brings the text to 105 with the cursor at 50,
				// tempSelection is 45 and characters 45 to 50 are removed.
				if (temp.length() > 100) {
					int tempSelection = selectionStart - (temp.length() - 100);
					s.delete(tempSelection, selectionEnd);
					// Writing the text back runs this watcher again, but the length is then 100 or
					// less, so the branch is skipped.
					extrarequest.setText(s);
					// Math.min keeps the cursor inside the shortened text.
					extrarequest.setSelection(Math.min(tempSelection, extrarequest.length()));
				}
			
			}
		});
	}

	/**
	 * 时间获取
	 * */
	@SuppressLint("SimpleDateFormat")
	private void getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		// Adds 15 minutes (1000 * 60 * 15 = 900000 ms) to the current time to get the default
		// start.
		long time = curDate.getTime() + 1000 * 60 * 15;
		Date date = new Date(time);

		// StartDateTime is kept as the picker's starting value, and the same string is shown in
		// timeView.
		StartDateTime = formatter.format(date);
		String time_after = formatter.format(date);
		timeView.setText(time_after);
		//时间设置
		orderTimell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker is seeded with the default time computed above, not with whatever
				// timeView shows now, and it is handed timeView as its target.
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						appointmentActivity, StartDateTime);
				dateTimePicKDialog.dateTimePicKDialog(timeView);
			
			}
		});
	}

	// 提交预约信息
	private void initData() {
		// Blank or whitespace-only input stops here, before parsing would throw.
		if (peopleNumView.getText().toString().trim().length() == 0) {
			CustomToast.show(this, R.drawable.toast_worning, "请重新选择人数");
			return;
		}
		// The text is parsed as a double and truncated, so "3.9" becomes 3; non-numeric text
		// throws NumberFormatException.
		peopleNum = (int) Double.parseDouble(peopleNumView.getText()
				.toString());
		// Counts of 9999 and up are refused, so 9998 is the highest count accepted.
		if (peopleNum >= 9999) {
			CustomToast.show(this, R.drawable.toast_worning, "人数已达上限,请重新选择人数");
			return;
		}
		// BigDecimal keeps the id exact, and toPlainString later avoids exponent notation: a value
		// stored as "1.0E5" is sent as "100000".
		BigDecimal activityId = new BigDecimal(imageInfoList
				.get(0).get("activityId").toString());
	
		// Also truncated through double, so a stored "12.0" becomes 12.
		int storeId = (int) Double.parseDouble(activityDatas.get("storeId").toString());
		reserveTime = timeView.getText().toString();
		// With the default format, yyyy年MM月dd日 HH:mm becomes yyyy-MM-dd followed by the original
		// spaces and HH:mm.
		reserveTime = reserveTime.replace("年", "-");
		reserveTime = reserveTime.replace("月", "-");
		reserveTime = reserveTime.replace("日", "");

		extrarequest.getText().toString();
		MyLog.v(TAG, "payAction()");
		// Runs after validation, so a bad count is reported even when the device is offline.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		// The dialog is created once and reused; ProgressDialog.show displays it at once, and
		// later submits rely on onStart to show it again.
		if (progress == null) {
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			progress.setCancelable(true);

		}

		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("token",
				CommonSettingProvider.MainSet.getToken(this));
		JsonObject jsonObject = new JsonObject();
		// Every value is sent as a JSON string, including the count and the store id.
		jsonObject.addProperty("personCount", peopleNumView.getText().toString());
		jsonObject.addProperty("activityId", activityId.toPlainString());
		jsonObject.addProperty("extraRequest", extrarequest.getText().toString());
		jsonObject.addProperty("reserveTime", reserveTime);
		jsonObject.addProperty("storeId", storeId + "");
		try {
			// If the encoding fails, the body stays unset and the request is still sent.
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10:80/mobile/api/v1/reserve/add?personCount=%s";

		// The raw count text also goes into the query string through the %s placeholder.
		url = String.format(url, peopleNumView.getText().toString());
		MyLog.v(TAG + "---------------------", url);
		XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progress.dismiss();
						MyLog.v(TAG, responseInfo.result);
						
							if (appointmentActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap == null) {
									return;
								}
								// The map must hold status as a Double or the cast throws; it is
								// truncated to an int, and 1 counts as success.
								int status = (int) (double) (Double) resultMap
										.get("status");
								if (status == 1) {
									String messageInfo = (String) resultMap
											.get("message");
									CustomToast.show(appointmentActivity,
											R.drawable.toast_right, messageInfo);
									
									// The reservation list opens before this screen finishes, so
									// going back does not return to the filled form.
									loadNext(MyReservationActivity.class);
									finish();
								} else {
									String errorInfo = (String) resultMap
											.get("message");
									MyLog.v(TAG, "errorInfo = " + errorInfo);
									CustomToast.show(appointmentActivity,
											R.drawable.toast_error, errorInfo);
								
								}
							}
						
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						
							if (appointmentActivity != null)
								progress.show();
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						
							// On failure only the dialog is dismissed, and no message reaches the
							// user.
							if (appointmentActivity != null)
								progress.dismiss();
						
					}
				});
	}

	/**
	 * Returns 0 for blank text so the minus button shows its warning instead of failing to parse;
	 * non-numeric text still throws.
	 */
	private int readPeopleNum() {
		String text = peopleNumView.getText().toString().trim();
		if (text.length() == 0) {
			return 0;
		}
		return (int) Double.parseDouble(text);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_btn:// 预约确认按钮功能
			initData();
			break;
		case R.id.left_title_img:
			finish();
			break;
		case R.id.activity_jian_ll:
			peopleNum = readPeopleNum();
			// Counts of zero and below are refused, so the lowest count the minus button reaches
			// is 0.
			if (peopleNum <= 0) {
				CustomToast.show(this, R.drawable.toast_worning, "请重新选择人数");
				return;
			}
			peopleNum = --peopleNum;
			peopleNumView.setText(peopleNum + "");
			break;
		case R.id.activity_jia_ll:
			peopleNum = readPeopleNum();
			// The plus button stops at 9999 or more; from 9998 it still steps up to 9999.
			if (peopleNum >= 9999) {
				CustomToast.show(this, R.drawable.toast_worning, "人数已达上限,请重新选择人数");
				return;
			}
			peopleNum = ++peopleNum;
			peopleNumView.setText(peopleNum + "");
			break;
		default:
			break;
		}
	}
}
