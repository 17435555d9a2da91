/*
 * Builds the personal center's settings screen. onCreate inflates the layout, and findView wires
 * the rows to onClick and gives both switches listeners that save each change at once. onResume
 * runs initView, which re-reads the login state and switch values from CommonSettingProvider. Rows
 * either open another screen, show a confirm dialog, or send a request through XutilsHttpClient
 * whose callback updates the UI. The static moreActivity is set in onCreate and cleared in
 * onDestroy. Callbacks check it before touching the screen, and clearPersonalData uses it as its
 * Context. customDialog holds whichever dialog was created last.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.solmeno.circle.ApplicationUtil;
import com.solmeno.frame.constant.CircleCookie;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.account.LoginActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.ConfigCacheUtil;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.evlavex.android.zhanpianyi.utils.BitmapHelp;
import com.evlavex.android.zhanpianyi.utils.DataCleanManager;
import com.evlavex.android.zhanpianyi.utils.EnvUtils;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MiscUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 更多界面
 */

public class MoreActivity extends BaseBackActivity {

	private static final String TAG = MoreActivity.class.getSimpleName();
	private Context mContext;
	private TextView titleText;
	private RelativeLayout guideRel;
	private RelativeLayout questionRel;
	private RelativeLayout cleanRel;
	private RelativeLayout pushRel;
	private RelativeLayout updateRel;
	private RelativeLayout aboutLfxRel;
	private RelativeLayout logoutRel;
	private CheckBox pushCheck ;// 消息推送开关
	private CustomDialog customDialog;

	private ProgressDialog progress;

	/**
	 * Set in onCreate and nulled in onDestroy; network callbacks read it to tell whether the
	 * screen still exists, and the static clearPersonalData passes it as the Context to
	 * CommonSettingProvider.
	 */
	public static MoreActivity moreActivity;
	private CheckBox shareCheck; // 信息自动更新开关
	private TextView cacheSize;
	private TextView versionText;
	/**
	 * Text of the logout row; initView switches it between the logout label and the login/register
	 * label on every resume.
	 */
	private TextView lonText;// 退出账号 或登录 注册
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Published before findView so that callbacks started from this screen and the static
		// helpers can reach the live instance.
		moreActivity = this;
		setContentView(R.layout.activity_personal_more);
		// findView only wires listeners; the switch states are filled in later by initView from
		// onResume.
		findView();
	}

	/**
	 * 消息推送开关状态
	 */
	public static String PUSH_CHECK_SP = "push_check_sp";
	/**
	 * 信息自动更新开关状态
	 */
	public static String SHARE_CHECP_SP = "share_check_sp";

	/**
	 * Uses the base class's findView for lookups. Both CheckBox listeners write their value to
	 * CommonSettingProvider as soon as it changes, so the stored value always follows the switch.
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("更多");
		// The back arrow reaches the left_title_img case in onClick, which finishes the activity.
		findView(R.id.left_title_img).setOnClickListener(this);
		pushCheck = (CheckBox) findView(R.id.push_check);
		shareCheck = (CheckBox) findView(R.id.share_check);// 信息自动更新开关

		cacheSize = (TextView) findView(R.id.cache_size);
		versionText = (TextView) findView(R.id.version_text);
		guideRel = (RelativeLayout) findView(R.id.guide_rel);
		questionRel = (RelativeLayout) findView(R.id.question_rel);
		cleanRel = (RelativeLayout) findView(R.id.clean_rel);
		pushRel = (RelativeLayout) findView(R.id.push_rel);
		updateRel = (RelativeLayout) findView(R.id.update_rel);
		aboutLfxRel = (RelativeLayout) findView(R.id.about_lfx_rel);
		logoutRel = (RelativeLayout) findView(R.id.logout_rel);
		lonText = (TextView) findView(R.id.lon_text);

		guideRel.setOnClickListener(this);
		questionRel.setOnClickListener(this);
		cleanRel.setOnClickListener(this);
		pushRel.setOnClickListener(this);
		updateRel.setOnClickListener(this);
		aboutLfxRel.setOnClickListener(this);
		logoutRel.setOnClickListener(this);
		findView(R.id.pay_help_rel).setOnClickListener(this);
		shareCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Persists the auto-update switch under SHARE_CHECP_SP; initView reads it
						// back on the next resume.
						CommonSettingProvider.PersonalInfo.putBooleanKey(mContext, SHARE_CHECP_SP, isChecked);
					}
				});

		/**
		 * 消息推送开关
		 */

		pushCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Turning the switch on resumes JPush delivery and turning it off stops it; the
				// state is then saved under PUSH_CHECK_SP so initView can restore it.
				if (isChecked) {
					JPushInterface.resumePush(mContext);
				} else {
					JPushInterface.stopPush(mContext);
				}
				CommonSettingProvider.PersonalInfo.putBooleanKey(mContext, PUSH_CHECK_SP, isChecked);	
			}
		});
		
		// 版本信息
				PackageManager manager = this.getPackageManager();
				PackageInfo info = null;
				try {
					// Flag 0 asks for no extra package details; only versionName is used below.
					info = manager.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String version = info.versionName;
				// Prefixes the installed version name, so a versionName of "2.1" shows as "v2.1".
				versionText.setText("v" + version);
	}

	/**
	 * 初始化界面状态
	 */
	private void initView() {
		// Runs on every resume, so coming back from LoginActivity shows the new login state
		// without recreating the screen.
		if (CommonSettingProvider.MainSet.getIsLogin(mContext)) {
			lonText.setText("退出账号");
		} else {
			lonText.setText("登录/注册");
		}
		// setChecked fires the listener only when the value changes. For push, the listener then
		// also resumes or stops JPush and writes the same value back.
		pushCheck.setChecked(CommonSettingProvider.PersonalInfo.getBooleanKey(moreActivity, PUSH_CHECK_SP));
		shareCheck.setChecked(CommonSettingProvider.PersonalInfo.getBooleanKey(moreActivity, SHARE_CHECP_SP));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super so that requests still in flight see null and return without
		// touching this screen.
		moreActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Ids with no case here, including push_rel, are ignored.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.guide_rel:
				loadNext(PreferentialGuideActivity.class);
			break;
		case R.id.question_rel:
			// CommonProblemActivity gets the page title and address in the "title" and "url"
			// extras; the pay-help case below uses the same two keys.
			Intent intent = new Intent(this, CommonProblemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", "常见问题指南");
			String url = "http://www.app-site.example/html/faq_guide.html";
			bundle.putString("url",url);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.pay_help_rel:
			/**
			 * 支付帮助
			 */
			Intent intentPayHelp = new Intent(this, CommonProblemActivity.class);
			Bundle bundlePayHelp = new Bundle();
			bundlePayHelp.putString("title", "支付帮助");
			String urlpayHelp = "http://www.app-site.example/html/pay-help.html";
			bundlePayHelp.putString("url",urlpayHelp);
			intentPayHelp.putExtras(bundlePayHelp);
			startActivity(intentPayHelp);
			break;
		case R.id.clean_rel:
			// 清除缓存接口
			showCleanDialog();
			break;
		case R.id.update_rel:
			// 远程版本更新
			doCheckUpgrade();
			break;
		case R.id.about_lfx_rel:
				loadNext(MoreAboutLfxActivity.class);
			break;
		case R.id.logout_rel:
				// The logout row also serves as the login entry: a logged-in user goes through the
				// server logout, anyone else is sent to LoginActivity.
				if(CommonSettingProvider.MainSet.getIsLogin(mContext))
				{
					loginOututCircle();
				}else{
					//跳转到登陆界面
					ReminderLogin();
				}
			break;
		}
	}

	/**
	* 打开登录界面
	*/
	private void ReminderLogin()
	{
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * The dialog is kept in customDialog so its button listeners can dismiss it. On OK, local data
	 * is cleared first, then the server cleanup is requested, and the success toast appears at
	 * once without waiting for the remote result.
	 */
	private void showCleanDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.clean_clear);
		builder.setMessage("您是否要清除当前缓存？");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						clearData();
						clearRemoteCache();
						CustomToast.show(MoreActivity.this,
								R.drawable.toast_right, "缓存已清除");
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
					}
				});
		customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * 清除所有个人中心缓存数据
	 */
	public static void clearPersonalData() {
		// Blanks the login flag, profile fields and token, resets the unread message count to 0,
		// and blanks the stored avatar in "info_user". Every CommonSettingProvider call takes
		// moreActivity as its Context, so this must run while that reference is set. The avatar
		// write uses the application context instead.
		CommonSettingProvider.MainSet.setIsLogin(moreActivity, false);
		CommonSettingProvider.PersonalInfo.setAccountName(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setEmail(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setHeadRef(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setPhoneNum(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setRealName(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setInviteCode(moreActivity, "");
		CommonSettingProvider.PersonalInfo.setShareLevel(moreActivity, "");
		CommonSettingProvider.MainSet.setValue(moreActivity,"birthday","");
		CommonSettingProvider.PersonalInfo.setCreditBalance(moreActivity, "");
		CommonSettingProvider.MainSet.setValue(moreActivity,"storeNo","");
		CommonSettingProvider.MainSet.setToken(moreActivity, "");
		ExchangeVariates.g_unread_msg_count = 0;
		// apply() writes in the background, so the blank avatar is visible in memory at once even
		// before it reaches disk.
		getUserInfoSharePre(ApplicationUtil.getApplicationContext()).edit().putString("user_avatar", "").apply();// 清除头像缓存
	}

	/**
	 * Private preferences file "info_user", which holds the cached "user_avatar" entry cleared
	 * above.
	 */
	protected static SharedPreferences getUserInfoSharePre(Context context) {
		return context.getSharedPreferences("info_user", Context.MODE_PRIVATE);
	}

	/**
	 * Clears the local caches in order: the image cache, then the offline config cache, then the
	 * application data via DataCleanManager.
	 */
	private void clearData() {
		BitmapHelp.clearBitmapUtilsCache(mContext);
		// 清除离线缓存
		ConfigCacheUtil.clearCache(null);
		 DataCleanManager.cleanApplicationData(mContext);
	}

	/**
	 * 清除远端缓存
	 */
	private void clearRemoteCache() {
		// 网络受限
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			// With no network only a hint is shown; the local clearing done before this call is
			// not undone.
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			// Plain GET with no body or headers; the reply is parsed but only logged.
			String url = "http://203.0.113.10:80/mobile/api/v1/members/cleanCache";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// Nothing below runs once the screen has been destroyed.
							if (moreActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap == null)
								return;
							String error = null;
							String errorInfo = null;
							// "error" may come back as text or as a number. A number is cast to
							// Double and cut to an int, so 1.0 becomes "1".
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf((int) ((Double) resultMap
										.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (!error.equals("1")) {
								errorInfo = resultMap.get("errno") == null ? null : String.valueOf(resultMap.get("errno"));
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (moreActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (moreActivity == null) {
								return;
							}
						}
					});
		}
	}

	/**
	 * Filled by doCheckUpgrade's success callback and read by chooseUpdate's dialog, so
	 * chooseUpdate must only run after a reply has set them.
	 */
	private static String updateUrl;
	private static String version;

	/**
	 * Turns a parsed JSON value into text. A Double is cut to its int part, so 1.0 gives "1" and
	 * 2.7 gives "2". null stays null, and anything else goes through String.valueOf, so "1" stays
	 * "1".
	 */
	private static String asText(Object value) {
		if (value instanceof Double) {
			return String.valueOf((int) ((Double) value).doubleValue());
		}
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * POSTs {"type":1,"version":<installed version name>}. If status is "1" and isUpgrade is "1",
	 * the update dialog opens; status "1" with any other isUpgrade shows the up-to-date toast. Any
	 * other status shows the server's message, and a transport failure shows the network hint.
	 */
	private void doCheckUpgrade() {
		// 网络受限
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			JsonObject jsonObject = new JsonObject();
			try {
				jsonObject.addProperty("type", 1);
				jsonObject.addProperty("version", EnvUtils.getAppVersionName(mContext));
				// The StringEntity constructor can throw for an unknown charset. That and any
				// other exception here show a toast and return before any request is sent.
				params.setBodyEntity(new StringEntity(jsonObject.toString(),
						MyConfig.CHARSET_UTF8));
			} catch (Exception e) {
				e.printStackTrace();
				CustomToast.show(this, R.drawable.toast_worning,
						"doCheckUpgrade出现了奇怪的问题");
				return;
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/check-upgrade";
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.i(TAG + "zmy------>queren",
									responseInfo.result);
							if (moreActivity == null) {
								return;
							}
							@SuppressWarnings("unchecked")
							Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
									.jsonToMap(responseInfo.result);
							if (resultMap == null)
								return;
							String error = null;
							String errorInfo = null;
							// Both branches read isUpgrade, version and url the same way; they
							// differ only in how status is turned into text.
							if (resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
								errorInfo = asText(resultMap.get("isUpgrade"));
								version = (String) resultMap.get("version");
								updateUrl = (String) resultMap.get("url");
							} else {
								error = asText(resultMap.get("status"));
								errorInfo = asText(resultMap.get("isUpgrade"));
								version = (String) resultMap.get("version");
								updateUrl = (String) resultMap.get("url");
							}
							MyLog.v(TAG, "error = " + error);
							// Comparing from the literal side keeps a missing status, which gives
							// null, on the error branch.
							if ("1".equals(error)) {
								if ("1".equals(errorInfo)) {
									/*
									 * 需要更新
									 */
									chooseUpdate();
								} else {
									/*
									 * 已经是最新版本
									 */
									CustomToast.show(MoreActivity.this,
											R.drawable.toast_right, "已经是最新版本啦！");
								}

							} else {
								// On a non-"1" status, the server's "message" is shown as a
								// warning toast.
								errorInfo = (String) resultMap.get("message");
								CustomToast.show(MoreActivity.this,
										R.drawable.toast_worning, errorInfo);
							}
						}

						@Override
						public void onStart() {
							MyLog.i(TAG + "---->onStart()", "onStart()");
							if (moreActivity == null) {
								return;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.i(TAG + "onFailure()---->", "onFailure() : msg = "
									+ msg);
							if (moreActivity == null) {
								return;
							}
							// On transport failure, the network hint is shown only if the screen
							// still exists.
							CustomToast.show(MoreActivity.this, R.drawable.toast_worning,
									getResources().getString(R.string.please_check_network));

						}
					});
		}
	}

	/**
	 * Shows the version saved by doCheckUpgrade; "update now" hands updateUrl to
	 * MiscUtil.loadAppMarketPage.
	 */
	private void chooseUpdate() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("检测到新版本" + version + "是否更新?");
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
						MiscUtil.loadAppMarketPage(mContext, updateUrl);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();
					}
				});
		customDialog = builder.create();
		customDialog.show();
	}

	/**
	 * 退出账号
	 */
	private void loginOututCircle() {
		// Offline, only a hint is shown and nothing is cleared. Otherwise it POSTs with the stored
		// token as a header and the CircleCookie access token as the last path segment. Both a
		// success reply that parses to a map and a transport failure clear personal data and
		// finish this screen and PersonalCenterActivity. Only the success branches also reset the
		// circle login flag.
		MyLog.v(TAG, "loginCircle()");
		// 网络受限
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(moreActivity, R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			progress = ProgressDialog.show(this, null,
					getString(R.string.waiting));
			// Cancelable, so the user can dismiss the waiting dialog; the request keeps running
			// and every callback still calls dismiss.
			progress.setCancelable(true);

			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			String url = "http://203.0.113.10:80/mobile/api/v1/pyq/logout/%s";
			// The %s takes the access token, so a token "abc" gives a path ending in "logout/abc".
			url = String.format(url, CircleCookie.getInstance()
					.getAccessToken());
			// 不记录地址中的访问令牌
			MyLog.v(TAG, "url = " + url.substring(0, url.lastIndexOf('/') + 1));
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Dismissed before the alive check so the waiting dialog never stays
							// up after a reply.
							progress.dismiss();
							MyLog.v(TAG, responseInfo.result);
							if (moreActivity != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap == null)
									return;
								String error = null;
								String errorInfo = null;
								if (resultMap.get("status") instanceof String) {
									error = (String) resultMap.get("status");
								} else {
									error = asText(resultMap.get("status"));
								}
								MyLog.v(TAG, "error = " + error);
								// Both outcomes log the user out locally and close both screens; a
								// non-"1" status also shows the server's message.
								if ("1".equals(error)) {
									// 退出成功
									clearPersonalData();
									CommonSettingProvider.CircleInfo.setIsLoginCircle(moreActivity, false);
									// PersonalCenterActivity is finished through its static
									// reference so that closing this screen does not land on the
									// old logged-in profile.
									if (PersonalCenterActivity.personalCenterActivity != null) {
										PersonalCenterActivity.personalCenterActivity
												.finish();
									}
									moreActivity.finish();
								} else {
									clearPersonalData();
									CommonSettingProvider.CircleInfo.setIsLoginCircle(moreActivity, false);
									errorInfo = (String) resultMap
											.get("message");
									CustomToast.show(moreActivity,
											R.drawable.toast_worning, errorInfo);
									if (PersonalCenterActivity.personalCenterActivity != null) {
										PersonalCenterActivity.personalCenterActivity
												.finish();
									}
									moreActivity.finish();
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							// ProgressDialog.show has already displayed the dialog; it is shown
							// again here only while this screen is not finishing.
							if (moreActivity != null && !isFinishing()) {
								progress.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							// On failure the data is cleared and both screens close, just as on
							// success, but the circle login flag is left as it is.
							if (moreActivity != null) {
								progress.dismiss();
								clearPersonalData();
								if (PersonalCenterActivity.personalCenterActivity != null) {
									PersonalCenterActivity.personalCenterActivity
											.finish();
								}
								moreActivity.finish();
							}
						}
					});
		}
	}
}
