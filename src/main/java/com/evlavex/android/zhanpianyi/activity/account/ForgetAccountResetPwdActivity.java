/*
 * Drives a forgot-password screen: the user enters an 11-character phone number, requests a reset
 * code either through a plain code request or through a voice call, then submits the code and a
 * new password. Requests go through XutilsHttpClient, and each response is parsed into a map whose
 * "status" field, string or number, counts as success only when it reads "1". A successful code
 * request starts a 60-second TimeCount that locks the request button and hides the back button;
 * when it ends, the button is re-enabled and the voice-code links appear. A successful password
 * update clears stored login and personal data, then closes the activity.
 */
package com.evlavex.android.zhanpianyi.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.service.TimerService;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ForgetAccountResetPwdActivity extends BaseBackActivity {
	/**
	 * Set in onCreate and cleared in onDestroy; network callbacks test it for null so they skip UI
	 * work once the screen is destroyed, and the code requests pass it to
	 * XutilsHttpClient.getInstance.
	 */
	public static ForgetAccountResetPwdActivity forgetAccountResetPwdActivity;
	private MyButton leftBackBut;
	private Context context;
	/**
	 * Static, so it outlives the instance; set from the phone field just before a voice-code
	 * request or a password update, whose URLs read it.
	 */
	private static String PHONENUM;
	/**
	 * Written by forgetResetPWDGetnum and read when getVerification formats its URL, so it must be
	 * set before that call.
	 */
	private static String Account;
	private Button mgetime;
	private TextView titleText, forgetaccountVoiceView, connectView;
	/**
	 * One countdown shared by both kinds of code request; started only after a response with
	 * status "1".
	 */
	private TimeCount time;
	EditText musername, mpassword,mverificationcode, mpasswordagain;
	private View forgetpwdlineView;
	private Intent VoicecodeIntent = null;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		forgetAccountResetPwdActivity = this;
		setContentView(R.layout.activity_forgetaccount);
		findView();
	};
	
	@Override
	protected void onDestroy() {
		forgetAccountResetPwdActivity = null;
		// Stops pending ticks from touching the views of a destroyed activity.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void findView() {
		// title
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("忘记密码");
		leftBackBut = (MyButton) findView(R.id.left_title_img);
		leftBackBut.setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms; onTick divides by 1000 with truncation, so
		// 59400 ms left shows as 59.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		musername = (EditText) findViewById(R.id.registerusername_edit);
		mverificationcode = (EditText) findViewById(R.id.forgetpass_verificationcode_edit);
		mpassword = (EditText) findViewById(R.id.password1);
		mpasswordagain = (EditText) findViewById(R.id.password1again);
		mgetime = (Button) findViewById(R.id.getnumber1);
		// First click handler; onFinish later replaces it with one that adds its own checks and
		// can also start TimerService.
		mgetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetResetPWDGetnum();
			}
		});
		forgetaccountVoiceView = (TextView) findViewById(R.id.forgetaccount_Voice);
		connectView = (TextView) findViewById(R.id.connect);
		forgetpwdlineView = (View) findViewById(R.id.forgetpwd_line_view);
		// Any edit to the phone number hides the voice-code link, its companion text and the
		// divider that a finished countdown showed.
		musername.addTextChangedListener(textWatcher);
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			forgetaccountVoiceView.setVisibility(View.GONE);
			connectView.setVisibility(View.GONE);
			forgetpwdlineView.setVisibility(View.GONE);
		}

	};

	/**
	 * Countdown that keeps the code button disabled while it runs and restores it, with a new
	 * click handler, when it ends.
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Holds the TimerService intent built in startSendCode; replaced on each qualifying click.
		 */
		private Intent codeIntent = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The button becomes usable again and the voice-code option appears, so the user can
			// retry either way.
			mgetime.setText("重新验证");
			leftBackBut.setVisibility(View.VISIBLE);
			mgetime.setClickable(true);
			forgetaccountVoiceView.setVisibility(View.VISIBLE);
			connectView.setVisibility(View.VISIBLE);
			forgetpwdlineView.setVisibility(View.VISIBLE);
			mgetime.setBackgroundResource(R.drawable.clr_pressed);
			// A new listener is installed each time the countdown finishes, replacing whatever
			// handler the button had.
			mgetime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					forgetaccountVoiceView.setVisibility(View.GONE);
					connectView.setVisibility(View.GONE);
					forgetpwdlineView.setVisibility(View.GONE);
					// The link views are hidden first, so they stay hidden even when a check below
					// stops the click.
					String account = UIUtil.getEditTextSafe(musername).trim();
					if (StringUtils.isEmpty(account)) {
							CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_right,
							"手机号码不能为空！");
						return;
					}
					// 账号不能包含空格
					if (StringUtils.checkSpace(account)) {
						CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_right,
								"账号不能包含空格！");
						return;
					}
					// Accepts 2 to 20 characters, but forgetResetPWDGetnum then requires exactly
					// 11; an 8-character account passes here and is refused there with its own
					// toast.
					if (account.length() < 2 || account.length() > 20) {
						CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_right,
								"不存在的用户名或手机号码！");
						return;
					}
					forgetResetPWDGetnum();
					// TimerService starts for 11 characters, the length VerificationNumber
					// accepts, and it starts at once without waiting for the request's result.
					if (account.length() == 11) {
						startSendCode();
					}
					
				}
				
				private void startSendCode() {
					codeIntent = new Intent(ForgetAccountResetPwdActivity.this, TimerService.class);
					startService(codeIntent);
				}
			});
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick reapplies the normal background and unclickable state, so the button
			// stays locked for the whole countdown.
			mgetime.setBackgroundResource(R.drawable.clr_normal);
			mgetime.setClickable(false);
			mgetime.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; other ids fall through with no effect.
		switch (v.getId()) {
		case R.id.left_title_img:
			this.finish();
			break;
		}
	}

	/**
	 * Reads the trimmed phone number and, when VerificationNumber accepts it (that method shows
	 * its own toast on rejection), stores it in Account before getVerification reads it.
	 */
	public void forgetResetPWDGetnum( ) {
		String phonenum = UIUtil.getEditTextSafe(musername).trim();
		if (VerificationNumber()) {
			Account = phonenum;
			getVerification();
		}
	}

	/**
	 * 语音验证码
	 */
	public void Speechverification(View view) {
		// PHONENUM is set before getVoiceVerification because that method formats its URL from it;
		// the links are hidden and TimerService started right after the request is sent, before
		// any response arrives.
		String phonenum = UIUtil.getEditTextSafe(musername).trim();
		
		if (VerificationNumber()) {
			PHONENUM = phonenum;
			getVoiceVerification();
			forgetpwdlineView.setVisibility(View.GONE);
			connectView.setVisibility(View.GONE);
			forgetaccountVoiceView.setVisibility(View.GONE);
			startVoiceSendCode();
		}
	}

	private void getVoiceVerification() {
		// With no network a warning toast is shown and no request or countdown starts.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		} else {
			String url = "http://203.0.113.10:80/mobile/api/v1/verification/%s/reset-voice-code/get";
			// The phone number fills the single %s placeholder in the path.
			url = String.format(url, PHONENUM);
			MyLog.i(TAG, "url ----->voice " + url);
			XutilsHttpClient.getInstance(ForgetAccountResetPwdActivity.forgetAccountResetPwdActivity).send(
					HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// The response may arrive after the activity is gone; then nothing on
							// screen is touched.
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								// Status can come back as a JSON string or a number; a number is
								// read as a Double, so 1.0 becomes "1" after intValue and compares
								// equal below.
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf(((Double) resultMap.get("status")).intValue());
								}
								MyLog.i(TAG, "error------>yuyin " + error);
								// On success the title back button is hidden and the 60-second
								// countdown begins, so the code button stays locked until
								// onFinish.
								if (error.equals("1")) {
									leftBackBut.setVisibility(View.GONE);
									time.start();
									CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_right, "将有电话打进，请注意接听验证码");
								} else {
									String errorInfo = (String) resultMap.get("message");
									// With no server message a generic toast is shown and the
									// voice-code views are shown again for a retry; with a message
									// only that message is shown.
									if(TextUtils.isEmpty(errorInfo)){
										CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, "获取语音验证码失败");
										forgetpwdlineView.setVisibility(View.VISIBLE);
										connectView.setVisibility(View.VISIBLE);
										forgetaccountVoiceView.setVisibility(View.VISIBLE);
									}else {
										CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (forgetAccountResetPwdActivity == null) {
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Failures here are only logged; no toast is shown and the voice-code
							// views stay hidden.
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (forgetAccountResetPwdActivity == null) {
							}
						}
					});
		}
	}
 
	private void startVoiceSendCode() {
		VoicecodeIntent = new Intent(this, TimerService.class);
		startService(VoicecodeIntent);
	}

	private void getVerification() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		} else {
			// The JSON body has no properties, so it serializes as "{}"; the account travels only
			// in the URL path.
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Account fills the %s in the path, so it must already hold the validated phone
			// number.
			String url = "http://203.0.113.10:80/mobile/api/v1/member/%s/reset-password-code/get/new";
			url = String.format(url, Account);
			MyLog.v(TAG, "url = " + url);

			XutilsHttpClient.getInstance(ForgetAccountResetPwdActivity.forgetAccountResetPwdActivity).send(
					HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf(((Double) resultMap.get("status")).intValue());
								}
								MyLog.i(TAG, "error ----->"+error+"  message---->"+(String) resultMap.get("message"));
								// The same status rule as the voice request: "1" hides the back
								// button and starts the countdown.
								if (error.equals("1")) {
									leftBackBut.setVisibility(View.GONE);
									time.start();
								} else {
									// On any other status the server's message is shown with the
									// toast_right icon.
									String errorInfo = (String) resultMap.get("message");
									CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_right, errorInfo);

								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
							// A transport failure shows a fixed failure toast, unless the activity
							// has already been destroyed.
							CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, "获取验证码失败");
						}
					});
		}
	}

	/**
	 * 判断手机号码是否输入正确
	 */
	public boolean VerificationNumber() {
		// Only the length is checked after trimming: exactly 11 characters, with no test that they
		// are digits.
		String phone = UIUtil.getEditTextSafe(musername).trim();
		if (StringUtils.isEmpty(phone)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, getString(R.string.noPhoneNum));
			return false;
		}
		if (phone.length() != 11) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, getString(R.string.inputphonenum));
			return false;
		}
		return true;
	}

	public void finishreset(View v) {
		checkData();
	}
	
	/**
	 * Checks run in a fixed order (phone, code, password, confirmation) and stop at the first
	 * failure with a toast; upDatePWD is reached only when all pass.
	 */
	private void checkData(){
		/**
		 * 判断账号是否符合且正确
		 */
		String phonenum = UIUtil.getEditTextSafe(musername).trim();
		
		if (StringUtils.isEmpty(phonenum)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning,
			"手机号码不能为空！");
			return;
		}
		/**
		 * 判断输入的数字是否为11位
		 */
		if (phonenum.length() != 11) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, getString(R.string.inputphonenum));
			return;
		}

		// 账号不能包含空格
		if (StringUtils.checkSpace(phonenum)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning,
					"账号不能包含空格！");
			return;
		}
		if (phonenum.length() < 2 || phonenum.length() > 20) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning,
					"不存在的用户名或手机号码！");
			return;
		}
		/**
		 * 验证码不能为空，长度应低于20位
		 */
		String Reset_code = UIUtil.getEditTextSafe(mverificationcode).trim();
		if (TextUtils.isEmpty(Reset_code)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, "验证码不能为空！");
			return;
		}
		// A reset code of 20 or more characters is refused, so at most 19 are accepted.
		if (Reset_code.length() >= 20) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "验证码长度应该低于20位");
			return;
		}
		/**
		 * 密码不能为空，不能少于6位，不能包含特殊字符
		 */
		String password = UIUtil.getEditTextSafe(mpassword).trim();
		
		if (StringUtils.isEmpty(password)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "密码不能为空！");
			return;
		}
		// Passwords shorter than 6 characters stop here, before the ExtUtil.pwdCheck test runs.
		if (password.length() < 6) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "请输入6-20位密码！");
			return;
		}
		if(!ExtUtil.pwdCheck(password)){
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "密码不能输入特殊字符！");
			return;
		}
		/**
		 * 再次输入的密码 密码不能为空，不能大于20位，且与密码一致
		 */
		String passwordagain = UIUtil.getEditTextSafe(mpasswordagain).trim();
		if (StringUtils.isEmpty(passwordagain)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "密码不能为空！");
			return;
		}
		// On a mismatch both password fields are cleared, so the user must retype both.
		if (!TextUtils.equals(password, passwordagain)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "两次密码输入不一致，请重新输入！");
			mpasswordagain.setText("");
			mpassword.setText("");
			return;
		}
		if(password.length()<6||passwordagain.length()<6){
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, "密码长度必须6位以上");
			mpasswordagain.setText("");
			mpassword.setText("");
			return;
		}
		// With the checks above, an accepted password is 6 to 20 characters after trimming.
		if(password.length()>20){
			CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_right, "密码应该在6到20位之间！");
			return;
		}
		upDatePWD();
	}

	/**
	 * The request runs asynchronously, so this returns false on both paths; the real outcome is
	 * handled in the callback.
	 */
	private boolean upDatePWD() {
		MyLog.v(TAG, "getCheckingHomework()");
		String phonenum = UIUtil.getEditTextSafe(musername).trim();
		// Stored in the static PHONENUM because the URL below is formatted from it.
		PHONENUM = phonenum;
		
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return false;
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			// The fields are read again instead of reusing checkData's values; both trim the same
			// way, so the values match the ones validated.
			jsonObject.addProperty("resetCode",
					UIUtil.getEditTextSafe(mverificationcode).trim());
			jsonObject.addProperty("password",
					UIUtil.getEditTextSafe(mpassword).trim());
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
				MyLog.v(TAG, "setBodyEntity");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/member/%s/password/update";
			// The phone number fills the %s in the update path.
			url = String.format(url, PHONENUM);
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG + "dev------>queren", responseInfo.result);
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error;
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = String.valueOf(((Double) resultMap.get("status")).intValue());
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// After a successful reset, the token is cleared and both
									// login flags are set to false, then personal data is wiped
									// and the screen closes, so the old session is no longer
									// treated as logged in.
									CommonSettingProvider.MainSet.setToken(ForgetAccountResetPwdActivity.this, "");
									CommonSettingProvider.MainSet.setIsLogin(ForgetAccountResetPwdActivity.this, false);
									CommonSettingProvider.MainSet.setChangePwdIsLogin(ForgetAccountResetPwdActivity.this, false);
									CommonSettingProvider.MainSet.setToken(ForgetAccountResetPwdActivity.this, "");
									clearPersonalData();
									CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_right, "密码重置成功！");
									ForgetAccountResetPwdActivity.this.finish();
								} else {
									String errorInfo = (String) resultMap
											.get("message");
									// Any other status shows the server's message as a warning.
									CustomToast.show(ForgetAccountResetPwdActivity.this,R.drawable.toast_worning, errorInfo);
								}
							}
						}
						@Override
						public void onStart() {
							MyLog.i(TAG + "---->onStart()", "onStart()");
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.i(TAG + "onFailure()---->", "onFailure() : msg = " + msg);
							if (forgetAccountResetPwdActivity == null) {
								return;
							}
							// A transport failure shows a fixed reset-failed toast if the activity
							// still exists.
							CustomToast.show(ForgetAccountResetPwdActivity.this, R.drawable.toast_worning, "密码重置失败");
						}
					});
		}
		return false;
	}
	
	/**
	 * Writes an empty string to each stored personal field, the token and the member id, and
	 * resets the shared unread-message count to 0.
	 */
	public void clearPersonalData() {
		CommonSettingProvider.PersonalInfo
				.setAccountName(this, "");
		CommonSettingProvider.PersonalInfo.setEmail(this, "");
		CommonSettingProvider.PersonalInfo.setHeadRef(
				this, "");
		CommonSettingProvider.PersonalInfo.setPhoneNum(
				this, "");
		CommonSettingProvider.PersonalInfo.setRealName(
				this, "");
		CommonSettingProvider.PersonalInfo.setInviteCode(
				this, "");
		CommonSettingProvider.PersonalInfo.setShareLevel(
				this, "");
		CommonSettingProvider.PersonalInfo
				.setCreditBalance(this, "");
		CommonSettingProvider.MainSet.setToken(
				this, "");
		CommonSettingProvider.MainSet.setMemberId(
				this, "");
		ExchangeVariates.g_unread_msg_count = 0;
	}
}
