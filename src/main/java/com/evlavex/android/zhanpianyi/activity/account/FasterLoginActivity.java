/*
 * Drives a phone-number quick registration and login screen: the user asks for an SMS or voice
 * verification code, then submits the phone number, the code, an optional invite code and the
 * agreement checkbox. getnumber or callphone check the number, store it in the static PHONENUM and
 * request a code; when the server answers with status "1", the TimeCount countdown locks the
 * request button for 60 seconds. nextStep runs checkData, then doRegister posts the registration.
 * On success it calls getUserInfo, which stores the profile and then calls loginCircle, and that
 * saves the circle account and closes this screen and any open LoginActivity. Every HTTP callback
 * checks the static fasterLoginActivity, which onCreate sets and onDestroy clears, before touching
 * the screen.
 */
package com.evlavex.android.zhanpianyi.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonObject;
import com.solmeno.frame.constant.CircleCookie;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.service.TimerService;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * Description:快捷登录界面
 *
 */

public class FasterLoginActivity extends BaseBackActivity {
	
	/**
	 * Static handle to the live screen. The network callbacks test it for null, so a response that
	 * arrives after the screen is destroyed does nothing, and some callbacks use it to finish the
	 * screen.
	 */
	public static FasterLoginActivity fasterLoginActivity;
	private static final String TAG = FasterLoginActivity.class
			.getSimpleName();
	private TextView titleText;
	private MyButton leftBackBut;
	/**
	 * The countdown is started only after a code request answers with status "1". onDestroy
	 * cancels it without a null check, so findView must create it during onCreate.
	 */
	private TimeCount time;
	private Button mgetime;
	private Context context;
	private EditText mphonenumber,mregcode,minvitiedCode;
	/**
	 * regCode1 holds the six-digit verification code and regCode holds the optional invite code.
	 * checkData fills both, and doRegister and its callback read them later.
	 */
	private String  regCode1,regCode;
	private CheckBox agreement;
	/**
	 * Static, so the number is shared across instances. getnumber, callphone, checkData and the
	 * resend listener in TimeCount write it, and the request methods format it into their URLs.
	 */
	private static String PHONENUM; //电话号 
	/**
	 * Kept in a field because the dialog's own button listeners dismiss the dialog through this
	 * reference.
	 */
	private CustomDialog customDialog;
	private View lineView;
	private TextView connectView,speechVerificationView;
	private Intent VoicecodeIntent = null;
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must be set before any request is sent, because every callback skips its work when this
		// is null.
		fasterLoginActivity = this;
		setContentView(R.layout.activity_fasterlogin);

		findView();
	}
	@Override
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
		// Stops the countdown so that onTick and onFinish do not update views of a destroyed
		// screen. Clearing the static handle afterwards makes pending callbacks skip their work.
		time.cancel();
		fasterLoginActivity = null;
		super.onDestroy();
	}
	/**
	 * Binds the views and builds the countdown with 60000 ms in total and a 1000 ms step, so
	 * onTick runs roughly once per second.
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("快捷登录");
		leftBackBut = (MyButton) findView(R.id.left_title_img);
		leftBackBut.setOnClickListener(this);
		
		//初始化计时器 (总时长,间隔时间)
		time = new TimeCount(60000L, 1000);
		mgetime = (Button) findViewById(R.id.getnumber);
		minvitiedCode = (EditText) findViewById(R.id.invitiedCode1);
		mphonenumber = (EditText) findViewById(R.id.phonenumber);
		mregcode = (EditText) findViewById(R.id.verificationcode);	
		agreement = (CheckBox) findViewById(R.id.agreement);
		connectView = (TextView) findViewById(R.id.connect);
		lineView = (View) findViewById(R.id.register_line_view);
		speechVerificationView = (TextView) findViewById(R.id.speech_verification);
	}
	/**
	 * Description:获取电话号码的验证码
	 *
	 * @param view
	 */
	public void getnumber(View view) {
		String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();// 电话号码
		// Hides the voice-code link before each SMS request. It reappears only when a request
		// returns an empty message or the countdown ends.
		lineView.setVisibility(View.GONE);
		connectView.setVisibility(View.GONE);
		speechVerificationView.setVisibility(View.GONE);
		if (VerificationNumber()) {
			// The number is stored only after VerificationNumber accepts it (not empty, exactly 11
			// characters), because getVerification reads the static field and not the text box.
			PHONENUM = phoneNum;
			getVerification();
		}		
	}
	/**
	 * Description:下一步
	 * @param view
	 */
	public void nextStep(View view) {
		// Entry point for submitting the form; all validation and the network call happen in
		// checkData.
		checkData();

	}
	public void checkData() {
		// 电话号码
		PHONENUM = UIUtil.getEditTextSafe(mphonenumber).trim();
		regCode = UIUtil.getEditTextSafe(minvitiedCode).trim();
		regCode1 = UIUtil.getEditTextSafe(mregcode).trim();
		// Runs before the phone checks. An empty invite code is allowed, but a non-empty one
		// shorter than 6 characters stops the submit: for example "abc12", with 5 characters, is
		// rejected.
		if (!StringUtils.isEmpty(regCode)) {
			if (regCode.length() < 6) {
				CustomToast.show(this, R.drawable.toast_worning,
						"邀请码长度应不小于6位");
				return;
			}
			
		}
		{
			// Checks run in this order, and the first failure shows a toast and returns: empty
			// number, non-numeric number, length not 11, empty code, code length not 6, agreement
			// unchecked. For example, "1234567890" passes the numeric check but fails on its
			// length of 10.
			if (StringUtils.isEmpty(PHONENUM)) {
				CustomToast.show(this, R.drawable.toast_worning,
						getString(R.string.noPhoneNum));
				return;
			}
			
			if (!StringUtils.isNumeric(PHONENUM)) {
				CustomToast.show(this, R.drawable.toast_worning,
						"手机号码应该是数字");
				return;
			}
			if((PHONENUM.length()) != 11){
				CustomToast.show(this, R.drawable.toast_worning,
						getString(R.string.inputphonenum));
				return;
			}
			if (StringUtils.isEmpty(regCode1)) {
				CustomToast.show(this, R.drawable.toast_worning,
						getString(R.string.noVerifyCode2));
				return;
			}
			
			if (regCode1.length()!= 6) {
				CustomToast.show(this, R.drawable.toast_worning,
						"请输入6位验证码");
				return;
			}
			 if (!agreement.isChecked()) {
					CustomToast.show(this, R.drawable.toast_worning,
							getString(R.string.noArgeement));
					return;
				}

		}
		// Reached only when every check has passed. doRegister then checks connectivity itself.
		doRegister();
	}
	
			/**User register
			 *
			 * @return
			 */
	public boolean doRegister(){
		MyLog.v(TAG, "getCheckingHomework()");
		// Without a network, only a toast is shown and no request is made. The method returns
		// false on both paths, so callers cannot learn the outcome from the return value.
		if(!(XutilsHttpClient.isNetWorkAvaiable(this))){
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			// string ,手机号，string,验证码 ,string,邀请码 ，string,密码
			jsonObject.addProperty("cellPhone", PHONENUM);
			jsonObject.addProperty("registerCode", regCode1);
			jsonObject.addProperty("inviteCode", regCode);//邀请码
			// The verification code also serves as the password. The success path stores the same
			// value with setPWD, and loginCircle later passes it to CircleCookie as the account
			// password.
			jsonObject.addProperty("password", regCode1);	
			jsonObject.addProperty("deviceID", ExtUtil.deviceID(this));
			jsonObject.addProperty("deviceType", ExtUtil.deviceType());
			jsonObject.addProperty("deviceOS", ExtUtil.deviceOS(this));
			// If the UTF-8 encoding is refused, the exception is only printed and the request
			// still goes out without the JSON body.
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
				MyLog.v(TAG, "setBodyEntity");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.1:80/mobile/api/v1/registration";// 用户注册（手机端）
			MyLog.v(TAG, "url = " + url);
			// The callback runs after this method has returned, so the result is handled only in
			// onSuccess; onFailure just logs.
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						/**
						 * 请求失败，如果是因为网络某些不可抗力因素，通常会进到此方法
						 */
						@Override
						public void onFailure(HttpException arg0, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (fasterLoginActivity != null) {
							}
						}
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (fasterLoginActivity == null) {
								return;
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (fasterLoginActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {							
									// The status is read as a String when the "error" entry is a
									// String. Otherwise the status is cast to Double and
									// truncated, so 1.0 becomes "1" and -1.0 becomes "-1". Every
									// onSuccess in this class repeats this pattern.
									String error = resultMap.get("error")
											instanceof String ? (String) resultMap
											.get("status") : (String.valueOf((new Double(
											(Double) resultMap.get("status")))
											.intValue()));
									/** 错误码 */
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										String s = (String) resultMap.get("message");
										String token = (String) resultMap.get("token");
										// The token and memberId are saved before getUserInfo
										// runs, because loginCircle and JPush read them back from
										// CommonSettingProvider rather than from this response.
										CommonSettingProvider.MainSet.setToken(FasterLoginActivity.this, token);
										String memberId = (String) resultMap.get("memberId");
										CommonSettingProvider.MainSet.setMemberId(FasterLoginActivity.this, memberId);
										CommonSettingProvider.MainSet.setPWD(FasterLoginActivity.this, regCode1);
										// getUserInfo and JPush start together. JPush registers
										// push tags using the memberId stored just above, while
										// the profile request continues the login chain.
										getUserInfo(token);
										//推送
										JPush();
									} else {
										// On any status other than "1", the server's message is
										// shown and the chain stops here; the form stays filled so
										// the user can retry.
										String errorInfo = (String) resultMap.get("message");			
										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_worning,
												errorInfo);
									}
								}
							}
						}
					});
		}
		// Always false, because the real result arrives later in the callback above.
		return false;
	}
	
	private void getUserInfo(String token){
		MyLog.v(TAG, "getCheckingHomework()");
		// Second step of the chain, called from doRegister's success callback with the new token,
		// which is sent as a request header.
		if(!(XutilsHttpClient.isNetWorkAvaiable(this))){
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.1:80/mobile/api/v1/me";// 获取个人信息（手机端）
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					params, new RequestCallBack<String>() {
						/**
						 * 请求失败，如果是因为网络某些不可抗力因素，通常会进到此方法
						 */
						@Override
						public void onFailure(HttpException arg0, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (fasterLoginActivity != null) {

							}
						}
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (fasterLoginActivity == null) {
								return;
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (fasterLoginActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {							
									String error = resultMap.get("error")
											instanceof String ? (String) resultMap
											.get("status") : (String.valueOf((new Double(
											(Double) resultMap.get("status")))
											.intValue()));
									/** 错误码 */
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// The numeric fields in the profile map are cast to Double
										// and truncated with intValue before being stored as text.
										Map<String, Object> profile =  (Map<String, Object>) resultMap.get("profile");
										// 一、 账号相关信息
										String userName =(String) profile.get("username"); 
										CommonSettingProvider.PersonalInfo.setAccountName(FasterLoginActivity.this,userName);// 01. 用户名
										
										String mail = (String) profile.get("email");
										CommonSettingProvider.PersonalInfo.setEmail(FasterLoginActivity.this,mail);// 02. 邮箱
										
										// Any value other than 0 counts as verified: 1.0 becomes
										// "1" and stores true, while 0.0 becomes "0" and stores
										// false.
										String emailVerified = String.valueOf(((Double)profile.get("emailVerified")).intValue());
										CommonSettingProvider.PersonalInfo.setEmailVerify(FasterLoginActivity.this,
												emailVerified
														.equalsIgnoreCase("0") ? false
														: true);// 03. 邮箱认证
										// 二、个人基本信息
										String realName = (String) profile.get("realName");
										CommonSettingProvider.PersonalInfo.setRealName(FasterLoginActivity.this,realName);// 04.真实姓名
									
										String headRef = (String) profile.get("avatar");//获取用户头像地址
										CommonSettingProvider.PersonalInfo.setHeadRef(FasterLoginActivity.this,headRef);//用户头像
										String phoneNum = (String) profile.get("cellPhone");
										CommonSettingProvider.PersonalInfo.setPhoneNum(FasterLoginActivity.this,
												phoneNum);// 05. 电话号码
										String verify = (String) profile.get("inviteCode");
										CommonSettingProvider.PersonalInfo.setInviteCode(FasterLoginActivity.this,
												verify);// 06. 邀请码
										String shareLevel = String.valueOf(((Double)profile.get("shareLevel")).intValue());
										CommonSettingProvider.PersonalInfo.setShareLevel(FasterLoginActivity.this,
												shareLevel);// 07. 用户等级
										String gender = String.valueOf(((Double)profile.get("gender")).intValue());
										CommonSettingProvider.PersonalInfo.setGender(FasterLoginActivity.this,
												gender);// 08. 性别 
										// Unlike the other numbers, the balance is not truncated,
										// so 12.5 is stored as "12.5" and zero is stored as "0.0".
										String creditBalance =(Double)profile.get("creditBalance")+"";
										CommonSettingProvider.PersonalInfo.setCreditBalance(FasterLoginActivity.this,
												creditBalance);// 09. 账户金额

										CommonSettingProvider.MainSet.setUsername(FasterLoginActivity.this,
												(String) profile.get("username"));

										// The login flags are written only after every profile
										// field above has been saved.
										CommonSettingProvider.MainSet.setIsLogin(FasterLoginActivity.this,
												true);
										CommonSettingProvider.MainSet.setChangePwdIsLogin(FasterLoginActivity.this, true);

										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
												"注册成功");
										// Final step: loginCircle uses the token stored by
										// doRegister together with the username, real name and
										// avatar stored above.
										loginCircle();
									} else {
										// On a non-"1" status the message is shown and loginCircle
										// is not called, so the login flags above stay unset.
										String errorInfo = (String) resultMap.get("message");			
										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
												errorInfo);
									}
								}
							}
						}
					});
		}
	}
	
	public void callphone(View view){
		String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();// 电话号码
		// Uses the same validation as getnumber. After the voice-code request is sent,
		// TimerService is started at once, without waiting for the response.
		if (VerificationNumber()) {
			PHONENUM = phoneNum;
			getVoiceVerification();
			lineView.setVisibility(View.GONE);
			connectView.setVisibility(View.GONE);
			speechVerificationView.setVisibility(View.GONE);	
 			startVoiceSendCode();
		}	

	}
	 /**
	  * Description:语音验证码发送后启动计时服务
	  */
	private void startVoiceSendCode() {
		// Kept in a field. The resend path in TimeCount starts the same TimerService.
		VoicecodeIntent = new Intent(this, TimerService.class);
		startService(VoicecodeIntent);
	}
	// 获取验证码的请求
    /**regist get validate
	 */
	public void getVerification(){
		// First network step. PHONENUM must already be checked and set because it fills the %s in
		// the URL path; for example, "12345678901" replaces %s. The body is the empty JSON object
		// "{}".
		if(!(XutilsHttpClient.isNetWorkAvaiable(this))){
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();		    
		try {
			params.setBodyEntity(new StringEntity(jsonObject.toString(),
					MyConfig.CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.1:80/mobile/api/v1/fastRegistrations/%s/register-code/get";// 获取注册验证码（手机端）
		url = String.format(url, PHONENUM);
		MyLog.v(TAG, "url = " + url);
		// Uses the static instance as the context, so this relies on onCreate having set
		// fasterLoginActivity.
		XutilsHttpClient.getInstance(fasterLoginActivity).send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					/**
					 * 请求失败，如果是因为网络某些不可抗力因素，通常会进到此方法
					 */
					@Override
					public void onFailure(HttpException arg0, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (fasterLoginActivity != null) {
						}
					}
					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (fasterLoginActivity == null) {
							return;
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (fasterLoginActivity != null) {
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {							
								String error = resultMap.get("error")
										instanceof String ? (String) resultMap
										.get("status") : (String.valueOf((new Double(
										(Double) resultMap.get("status")))
										.intValue()));
								/** 错误码 */
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// On success the back button is hidden until
									// TimeCount.onFinish shows it again, the countdown starts, and
									// the number is saved under the key "phone".
									leftBackBut.setVisibility(View.GONE);
									time.start();
									CommonSettingProvider.MainSet.setValue(FasterLoginActivity.this, "phone", PHONENUM);
								} else {
									String errorInfo = (String) resultMap.get("message");
									// This exact server message leads to a dialog that offers to
									// clear the number or go to password reset. Any other message
									// falls through to the branches below.
									if("手机号码已存在".equals(errorInfo)){
										CustomDialog.Builder builder = new CustomDialog.Builder(
												FasterLoginActivity.this);
										builder.setMessage(errorInfo);
										builder.setPositiveButton("重填手机号",
												new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														// customDialog is assigned from builder.create()
														// before the dialog is shown, so the field is
														// already set when either button is pressed.
														customDialog.dismiss();
														mphonenumber.setText("");
													}
												});
										builder.setNegativeButton("忘记密码",
												new android.content.DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														// Closes this screen and opens
														// ForgetAccountResetPwdActivity, then dismisses the
														// dialog.
														fasterLoginActivity.finish();
														loadNext(ForgetAccountResetPwdActivity.class);
														customDialog.dismiss();
														
													}
												});
										customDialog = builder.create();
										customDialog.show();
									}else if(TextUtils.isEmpty(errorInfo)) {
										// A null or empty message shows the voice-code link again
										// as a fallback, together with a generic failure toast.
										lineView.setVisibility(View.VISIBLE);
										connectView.setVisibility(View.VISIBLE);
										speechVerificationView.setVisibility(View.VISIBLE);
										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
												"获取验证码失败");
									}else if (errorInfo != null){
										// Reached only with a non-empty message, because null and
										// "" are taken by the branch above.
										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
												 errorInfo);
									}
								}
							}
						}
					}
				});
		}
	}
	/**
	 * 获取语音验证码
	 */
	public void getVoiceVerification(){
		if(!(XutilsHttpClient.isNetWorkAvaiable(this))){
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		}else{
			// Formats the number into the URL as getVerification does, but sends a GET with no
			// parameters or body.
			String url = "http://203.0.113.1:80/mobile/api/v1/verification/%s/register-voice-code/get"; // 获取语音验证码（手机端）
			url = String.format(url, PHONENUM);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(fasterLoginActivity).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						/**
						 * 请求失败，如果是因为网络某些不可抗力因素，通常会进到此方法
						 */
						@Override
						public void onFailure(HttpException arg0, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (fasterLoginActivity != null) {
							}
						}
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (fasterLoginActivity == null) {
								return;
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (fasterLoginActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = resultMap.get("error")
											instanceof String ? (String) resultMap
											.get("status") : (String.valueOf((new Double(
											(Double) resultMap.get("status")))
											.intValue()));
									/** 错误码 */
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// On success this starts the same 60-second countdown as
										// the SMS path and tells the user to expect a phone call.
										leftBackBut.setVisibility(View.GONE);
										time.start();
										CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
												"将有电话打进，请注意接听验证码");
									} else {
										String errorInfo = (String) resultMap.get("message");	
										// As in getVerification, an empty message brings back the
										// voice link, while a non-empty message is only shown.
										if(TextUtils.isEmpty(errorInfo)){
											CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
													"获取语音验证码失败");
											lineView.setVisibility(View.VISIBLE);
											connectView.setVisibility(View.VISIBLE);
											speechVerificationView.setVisibility(View.VISIBLE);
										}else if (errorInfo != null) {
											CustomToast.show(FasterLoginActivity.this, R.drawable.toast_right,
													 errorInfo);
										}								
								     }
							       }
							}
						}
					});
		}
	

	}
	
	
	 //登陆微吧
    private void loginCircle() {
    	MyLog.v(TAG, "loginCircle()");
		// Last step of the registration chain. It shows a progress dialog and posts with the
		// stored token as a header and no body.
		if (!(XutilsHttpClient.isNetWorkAvaiable(this))) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			progress =  ProgressDialog.show(this, null, getString(R.string.waiting));
			// Cancelable, so the user can close it; each callback dismisses it again when the
			// request ends.
			progress.setCancelable(true);
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type","application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			params.addHeader("Accept","*");
	
			String url = "http://203.0.113.1:80/mobile/api/v1/pyq/login";// 登录 
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {
						/**
						 * 请求失败，如果是因为网络某些不可抗力因素，通常会进到此方法
						 */
						@Override
						public void onFailure(HttpException error,
								String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg + "-->" + error.getExceptionCode());
							if (fasterLoginActivity != null) {
								// On failure the screen still closes. The circle-login flag is set
								// to false and this screen and any open LoginActivity are
								// finished, while the account data stored earlier is left in
								// place.
								progress.dismiss();
								CustomToast.show(fasterLoginActivity, R.drawable.toast_right, "登录成功");	
								CommonSettingProvider.CircleInfo.setIsLoginCircle(fasterLoginActivity, false);
								if(LoginActivity.loginActivity != null){
									LoginActivity.loginActivity.finish();
								}
								fasterLoginActivity.finish();
							}	
						}
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (fasterLoginActivity != null
									&& !FasterLoginActivity.this.isFinishing()) {
								// Shows the dialog again only if this screen is alive and not
								// finishing, so no window is shown for a closing activity.
								progress.show();
							}
						}
						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Dismissed before the null check, so the dialog closes even if the
							// screen handle has already been cleared.
							progress.dismiss();
							MyLog.v(TAG, responseInfo.result);
							if (fasterLoginActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {							
									String error = resultMap.get("error")
											instanceof String ? (String) resultMap
											.get("status") : (String.valueOf((new Double(
											(Double) resultMap.get("status")))
											.intValue()));
									/** 错误码 */
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// Saves the circle token from this response together with
										// the stored memberId parsed as a Long (for example,
										// "1024" becomes 1024L) and the stored username and
										// password. A memberId that is not a number makes new Long
										// throw NumberFormatException here.
										String token = resultMap.get("token").toString();
										//设置微吧账户信息缓存
										CircleCookie.getInstance().saveUserAccount(new Long(CommonSettingProvider.MainSet.getMemberId(fasterLoginActivity)).longValue(),CommonSettingProvider.MainSet.getUsername(fasterLoginActivity), CommonSettingProvider.MainSet.getPWD(fasterLoginActivity), token);
										CircleCookie.getInstance().saveUserInfo(new Long(CommonSettingProvider.MainSet.getMemberId(fasterLoginActivity)), CommonSettingProvider.PersonalInfo.getRealName(fasterLoginActivity), CommonSettingProvider.PersonalInfo.getHeadRef(fasterLoginActivity));
										CustomToast.show(fasterLoginActivity, R.drawable.toast_right, "登录成功");												
										CommonSettingProvider.CircleInfo.setIsLoginCircle(fasterLoginActivity, true);
										if(LoginActivity.loginActivity != null){
											LoginActivity.loginActivity.finish();
										}
										fasterLoginActivity.finish();
									}else if(error.equals("-1")){
										// For status "-1", the dialog's button clears the personal
										// data and finishes this screen and any open
										// PersonalCenterActivity.
										final AlertDialogUI builder = new AlertDialogUI(fasterLoginActivity);
										builder.setMessage(getResources().getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {
													public void onClick(View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(fasterLoginActivity);
														fasterLoginActivity.finish();
														if (PersonalCenterActivity.personalCenterActivity != null) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});								
									}else{
										// Other statuses read the text from "resultMsg" rather
										// than "message", then mark the circle as not logged in
										// and close the same screens as the success path.
										String errorInfo = (String) resultMap.get("resultMsg");			
										CustomToast.show(fasterLoginActivity,
												R.drawable.toast_worning, errorInfo);
										CommonSettingProvider.CircleInfo.setIsLoginCircle(fasterLoginActivity, false);
										if(LoginActivity.loginActivity != null){
											LoginActivity.loginActivity.finish();
										}
										fasterLoginActivity.finish();
									}
								}
							}
						}
					});
		}
	}
    
    /**
	 * 校验手机号码
	 */
	public boolean VerificationNumber(){
		// Looser than checkData: it checks only that the number is not empty and has exactly 11
		// characters, not that it is all digits. For example, "1234567890a" passes here, but
		// checkData rejects it.
		boolean isvalid = false;
		String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();// 电话号码
		if (StringUtils.isEmpty(phoneNum)) {
			CustomToast.show(this, R.drawable.toast_worning, "手机号码不能为空！");
		} else if (phoneNum.length() != 11) {
			CustomToast.show(this, R.drawable.toast_worning, "请输入正确的手机号码！");
		} else {
			isvalid = true;
		}
		return isvalid;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back image is registered with this listener in this class, and it simply closes
		// the screen.
		case R.id.left_title_img:
			finish();
			break;
		}
	}

	private void JPush() {
		// The tags are the stored memberId, skipped when it is empty, plus the fixed tag "lfxapp";
		// the HashSet drops duplicates.
		Set<String> tag = new HashSet<String>(); 
		String memberId = CommonSettingProvider.MainSet.getMemberId(this);
		if(!memberId.equals("")) {
			tag.add(memberId);		
		}
		tag.add("lfxapp");
		// init runs before setTags. The callback only logs the result code, so a failed tag
		// registration does not affect the login chain.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.setTags(this, tag, new TagAliasCallback() {		
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				MyLog.i(TAG, "push setAlias:" + code + " :" + alias + " :" + tags);	
				System.out.println("999999999999999999999999"+ code);
			}
				
		 });
	}
	
	// 验证码倒计时
	class TimeCount extends CountDownTimer {
		/**
		 * Kept in the timer so that the resend listener installed in onFinish can start
		 * TimerService from inside this inner class.
		 */
		private Intent codeIntent = null;
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes clickable again as a resend button, the
			// back button and voice link come back, and the button's click listener is replaced
			// with the resend handler below.
			mgetime.setText("重新验证");
			mgetime.setClickable(true);
			leftBackBut.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			connectView.setVisibility(View.VISIBLE);
			speechVerificationView.setVisibility(View.VISIBLE);
			mgetime.setBackgroundResource(R.drawable.clr_pressed);
			mgetime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					lineView.setVisibility(View.GONE);
					connectView.setVisibility(View.GONE);
					speechVerificationView.setVisibility(View.GONE);
					if (VerificationNumber()) {
						// Reads the number again, since it may have been edited during the
						// countdown, then requests a new SMS code and starts TimerService.
						PHONENUM = UIUtil.getEditTextSafe(mphonenumber).trim();
						getVerification();
						startSendCode();
					}
				}
			});
		}
		private void startSendCode() {
			codeIntent = new Intent(FasterLoginActivity.this, TimerService.class);
			startService(codeIntent);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button disabled and shows whole seconds using integer division;
			// for example, 45300 ms left shows "45秒".
			mgetime.setBackgroundResource(R.drawable.clr_normal);
			mgetime.setClickable(false);
			mgetime.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
