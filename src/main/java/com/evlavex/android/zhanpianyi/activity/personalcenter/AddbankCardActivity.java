/*
 * Screen for binding a bank card, gated behind a password check against the server. On creation it
 * wires the views and immediately shows a non-cancelable password dialog. A successful check
 * stores a verification code, which the later save request sends together with the validated name,
 * card number and selected bank. Leaving by the title back arrow or the hardware back key asks
 * whether to save first. The static self-reference is set in onCreate and cleared in onDestroy,
 * and the network callbacks check it so they do nothing visible once the screen is gone.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evlavex.android.zhanpianyi.models.mine.BankCard;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.MyTextWatcher;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class AddbankCardActivity extends BaseBackActivity {

	private static final String TAG = AddbankCardActivity.class.getSimpleName();
	/**
	 * Non-null only between onCreate and onDestroy. The asynchronous callbacks test it to tell
	 * whether the screen still exists.
	 */
	public static AddbankCardActivity addbankCardActivity;
	private EditText mEditRealName, mEditCardNum;
	private TextView titleText,bankNameText;
	private TextView rightText;
	private EditText passwordEd;
	private BankCard mTmpBankCard;
	/**
	 * Shared by the verification dialog and both leave-confirmation dialogs. Each creation
	 * overwrites it, so the button handlers dismiss whichever dialog was built most recently.
	 */
	private CustomDialog customDialog;
	/**
	 * bankName and id come back from the bank picker in onActivityResult. verifyCode_ starts empty
	 * and is filled only by a successful password check.
	 */
	private String bankName,id,verifyCode_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addbankCardActivity = this;
		setContentView(R.layout.activity_add_bank_card);
		findView();
	}

	private MyTextWatcher mTextWatcher;

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("绑定银行卡");
		findView(R.id.left_title_img).setOnClickListener(this);
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("保存");
		rightText.setOnClickListener(this);
		mEditRealName = (EditText) findViewById(R.id.more_binding_bankcard_info_realname);
		mEditCardNum = (EditText) findViewById(R.id.more_binding_bankcard_info_cardnum);
 
		// Attached to the card-number field. saveBankCard strips spaces from that field before
		// checking its length.
		mTextWatcher = new MyTextWatcher(mEditCardNum);
		mEditCardNum.addTextChangedListener(mTextWatcher);

		findViewById(R.id.liner_bankname).setOnClickListener(this);
		bankNameText=(TextView)findViewById(R.id.bank_name);

		// Runs last, so every view the verification dialog relies on is already bound when it
		// appears.
		verifyUser();
	}
	
	@Override
	protected void onDestroy() {
		addbankCardActivity=null;
		super.onDestroy();
	}

	private void verifyUser() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.banckcard_verif_dialog, null);
		builder.setContentView(contentView);
		builder.setTitle(R.string.dialog_add_bankcard_title);
		passwordEd = (EditText) contentView.findViewById(R.id.passwordEd);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 保持对话框不关闭，直到验证通过
				try {
					// Reflectively sets the dialog superclass's mShowing to false before any
					// validation runs. The success path and the cancel button set it back to true
					// before dismissing.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 判断network是否连通
				final String passwd = passwordEd.getText().toString().trim();
				// Accepts a trimmed length of 6 to 20 inclusive. For example, a 5-character entry
				// only shows the warning toast and sends nothing.
				if (passwd.length()>=6&&passwd.length()<=20) {
					
					// Checks connectivity before building the request. Without a network it shows
					// a toast and sends nothing.
					if (!XutilsHttpClient.isNetWorkAvaiable(AddbankCardActivity.this)) {
						CustomToast.show(AddbankCardActivity.this, R.drawable.toast_worning,
								getResources().getString(R.string.please_check_network));
					} else {
						
						// 创建请求数据param
						RequestParams params = new RequestParams();
						// The stored session token goes in a header, and the body is a JSON object
						// holding just the password.
						params.addHeader("token", CommonSettingProvider.MainSet.getToken(AddbankCardActivity.this));
						params.addHeader("Content-Type", "application/json");

						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("password", passwd);
						try {
							params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						String url = "http://203.0.113.1:80/mobile/api/v1/bank-card/verify-user";
						MyLog.v(TAG, "url = " + url);
						XutilsHttpClient.getInstance(AddbankCardActivity.this).send(HttpRequest.HttpMethod.POST, url, params,
								new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								MyLog.v(TAG, responseInfo.result);
								// Skips all UI work if the activity was destroyed while the
								// request was in flight.
								if (addbankCardActivity != null) {
									// 解析Json
									Map<String, Object> resultMap = (Map<String, Object>) JsonUtil
											.jsonToMap(responseInfo.result);
									if (resultMap != null) {
										String error;
										// The status may arrive as a string or as a number. Gson
										// maps JSON numbers to Double, so a numeric 1 becomes 1.0,
										// then intValue gives 1 and the string "1". The same
										// parsing is repeated in saveBankCard.
										if (resultMap.get("status") instanceof String) {
											error = (String) resultMap.get("status");
										} else {
											error = String.valueOf(((Double) resultMap.get("status")).intValue());
										}
										MyLog.v(TAG, "error = " + error);
										if (error.equals("1")) {
											
											String verifyCode=(String)resultMap.get("verifyCode");
											String info=(String)resultMap.get("message");	
											// The code is kept in the field so saveBankCard can
											// send it as verifyCode.
											verifyCode_=verifyCode;
											// An empty code counts as a failure. The dialog is
											// left open so the user can retry.
											if(verifyCode_.equals("")){
												CustomToast.show(addbankCardActivity, R.drawable.toast_error, "获取临时身份验证码失败");
											}
											else{
												try {
													// Restores mShowing to true so the dismiss calls
													// below actually close the dialog.
													Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													field.setAccessible(true);
													field.set(dialog, true);
												} catch (Exception e) {
													e.printStackTrace();
												}

												dialog.dismiss();
												customDialog.dismiss();
												
											}	
											
										} else{
											// On a non-1 status the server message is shown and
											// the password field is cleared, while the dialog
											// stays up for another attempt.
											String errorInfo = (String) resultMap.get("message");
											CustomToast.show(addbankCardActivity, R.drawable.toast_error, errorInfo);
											passwordEd.setText("");
										}
									}
								}
							}

							@Override
							public void onStart() {
								MyLog.v(TAG, "onStart()");
								if (addbankCardActivity == null) {
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								MyLog.v(TAG, "onFailure() : msg = " + msg);
								if (addbankCardActivity != null) {
									CustomToast.show(addbankCardActivity, R.drawable.toast_error, "获取临时身份验证码失败");
								}
							}
						});
					}			
				}else{
					CustomToast.show(addbankCardActivity, R.drawable.toast_worning, "密码长度应在6到20位之间");
				}			
			}
		});

		// Cancelling verification also closes the activity, so a card cannot be added without
		// passing the password check.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				customDialog.dismiss();
				finish();
			}
		});

		customDialog = builder.create();
		customDialog.show();
		// Non-cancelable, so neither the back key nor a touch outside can get around the password
		// prompt.
		customDialog.setCancelable(false);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String name = data.getStringExtra("name");
			String id = data.getStringExtra("id");
			// Request code 0 matches the bank picker launched in onClick. The returned name is
			// shown and, together with the returned id, stored for the save request.
			if (requestCode == 0) { // 自己 activity 中跳过来的
				bankNameText.setText(name);
				bankName=name;
				this.id=id;
			}
		}
	}

	/**
	 * Validates the inputs in a fixed order and shows a toast for the first failure only. Only
	 * when every check passes does it post the card to the server.
	 */
	private void saveBankCard() {
		String realName = mEditRealName.getText().toString().trim();
		// Spaces are removed before the length check. For example, "6222 0000 1111 2222" becomes
		// 16 characters and passes the 16-to-25 rule.
		String cardNum = mEditCardNum.getText().toString().trim().replaceAll(" ", "");
		String phoneNum = "";
		
		// The name must be non-empty, 2 to 10 characters long, and pass checkNameChese. All three
		// failures show the same message.
		if (StringUtils.isEmpty(realName)) {
			CustomToast.show(AddbankCardActivity.this, R.drawable.toast_right,
					"请输入正确的开户姓名\n开户名由2~10位汉字组成");
		} else if (realName.length() > 10 || realName.length() < 2) {
			CustomToast.show(AddbankCardActivity.this, R.drawable.toast_right,
					"请输入正确的开户姓名\n开户名由2~10位汉字组成");
		} else if (!StringUtils.checkNameChese(realName)) {
			CustomToast.show(AddbankCardActivity.this, R.drawable.toast_right,
					"请输入正确的开户姓名\n开户名由2~10位汉字组成");
		} else if (StringUtils.isEmpty(cardNum) || cardNum.length() < 16 || cardNum.length() > 25) {
			CustomToast.show(AddbankCardActivity.this, R.drawable.toast_right,
					"请重新输入银行卡号\n银行卡号由16到25位数字组成");
		} else if(bankName==null||bankName.equals("")){
			CustomToast.show(AddbankCardActivity.this, R.drawable.toast_right, "请选择银行");
		}else{

			// The new card is sent with id "-2" and an empty phone number. The bank id and name
			// are the ones from the picker.
			String cardId = "-2";
			mTmpBankCard = new BankCard(cardId, realName, phoneNum, cardNum, id, bankName,null);

			// 创建请求数据param
			RequestParams params = new RequestParams();
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			params.addHeader("Content-Type", "application/json");

			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("id", mTmpBankCard.getId());
			jsonObject.addProperty("realName", mTmpBankCard.getRealname());
			jsonObject.addProperty("bankID", mTmpBankCard.getBankid());
			jsonObject.addProperty("bankName", mTmpBankCard.getBankname());
			jsonObject.addProperty("bankNumber", mTmpBankCard.getCardnum());
			jsonObject.addProperty("phoneNumber", mTmpBankCard.getPhonenum());
			// Carries the code returned by the password verification. It stays "" if verification
			// never succeeded.
			jsonObject.addProperty("verifyCode", verifyCode_);
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = "http://203.0.113.1:80/mobile/api/v1/bank-card";
			MyLog.v(TAG, "url = " + url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (addbankCardActivity != null) {
						// 解析Json
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error;
							if (resultMap.get("status") instanceof String) {
								error = (String) resultMap.get("status");
							} else {
								error = String.valueOf(((Double) resultMap.get("status")).intValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
									// On success, confirms with a dialog, and its button closes
									// the screen.
									final AlertDialogUI builder = new AlertDialogUI(addbankCardActivity);
									builder.setMessage("银行卡绑定成功");
									builder.setPositiveButton("确定", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											builder.dismiss();
											finish();
										}
									});								
									
							} else if (error.equals("-1")) {
								CustomToast.show(AddbankCardActivity.this, R.drawable.toast_worning, "你的账号在其他设备上登录\n请退出重新登录");
								finish();
							} else{
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(AddbankCardActivity.this, R.drawable.toast_error, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (addbankCardActivity == null) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (addbankCardActivity != null) {
						CustomToast.show(AddbankCardActivity.this, R.drawable.toast_error, "银行卡保存失败，请稍后重试");
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the bank-name row, the save text and the back arrow. All three
		// are registered with this listener in findView.
		switch (v.getId()) {
		case R.id.liner_bankname:
			Intent intent = new Intent(this, SelectBankCardActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.right_title_text:
			saveBankCard();
			break;
		case R.id.left_title_img:
			// Leaving by the arrow asks whether to save. OK dismisses the dialog and runs the
			// normal save validation, which may fail and keep the screen open. Cancel closes
			// without saving.
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.clean_order_title);
			builder.setMessage("你确定保存修改信息吗？");
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
					saveBankCard();
				}
			});
			
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
					finish();
				}
			});
			
			customDialog = builder.create();
			customDialog.show();
			customDialog.setCancelable(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stays false when the back key is handled here, because super is not called in that case.
		boolean back = false;

		// The back key shows the same save-or-discard dialog as the title back arrow instead of
		// closing the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.clean_order_title);
			builder.setMessage("你确定保存修改信息吗？");

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
					saveBankCard();
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					customDialog.dismiss();
					finish();
				}
			});

			customDialog = builder.create();
			customDialog.show();
			customDialog.setCancelable(false);
		} else {
			// Every other key goes to the default handling, and its result is returned.
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

}
