/*
 * Lets the user enter a new email address, checks it locally and sends it to the server in a PUT
 * request. findView fills the edit box from the "email_rel" intent extra and reads the stored
 * email into mCurEmail. A tap on save trims the input into mTmpEmail and runs checkEmail, and
 * changeEmail is called only when that passes. The response callback reads a status field: on "1"
 * it stores mTmpEmail as the local email. On "-1" it builds a dialog whose button clears personal
 * data and finishes this and two other profile screens, and on any other status it shows the
 * server's error text.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MailUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.ClearEditText;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AccountInfoChangeEmailActivity extends BaseBackActivity {
	
	/**
	 * Static reference set in onCreate so the confirm-button handler inside the response callback
	 * can finish this screen; it points to the most recently created instance.
	 */
	public static AccountInfoChangeEmailActivity accountInfoChangeEmailActivity;
	private TextView titleText;
	private TextView tipTv;
	Context mContext;
	private String email_rel;
	private ClearEditText mEmailEdit;
	private TextView mSaveBtn;
	/**
	 * mCurEmail is the locally stored email, used to reject binding the same address again;
	 * mTmpEmail is the trimmed input, which is both sent and stored on success.
	 */
	private String mCurEmail,mTmpEmail;
	private String errorInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountInfoChangeEmailActivity = this;
		mContext = this;
		setContentView(R.layout.activity_account_info_chang_email);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("修改邮箱");
		findView(R.id.left_title_img).setOnClickListener(this);
		mEmailEdit = (ClearEditText) findViewById(R.id.account_info_email_edit);
		// getExtras() is dereferenced directly, so the caller must start this screen with extras;
		// "email_rel" is only used as the initial text.
		email_rel = getIntent().getExtras().getString("email_rel");
		mEmailEdit.setText(email_rel);
		mSaveBtn = (TextView) findViewById(R.id.account_info_email_btn_save);
		mSaveBtn.setOnClickListener(this);
		mCurEmail = CommonSettingProvider.PersonalInfo.getEmail(mContext);
	}

	public Boolean checkEmail(String mTmpEmail) {
		Boolean isOK = false;
		if (StringUtils.isEmpty(mTmpEmail)) {
			CustomToast.show(this, R.drawable.toast_error,"邮箱地址不能为空");
		} else if (mTmpEmail.length() < 6 || mTmpEmail.length() > 30) {
			CustomToast.show(this, R.drawable.toast_error,"请输入正确的邮箱格式");
		} else if (mTmpEmail.equalsIgnoreCase(mCurEmail)) {
			CustomToast.show(this, R.drawable.toast_error,"您已绑定此邮箱,无需再次绑定");
		} else if (!MailUtil.isEmail(mTmpEmail)) {
			CustomToast.show(this, R.drawable.toast_error,"请输入正确的邮箱格式");
		}else {
			isOK = true;
		}
		return isOK;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.account_info_email_btn_save:
			// Trimming happens before validation, so surrounding spaces neither count toward the
			// length nor get sent.
			mTmpEmail = UIUtil.getEditTextSafe(mEmailEdit).trim();
			if (checkEmail(mTmpEmail)) {
				LogUtils.i("验证通过");
				changeEmail();
			}
			break;
		}
	}
	
	/** 
	 * 提交新的邮箱地址
	 */
	private void changeEmail(){
		MyLog.v(TAG, "getCheckingHomework()");
		// With no network the request is not built and only a warning toast appears.
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			// The token header comes from stored main settings and goes with the JSON content type
			// on every request.
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("email", mTmpEmail);
			try {
				// If the UTF-8 encoding fails, the exception is only printed and the request is
				// still sent without the body set here.
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/profile/email";
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if(mContext != null){
						@SuppressWarnings("unchecked")
						Map<String,Object> resultMap =(Map<String,Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap != null){
							String status;
							// Status may be a string or a number; the non-string case is cast to
							// Double and truncated, so 1.0 becomes the int 1 and then the string
							// "1".
							if(resultMap.get("status") instanceof String){
								status = (String) resultMap.get("status");
							}else{
								status = String.valueOf ((int)((Double)resultMap.get("status")).doubleValue());
							}
							
							MyLog.v(TAG, "status = "+status);
							if(status.equals("1")){
								CustomToast.show(AccountInfoChangeEmailActivity.this , R.drawable.toast_right, "邮箱绑定成功");
								// The local email changes only after the server reports success,
								// so a failed request leaves the stored value untouched.
								CommonSettingProvider.PersonalInfo.setEmail(mContext, mTmpEmail);
								jumpBack1Second();
							}else if(status.equals("-1")){
								final AlertDialogUI builder = new AlertDialogUI(AccountInfoChangeEmailActivity.this);
				                builder.setMessage(getResources().getString(R.string.cleanPerson));
				                builder.setPositiveButton(
				                        "确定",
				                        new View.OnClickListener() {
				                            public void onClick(View v) {
				                                builder.dismiss();
				                                // Clears locally stored personal data, then finishes
				                                // this screen and also PersonInfoActivity and
				                                // PersonalCenterActivity when their static
				                                // references are non-null.
				                                ClearPersonalData.clearPersonalData(AccountInfoChangeEmailActivity.this);
				                                accountInfoChangeEmailActivity.finish();
				                                if(PersonInfoActivity.personInfoActivity!=null){
				                                	PersonInfoActivity.personInfoActivity.finish();
				                                }
				                                if(PersonalCenterActivity.personalCenterActivity!=null){
				                                	PersonalCenterActivity.personalCenterActivity.finish();
				                                }
				                            }
				                        });
							}else{
								// "error" may be a nested map, and then its "message" entry is
								// used; a plain value is shown through toString, and a missing one
								// falls back to a fixed failure text.
								Object error = resultMap.get("error");
								if(error instanceof Map){
									error = ((Map<?, ?>) error).get("message");
								}
								errorInfo = error != null ? error.toString() : "邮箱修改失败";
								CustomToast.show(AccountInfoChangeEmailActivity.this, R.drawable.toast_worning, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(mContext == null){
						
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					// Every transport failure shows the same check-network toast; msg is only
					// logged.
					CustomToast.show(AccountInfoChangeEmailActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
					if(mContext == null){
						
					}
				}
			});
		}
	}

}
