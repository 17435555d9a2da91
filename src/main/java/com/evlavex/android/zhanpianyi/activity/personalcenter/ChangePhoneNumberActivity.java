/*
 * Lets a logged-in user replace their phone number in three steps: validate the typed number, ask
 * the server for an SMS or voice verification code, then submit the number and the 6-digit code.
 * Each request is sent asynchronously with the stored token header and gets back a map whose
 * "status" is turned into a string: "1" means success, "-1" clears personal data and closes the
 * profile screens, and anything else toasts the server message. The static PHONENUM must be set
 * before a code request, because it becomes part of the URL path. The static self-reference lives
 * from onCreate to onDestroy, and each callback checks it so it does nothing once the screen is
 * gone. A successful code request starts a 60-second TimeCount, which locks the code button and
 * hides the back button until it finishes.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.MyButton;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ChangePhoneNumberActivity extends BaseBackActivity
{
	private static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate and set to null in onDestroy; the HTTP callbacks test it for null to
	 * skip UI work after the activity is destroyed, and the dialog handlers pass it to
	 * ClearPersonalData and finish().
	 */
	public static ChangePhoneNumberActivity changePhoneNumberActivity;
	/**
	 * Shared by every request method: it is set from the input field just before a code request
	 * and formatted into the URL, and checkData overwrites it so the PUT sends whatever the field
	 * holds at submit time.
	 */
	private static String PHONENUM;
	private Context context;
	
	private String regCode;
	/**
	 * The verification code as typed, trimmed; checkData fills it and doRegister sends it as
	 * "resetCode".
	 */
	private String regCode1;
	
	private TimeCount time;
	private Button mgetime;
	private EditText mphonenumber;
	private EditText mregcode;
	private TextView titleText;
	private MyButton leftBackBut;
	
	private CustomDialog customDialog;
	
	private View lineView;
	private TextView connectView;
	private TextView speechVerificationView;
	/**
	 * Holds the TimerService intent started by the voice-code path; it is only written, never
	 * stopped here.
	 */
	private Intent VoicecodeIntent =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context=this;
		changePhoneNumberActivity=this;
		setContentView(R.layout.activity_changephone_number);
		findView();
	}
	
	private void findView()
	{
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("更换手机号码");
		leftBackBut = (MyButton) findView(R.id.left_title_img);
		leftBackBut.setOnClickListener(this);
		
		// 60000 ms total with 1000 ms ticks; it is built here but only started when a code request
		// returns status "1".
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		mgetime = (Button)findViewById(R.id.getnumber);
		mphonenumber = (EditText)findViewById(R.id.phonenumber);
		mregcode = (EditText)findViewById(R.id.verificationcode);
		
		connectView = (TextView) findViewById(R.id.connect);

		lineView=  findViewById(R.id.register_line_view);
		speechVerificationView = (TextView) findViewById(R.id.speech_verification);
	}
	
	
	public void getnumber(View view) {
		//先验证手机号码
		String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();
		// Hides the voice-code fallback row while a request is in flight; TimeCount.onFinish or a
		// voice failure shows it again.
		lineView.setVisibility(View.GONE);
		connectView.setVisibility(View.GONE);
		speechVerificationView.setVisibility(View.GONE);		
		// VerificationNumber rereads the field itself, so the check and the stored value both come
		// from the same trimmed text.
		if (this.VerificationNumber())
		{
			PHONENUM= phoneNum;
			getVerification();
		}
	}
	
	public void nextStep(View view)
	{
		checkData();
	}
	
	public boolean checkData()
	{
		PHONENUM = UIUtil.getEditTextSafe(mphonenumber).trim();
		regCode1 = UIUtil.getEditTextSafe(mregcode).trim();
	
		// When regCode is non-empty, only its length (at least 6) is checked and every phone/code
		// check below is skipped; otherwise the phone must be non-empty and numeric, and the code
		// exactly 6 characters.
		if (!StringUtils.isEmpty(regCode))
		{
			if (regCode.length() < 6)
			{				
				CustomToast.show(this, R.drawable.toast_right, "邀请码长度应不小于6位");
				return false;
			}
		}
		else
		{
			if (StringUtils.isEmpty(PHONENUM))
			{
				CustomToast.show(this, R.drawable.toast_right, getString(R.string.noPhoneNum));
				return false;
			}
			if (!StringUtils.isNumeric(PHONENUM))
			{
				CustomToast.show(this, R.drawable.toast_right,"手机号码应该是数字");
				return false;
			}
			if (StringUtils.isEmpty(regCode1))
			{
				CustomToast.show(this, R.drawable.toast_right, getString(R.string.noVerifyCode));
				return false;
			}
			// Exactly six characters are required, so "12345" and "1234567" are both rejected
			// before any network call.
			if (regCode1.length() != 6)
			{
				CustomToast.show(this, R.drawable.toast_right, "请输入6位验证码");
				return false;
			}

		}

		// The result comes from doRegister, which returns false on every path, so callers cannot
		// learn the server outcome from this value.
		return doRegister();
	}
	
	//向服务器提交新手机号码和验证码
		public boolean doRegister()
		{
			MyLog.v(TAG, "getCheckingHomework()");
			
			// Offline: only a toast is shown and no request is sent.
			if(!XutilsHttpClient.isNetWorkAvaiable(ChangePhoneNumberActivity.this)){
				CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			}else{
				RequestParams params = new RequestParams();
				params.addHeader("Content-Type", "application/json");
				// The token comes from the shared settings, so the server ties the change to the
				// logged-in account.
				params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
				
				
				JsonObject jsonObject = new JsonObject();
				// Produces a body such as {"cellphone":"13800000000","resetCode":"123456"}.
				jsonObject.addProperty("cellphone", PHONENUM);
				jsonObject.addProperty("resetCode", regCode1);
				try
				{
					StringEntity  stringEntity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
					params.setBodyEntity(stringEntity);
					MyLog.v(TAG, "setBodyEntity = "+jsonObject.toString());
				}
				catch (UnsupportedEncodingException e)
				{
					// If UTF-8 encoding fails, the exception is only printed and the PUT is still
					// sent without a body entity.
					e.printStackTrace();
				}
				
				String url = "http://203.0.113.1:80/mobile/api/v1/profile/cell-phone";
				MyLog.v(TAG, "url = "+url);
				// Asynchronous PUT; the result is handled only in the callbacks below, after this
				// method has already returned.
				XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.PUT, url, params,  new RequestCallBack<String>(){
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						MyLog.v(TAG, responseInfo.result);
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap!=null){
							String error;
							// Normalises status: a string is kept as-is, a number becomes its int
							// text (1.0 becomes "1"), and a missing or other-typed value becomes
							// "", which falls through to the message toast.
							if(resultMap.get("status") instanceof String){
								error = (String) resultMap.get("status");
							}else{
								error = resultMap.get("status") instanceof Number ? String.valueOf(((Number)resultMap.get("status")).intValue()) : "";
							}
							MyLog.v(TAG, "error = "+error);
							// On success the server message is shown; only after the user confirms
							// is personal data cleared and the profile and personal-center screens
							// closed, so the user must sign in again with the new number.
							if(error.equals("1")){	
								String message =  (String) resultMap.get("message");
								final AlertDialogUI builder = new AlertDialogUI(ChangePhoneNumberActivity.this);
								builder.setMessage(message);
								builder.setPositiveButton("确定", new View.OnClickListener(){
									@Override
									public void onClick(View v)
									{
										builder.dismiss();
										ClearPersonalData.clearPersonalData(changePhoneNumberActivity);				
										
										jumpBack1Second(); 
										if(PersonInfoActivity.personInfoActivity!=null){
											PersonInfoActivity.personInfoActivity.finish();
										}
										if(PersonalCenterActivity.personalCenterActivity!=null){
											PersonalCenterActivity.personalCenterActivity.finish();
										}
									}

								});
							}
		     			    else if(error.equals("-1")){
		     			    	final AlertDialogUI builder = new AlertDialogUI(changePhoneNumberActivity);
								builder.setMessage(getResources().getString(R.string.cleanPerson));
								builder.setPositiveButton("确定", new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										builder.dismiss();
										ClearPersonalData.clearPersonalData(changePhoneNumberActivity);
										changePhoneNumberActivity.finish();
										if(PersonInfoActivity.personInfoActivity!=null){
											PersonInfoActivity.personInfoActivity.finish();
										}
										if(PersonalCenterActivity.personalCenterActivity!=null){
											PersonalCenterActivity.personalCenterActivity.finish();
										}
									}
								});
							}	
							else{
								// Any other status toasts the server's "message"; a null message
								// yields an empty toast.
								String errorInfo =  (String) resultMap.get("message");
								CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_worning, errorInfo);								
							}
						}
					}
					
					// Only logs; the null check has nothing after it, so it changes no behaviour.
					@Override
					public void onStart()
					{
						MyLog.v(TAG, "onStart()");
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
					}
					
					// Network failures are only logged, with no toast, so the user sees no
					// feedback.
					@Override
					public void onFailure(HttpException error, String msg)
					{
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
					}
				});		
			}			
	     	// Always false; see the callbacks for the real outcome.
	     	return false;
	     }
		/**
		 * Voice-code path: unlike the SMS path, the countdown service is started right away,
		 * whatever the server later replies.
		 */
		public void callphone(View view)
		{
			String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();
			if (this.VerificationNumber())
			{
				PHONENUM= phoneNum;
				getVoiceVerification();				
				lineView.setVisibility(View.GONE);
				connectView.setVisibility(View.GONE);
				speechVerificationView.setVisibility(View.GONE);
				//启动语音发送验证码
				startVoiceSendCode();
			}
			
		}
		private void startVoiceSendCode(){
			VoicecodeIntent=new Intent(this,TimerService.class);
			startService(VoicecodeIntent);
		}
	
	/**
	 * Requests an SMS code for PHONENUM; the caller must set PHONENUM first.
	 */
	public void getVerification()
	{
		if(!XutilsHttpClient.isNetWorkAvaiable(ChangePhoneNumberActivity.this)){
			CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			
			JsonObject jsonObject = new JsonObject();
			try
			{
				// The body is an empty JSON object, "{}", sent with the GET.
				StringEntity  stringEntity = new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8);
				params.setBodyEntity(stringEntity);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			String urlHead = "http://203.0.113.1:80/mobile/api/v1/profile/%s/reset-phone-code/get";
			// For example, PHONENUM "13800000000" gives
			// ".../profile/13800000000/reset-phone-code/get".
			String url = String.format(urlHead,PHONENUM);
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					MyLog.v(TAG, responseInfo.result);
					if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
						return;
					}
					Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
					if(resultMap!=null){
						String error;
						if(resultMap.get("status") instanceof String){
							error = (String) resultMap.get("status");
						}else{
							error = resultMap.get("status") instanceof Number ? String.valueOf(((Number)resultMap.get("status")).intValue()) : "";
						}
						MyLog.v(TAG, "error = "+error);
						// Success hides the back button until TimeCount.onFinish restores it,
						// starts the 60-second lock, and saves the number under the "phone"
						// setting.
						if(error.equals("1")){
							leftBackBut.setVisibility(View.GONE);
							time.start();									
							CommonSettingProvider.MainSet.setValue(ChangePhoneNumberActivity.this, "phone", PHONENUM);
						}
	     			    else if(error.equals("-1")){
	     			    	final AlertDialogUI builder = new AlertDialogUI(changePhoneNumberActivity);
							builder.setMessage(getResources().getString(R.string.cleanPerson));
							builder.setPositiveButton("确定", new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									builder.dismiss();
									ClearPersonalData.clearPersonalData(changePhoneNumberActivity);
									changePhoneNumberActivity.finish();
									if(PersonInfoActivity.personInfoActivity!=null){
										PersonInfoActivity.personInfoActivity.finish();
									}
									if(PersonalCenterActivity.personalCenterActivity!=null){
										PersonalCenterActivity.personalCenterActivity.finish();
									}
								}
							});
	     			    	
						}	
						else{
							
							String errorInfo =  (String) resultMap.get("message");
							CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_worning, errorInfo);
							
						}
					}
				}
				
				@Override
				public void onStart()
				{
					MyLog.v(TAG, "onStart()");
					if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
						return;
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg)
				{
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
						return;
					}
				}
			});		
		}
		
     }
	
	//获取语音验证码
		public void getVoiceVerification()
		{
			if(!XutilsHttpClient.isNetWorkAvaiable(ChangePhoneNumberActivity.this)){
				CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
				
			}else{
				RequestParams params = new RequestParams();
				params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
				
				String urlHead = "http://203.0.113.1:80/mobile/api/v1/profile/%s/reset-phone-voice-code/get";
				String url = String.format(urlHead, PHONENUM);
				MyLog.v(TAG, "url = "+url);
				XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>(){
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						MyLog.v(TAG, responseInfo.result);
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap!=null){
							String error;
							if(resultMap.get("status") instanceof String){
								error = (String) resultMap.get("status");
							}else{
								error = resultMap.get("status") instanceof Number ? String.valueOf(((Number)resultMap.get("status")).intValue()) : "";
							}
							MyLog.v(TAG, "error = "+error);
							// Same lock as the SMS path, but the number is not saved and the toast
							// tells the user to expect a call.
							if(error.equals("1")){
								leftBackBut.setVisibility(View.GONE);
								time.start();									
								CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_right, "将有电话打进，请注意接听验证码");
							}
							else{
								String errorInfo =  (String) resultMap.get("message");
								// With no server message, a generic failure toast is shown and the
								// fallback row is shown again so the user can try another way.
								if (TextUtils.isEmpty(errorInfo))
								{

									CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_right, "获取语音验证码失败");
									lineView.setVisibility(View.VISIBLE);
									connectView.setVisibility(View.VISIBLE);
									speechVerificationView.setVisibility(View.VISIBLE);
								}
								else
								{
									CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_right, errorInfo);
								}
								
							}
						}
					}
					
					@Override
					public void onStart()
					{
						MyLog.v(TAG, "onStart()");
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg)
					{
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if(ChangePhoneNumberActivity.changePhoneNumberActivity==null){
							return;
						}
					}
				});		
			}
			
		
		}
		
		/**
		 * Only checks emptiness and a minimum length of 11; "1380000000" (10 chars) fails, but
		 * longer or non-digit strings pass.
		 */
		public boolean VerificationNumber()
		{
			String phoneNum = UIUtil.getEditTextSafe(mphonenumber).trim();
			if (StringUtils.isEmpty(phoneNum))
			{
				CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_right, "手机号码不能为空！");
			}
			else if (phoneNum.length() < 11)
			{
				CustomToast.show(ChangePhoneNumberActivity.this, R.drawable.toast_right, "请输入正确的手机号码！");
			}
			else
			{
				return true;
			}
			return false;
		}
	
	
	@Override
	public void onClick(View v)
	{
		// Only the title back button is handled here; other clicks routed to this listener are
		// ignored.
		switch (v.getId())
		{
			case R.id.left_title_img: // 左上角返回按键
				finish();
				break;
		}
	}
	
	/** 定义一个倒计时的内部类 ,60000:倒计时总时间 1000:间隔时间 */

	class TimeCount extends CountDownTimer {
		
		/**
		 * Holds the last TimerService intent started by the resend listener; it is overwritten on
		 * each resend.
		 */
		private Intent codeIntent=null;
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button is re-enabled, the back button and fallback row
			// return, and the button's click listener is replaced with a resend handler.
			mgetime.setText("重新验证");
			mgetime.setClickable(true);	
			leftBackBut.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			connectView.setVisibility(View.VISIBLE);
			speechVerificationView.setVisibility(View.VISIBLE);
			mgetime.setBackgroundResource(R.drawable.clr_pressed);
			mgetime.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					lineView.setVisibility(View.GONE);
					connectView.setVisibility(View.GONE);
					speechVerificationView.setVisibility(View.GONE);
					// The resend handler validates the number, refreshes PHONENUM, requests a new
					// SMS code and starts TimerService at once; the countdown restarts only if the
					// server returns "1".
					if (VerificationNumber()) {
						PHONENUM=UIUtil.getEditTextSafe(mphonenumber).trim();
						getVerification();				
						startSendCode();
					}
				}
			});
		}
		
		private void startSendCode() { // 启动TimerService
			codeIntent = new Intent( ChangePhoneNumberActivity.this, TimerService.class );
			startService(codeIntent);		
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button disabled and styled as normal, in case it was re-enabled.
			mgetime.setBackgroundResource(R.drawable.clr_normal);
			mgetime.setClickable(false);
			// Integer division of the milliseconds left, e.g. 42300 ms shows "42秒".
			mgetime.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Clearing the static reference first makes any late HTTP callback return early, and
		// cancelling the timer stops ticks and onFinish from touching views after destruction.
		changePhoneNumberActivity = null;		
		if(time != null){
			time.cancel();
		}
		super.onDestroy();
	}
}
