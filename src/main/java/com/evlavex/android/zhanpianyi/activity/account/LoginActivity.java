package com.evlavex.android.zhanpianyi.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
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
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.LoadingDialog;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * 登录类
 * 
 */
public class LoginActivity extends BaseBackActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private TextView titleText;

	private TextView regAccount;
	private TextView fasterLogin;
	private EditText loginName;
	private EditText loginPassword;
	private TextView rightText;
	public static LoginActivity loginActivity;
	private LoadingDialog dialog;
	private int countError = 0;// 密码输入错误次数
	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		setContentView(R.layout.activity_login);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("登录");
		findView(R.id.left_title_img).setOnClickListener(this);
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("找回密码");
		rightText.setOnClickListener(this);
		loginName = (EditText) findView(R.id.login_name);
		loginPassword = (EditText) findView(R.id.login_password);
		regAccount = (TextView) findView(R.id.regAccount);
		regAccount.setOnClickListener(this);
		fasterLogin = (TextView) findView(R.id.fasterLogin);
		fasterLogin.setOnClickListener(this);

		dialog = new LoadingDialog(this, R.style.AppTheme_Dialog);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		loginActivity = null;
		super.onDestroy();
	}

	/**
	 * 登陆
	 * 
	 * @param view
	 */
	public void onLogin(View view) {
		String name = UIUtil.getEditTextSafe(loginName).trim();
		String pwd = UIUtil.getEditTextSafe(loginPassword).trim();

		if (StringUtils.isEmpty(name))
			CustomToast.show(this, R.drawable.toast_worning,
					getString(R.string.noUsername));
		else if (StringUtils.isEmpty(pwd))
			CustomToast.show(this, R.drawable.toast_worning,
					getString(R.string.noPwd));
		else if (StringUtils.checkSpace(name))
			CustomToast.show(this, R.drawable.toast_worning,
					getString(R.string.noEnter));
		else if (name.length() < 3 || name.length() > 12) {
			CustomToast.show(this, R.drawable.toast_worning,
					"用户名长度应为3~12位之间");
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			CustomToast.show(this, R.drawable.toast_worning, "密码长度应为6~20位之间");
		} else {
			userLogion(name, pwd);
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param username
	 * @param password
	 */
	private void userLogion(final String username, final String password) {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {

			if (null != dialog) {
				dialog.show();
			}

			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("username", username);
			jsonObject.addProperty("password", password);
			jsonObject.addProperty("deviceID", ExtUtil.deviceID(this));
			jsonObject.addProperty("deviceType", ExtUtil.deviceType());
			jsonObject.addProperty("deviceOS", ExtUtil.deviceOS(this));

			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.10:80/mobile/api/v1/login";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (loginActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = "";
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}

									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {// 登录成功，网络请求用户信息
										CommonSettingProvider.MainSet.setToken(
												LoginActivity.this,
												(String) resultMap.get("token"));
										CommonSettingProvider.MainSet
												.setUsername(
														LoginActivity.this,
														username);
										CommonSettingProvider.MainSet.setPWD(
												LoginActivity.this, password);
										CommonSettingProvider.MainSet
												.setMemberId(
														LoginActivity.this,
														(String) resultMap
																.get("memberId"));
										getUserInfo((String) resultMap
												.get("token"));
										JPush();
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(LoginActivity.this,
												R.drawable.toast_worning,
												errorInfo);
										checkErrorTimes();
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (loginActivity != null) {
								if (!loginActivity.isFinishing()) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (loginActivity != null) {
								dialog.dismiss();

							}
						}
					});
		}

	}

	/**
	 * 登录成功，网络请求用户信息
	 */
	private void getUserInfo(final String token) {
		MyLog.v(TAG,
				"getCheckingHomework()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {

			RequestParams params = new RequestParams();
			params.addHeader("token", token);// token
			String url = "http://203.0.113.10:80/mobile/api/v1/me";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (loginActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = "";
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}

									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {// 请求成功

										Map<String, Object> profile = (Map<String, Object>) resultMap
												.get("profile");
										CommonSettingProvider.PersonalInfo.setAccountName(
														LoginActivity.this,
														(String) profile
																.get("username"));
														
										CommonSettingProvider.PersonalInfo
												.setEmail(
														LoginActivity.this,
														(String) profile
																.get("email"));
										String emailVerified = String
												.valueOf((int) ((double) (Double) profile
														.get("emailVerified")));
										CommonSettingProvider.PersonalInfo.setEmailVerify(
														LoginActivity.this,
														!emailVerified.equalsIgnoreCase("0"));
										CommonSettingProvider.PersonalInfo.setRealName(
														LoginActivity.this,
														(String) profile
																.get("realName"));
		
										CommonSettingProvider.PersonalInfo.setHeadRef(
														LoginActivity.this,
														(String) profile
																.get("avatar"));
										CommonSettingProvider.PersonalInfo.setPhoneNum(
														LoginActivity.this,
														(String) profile
																.get("cellPhone"));
										CommonSettingProvider.PersonalInfo.setInviteCode(
														LoginActivity.this,
														(String) profile
																.get("inviteCode"));
										String shareLevel = String.valueOf((int) ((double) (Double) profile
												.get("shareLevel")));
										CommonSettingProvider.PersonalInfo.setShareLevel(
												LoginActivity.this, shareLevel);
										String gender = String.valueOf((int) ((double) (Double) profile
												.get("gender")));
										CommonSettingProvider.PersonalInfo
												.setGender(LoginActivity.this,
														gender);
										CommonSettingProvider.PersonalInfo
												.setCreditBalance(
														LoginActivity.this,
														"" + (Double) profile
																.get("creditBalance"));
										String province = String.valueOf((int) ((double) (Double) profile
                                                .get("province")));
	                                    CommonSettingProvider.MainSet.setValue(LoginActivity.this,
	                                            "province", province);
	                                    CommonSettingProvider.MainSet.setValue(
	                                            LoginActivity.this, "birthday",
	                                            (String) profile.get("birthday"));
	                                    String city = String.valueOf((int) ((double) (Double) profile
	                                            .get("city")));
	                                    CommonSettingProvider.MainSet.setValue(LoginActivity.this,
                                                "city", city);
	                                    String type = String.valueOf((int) ((double) (Double) profile
	                                            .get("type")));
	                                    CommonSettingProvider.MainSet.setValue(LoginActivity.this,
                                                "type", type);
	                                    
										CommonSettingProvider.MainSet.setUsername(LoginActivity.this, (String) profile
                                                .get("username"));
										doCheckUnreadMsg();
									} else if (error.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(
												loginActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(loginActivity);
														loginActivity.finish();
														if (PersonalCenterActivity.personalCenterActivity != null) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(LoginActivity.this,
												R.drawable.toast_worning,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (loginActivity != null) {
								if (!loginActivity.isFinishing()) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (loginActivity != null) {
								CustomToast.show(LoginActivity.this,
										R.drawable.toast_worning, "登录失败，请重试");
							}
						}
					});
		}

	}
	
	
	/**
	 * 查询未读消息数
	 */
	private void doCheckUnreadMsg() {
		MyLog.v(TAG,
				"getCheckingHomework()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {

			RequestParams params = new RequestParams();
			params.addHeader("token",CommonSettingProvider.MainSet.getToken(this));// token
			String url = "http://203.0.113.10:80/mobile/api/v1/messages/unread";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (loginActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = "";
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}

									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {// 请求成功
										int unReadMsgCount = (int) ((double) (Double) resultMap
														.get("unreadMessageCount"));
										ExchangeVariates.g_unread_msg_count = unReadMsgCount;
										//认证成功
										CommonSettingProvider.MainSet
												.setIsLogin(LoginActivity.this,true);
										CommonSettingProvider.MainSet
												.setChangePwdIsLogin(LoginActivity.this,true);
										// 登录圈聊
										loginCircle();
									} else if (error.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(
												loginActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(loginActivity);
														loginActivity.finish();
														if (PersonalCenterActivity.personalCenterActivity != null) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});
									} else {
										String errorInfo = (String) resultMap
												.get("message");
										CustomToast.show(LoginActivity.this,
												R.drawable.toast_worning,
												errorInfo);
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (loginActivity != null) {
								if (!loginActivity.isFinishing()) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (loginActivity != null) {
							}
						}
					});
		}

	}

	private void loginCircle() {
		MyLog.v(TAG, "loginCircle()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(loginActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			if (null != dialog) {
				dialog.show();
			}
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			params.addHeader("Accept", "*");
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/login";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (LoginActivity.this.dialog != null
									&& LoginActivity.this.dialog.isShowing()) {
								if (LoginActivity.this.getWindow() != null) {
									LoginActivity.this.dialog.dismiss();
								}
							}
							MyLog.v(TAG, "登录朋友圈" + responseInfo.result);

							if (loginActivity != null) {
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = "";
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap
												.get("status");
									} else {
										error = String
												.valueOf((int) ((double) (Double) resultMap
														.get("status")));
									}

									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {// 登录朋友圈成功，保存账户信息
										String token = resultMap.get("token")
												.toString();

										CircleCookie.getInstance()
												.saveUserAccount(
														new Long(
																CommonSettingProvider.MainSet
																		.getMemberId(loginActivity))
																.longValue(),
														CommonSettingProvider.MainSet
																.getUsername(loginActivity),
														CommonSettingProvider.MainSet
																.getPWD(loginActivity),
														token);
										CircleCookie
												.getInstance()
												.saveUserInfo(
														new Long(
																CommonSettingProvider.MainSet
																		.getMemberId(loginActivity)),
														CommonSettingProvider.PersonalInfo
																.getRealName(loginActivity),
														CommonSettingProvider.PersonalInfo
																.getHeadRef(loginActivity));

										CustomToast.show(
												LoginActivity.this,
												R.drawable.toast_right,
												"登录成功");
										CommonSettingProvider.CircleInfo.setIsLoginCircle(loginActivity, true);
										loginActivity.finish();
									} else if (error.equals("-1")) {
										final AlertDialogUI builder = new AlertDialogUI(
												loginActivity);
										builder.setMessage(getResources()
												.getString(R.string.cleanPerson));
										builder.setPositiveButton("确定",
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														builder.dismiss();
														ClearPersonalData
																.clearPersonalData(loginActivity);
														loginActivity.finish();
														if (PersonalCenterActivity.personalCenterActivity != null) {
															PersonalCenterActivity.personalCenterActivity
																	.finish();
														}
													}
												});
									} else {

										String errorInfo = (String) resultMap
												.get("resultMsg");
										CustomToast.show(loginActivity,
												R.drawable.toast_worning,
												errorInfo);
										CommonSettingProvider.CircleInfo.setIsLoginCircle(loginActivity, false);
										loginActivity.finish();
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (loginActivity != null) {
								if (!loginActivity.isFinishing()) {
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg + "-->"
									+ error.getExceptionCode());
							if (loginActivity != null) {
								if (LoginActivity.this.dialog != null
										&& LoginActivity.this.dialog
												.isShowing()) {
									if (LoginActivity.this.getWindow() != null) {
										LoginActivity.this.dialog.dismiss();
									}
								}
								CustomToast.show(LoginActivity.this,
										R.drawable.toast_right, "登录成功");
								CommonSettingProvider.CircleInfo.setIsLoginCircle(loginActivity, false);
								loginActivity.finish();
							}
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regAccount:
			// 注册
			loadNext(RegisteruserActivity.class);
			break;
		case R.id.fasterLogin:
			// 快速登录
			loadNext(FasterLoginActivity.class);
			break;
		case R.id.left_title_img:// 返回
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.pop_bottom_out);

			break;
		case R.id.right_title_text:// 找回密码
			loadNext(ForgetAccountResetPwdActivity.class);
			break;
		default:
			break;
		}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (loginActivity != null) {
				loginActivity.finish();
			}
			overridePendingTransition(R.anim.fade_in, R.anim.pop_bottom_out);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 判断登录错误次数
	 */
	private void checkErrorTimes() {
		countError++;
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (countError >= 3) {
					CustomDialog.Builder builderConf = new CustomDialog.Builder(
							LoginActivity.loginActivity);
					builderConf
							.setMessage("您是否忘记密码了？点击确定\n将跳转到忘记密码页面!");
					builderConf.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									customDialog.dismiss();
									Intent intent = new Intent(
											LoginActivity.this,
											ForgetAccountResetPwdActivity.class);
									startActivity(intent);
								}
							});
					builderConf.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									countError = 0;
									customDialog.dismiss();
								}
							});
					customDialog = builderConf.create();
					customDialog.show();
				}
			}
		}, 1);
	}

	/**
	 * 推送功能
	 */
	private void JPush() {
		Set<String> tag = new HashSet<String>();
		String memberId = CommonSettingProvider.MainSet.getMemberId(this);
		if(!memberId.equals("")){
			tag.add(memberId);
		}
		tag.add("lfxapp");
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		JPushInterface.setTags(this, tag, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				MyLog.i(TAG,"push setAlias:" + code + " :" + alias + " :"
						+ tags);
				System.out.println("999999999999999999999999" + code);
			}
		});

	}

}
