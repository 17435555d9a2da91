/*
 * Edits the user's nickname. The input box is filled from the "name_rel" intent extra, and a
 * TextWatcher strips characters matched by stringFilter and cuts the text at mMaxLenth. The save
 * button checks the trimmed value before save sends it in a PUT request. It rejects an empty
 * value, anything longer than mMaxLenth and the real name already stored locally. On status "1"
 * the new name becomes the stored real name. On "-1" a dialog is built whose button clears
 * personal data and finishes this and two other profile screens, and otherwise the response's
 * "message" text is shown.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.ClearEditText;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.entity.StringEntity;

public class AccountInfoChangeNamelActivity extends BaseBackActivity {

	/**
	 * Static reference set in onCreate; the static stringFilter uses it as the toast context, and
	 * the response callbacks test it for null.
	 */
	public static AccountInfoChangeNamelActivity accountInfoChangeNamelActivity;
	private TextView titleText;
	private TextView tipTv;
	private static String name_rel;
	private ClearEditText mNameEdit;
	private TextView mSaveBtn;
	/**
	 * Static, and overwritten both on a save tap and again inside save, so it holds the last
	 * trimmed input when the success branch stores it.
	 */
	private static String nearName="";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountInfoChangeNamelActivity = this;
		setContentView(R.layout.activity_account_info_chang_name);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("修改昵称");
		findView(R.id.left_title_img).setOnClickListener(this);
		mNameEdit = (ClearEditText) findViewById(R.id.account_info_name_edit);
		name_rel = getIntent().getExtras().getString("name_rel");
		mNameEdit.setText(name_rel);
		mSaveBtn = (TextView) findViewById(R.id.account_info_name_btn_save);
		mSaveBtn.setOnClickListener(this);
		mNameEdit.addTextChangedListener(mtextwatcher);
	}

	/**
	 * Shared watcher attached in findView after the initial setText, so the text taken from the
	 * intent extra is not filtered.
	 */
	TextWatcher mtextwatcher = new TextWatcher() {
		int selectionEnd = 0;
		private int lastLength = 0;

		// Runs on every edit. Filtering the whole text and calling setText re-enters this method,
		// but on that second pass the text already equals the filtered result, so the recursion
		// stops after one level. The cursor is then moved to the end, and lastLength records the
		// final length for afterTextChanged.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastLength = before + count;
			String editable = mNameEdit.getText().toString();
			String str = stringFilter(editable);
			if (!editable.equals(str)) {
				mNameEdit.setText(str);
			}
			mNameEdit.setSelection(mNameEdit.length());
			lastLength = mNameEdit.length();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Removes anything past mMaxLenth. Example: with 18 characters and the cursor at the end
		// (placed there by onTextChanged), delete(16, 18) removes the last two characters and
		// leaves 16.
		public void afterTextChanged(Editable s) {
			if (lastLength > mMaxLenth) {
				selectionEnd = mNameEdit.getSelectionEnd();
				s.delete(mMaxLenth, selectionEnd);
			}
		}
	};

	/***
	 * 输入过滤表情符号
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 过滤表情符号表达式
		String regEx = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
		// The pattern is compiled on every call. All characters in the listed ranges are removed,
		// and at most one toast is shown per call when any were found.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			CustomToast.show(accountInfoChangeNamelActivity, R.drawable.toast_error, "不支持表情输入");
		}
		return m.replaceAll("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.account_info_name_btn_save:
			// Trimmed before checking, so a value made only of spaces is caught as empty.
			nearName = UIUtil.getEditTextSafe(mNameEdit).trim();
			if (StringUtils.isEmpty(nearName)) {
				CustomToast.show(this, R.drawable.toast_right, "用户名不能为空");
				mNameEdit.setShakeAnimation();
				return;
			} else if (nearName.length() < 1 || nearName.length() > mMaxLenth) {
				CustomToast.show(this, R.drawable.toast_right, "请输入1-16个字符");
				return;
			} else if(nearName.equals(CommonSettingProvider.PersonalInfo.getRealName(this))){
				CustomToast.show(this, R.drawable.toast_right, "不能和原昵称相同");
				return;
			}
			save();
			break;
		}

	}
	
	/** 
	 * 保存
	 */
	private void save(){
		MyLog.v(TAG, "getCheckingHomework()");
		// Reads the box again, so save always sends the current contents rather than relying only
		// on the value onClick set.
		nearName = UIUtil.getEditTextSafe(mNameEdit).trim();
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else{
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			params.addHeader("token", CommonSettingProvider.MainSet.getToken(this));
			JsonObject jsonObject = new JsonObject();
			// The body is a JSON object with the single key "realName".
			jsonObject.addProperty("realName", nearName);
			try {
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.10:80/mobile/api/v1/profile/real-name";
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// The response is processed only while the static reference is non-null.
					if(accountInfoChangeNamelActivity != null){
						@SuppressWarnings("unchecked")
						Map<String,Object> resultMap =(Map<String,Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap != null){
							String status;
							if(resultMap.get("status") instanceof String){
								status = (String) resultMap.get("status");
							}else{
								// Same number handling as the email screen: a Double status such
								// as -1.0 becomes the string "-1".
								status = String.valueOf ((int)((Double)resultMap.get("status")).doubleValue());
							}
							
							MyLog.v(TAG, "status = "+status);
							if(status.equals("1")){
								CustomToast.show(AccountInfoChangeNamelActivity.this, R.drawable.toast_right, "昵称修改成功");
								// The local real name is updated only after a success status.
								CommonSettingProvider.PersonalInfo.setRealName(AccountInfoChangeNamelActivity.this, nearName);
								jumpBack1Second();
							}else if(status.equals("-1")){
								final AlertDialogUI builder = new AlertDialogUI(AccountInfoChangeNamelActivity.this);
				                builder.setMessage(getResources().getString(R.string.cleanPerson));
				                builder.setPositiveButton(
				                        "确定",
				                        new View.OnClickListener() {
				                            public void onClick(View v) {
				                                builder.dismiss();
				                                ClearPersonalData.clearPersonalData(AccountInfoChangeNamelActivity.this);
				                                accountInfoChangeNamelActivity.finish();
				                                if(PersonInfoActivity.personInfoActivity!=null){
				                                	PersonInfoActivity.personInfoActivity.finish();
				                                }
				                                if(PersonalCenterActivity.personalCenterActivity!=null){
				                                	PersonalCenterActivity.personalCenterActivity.finish();
				                                }
				                            }
				                        });
							}else{
								// The error text is read from the top-level "message" entry and
								// cast to String, then shown as a toast.
								String errorInfo = (String) resultMap.get("message");
								CustomToast.show(AccountInfoChangeNamelActivity.this, R.drawable.toast_right, errorInfo);
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(accountInfoChangeNamelActivity == null){
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					// Every transport failure shows the same check-network toast; msg is only
					// logged.
					CustomToast.show(AccountInfoChangeNamelActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
					if(accountInfoChangeNamelActivity == null){
					}
				}
			});
		}
	}
	/**
	 * Length limit shared by the watcher and the save check. The watcher reads it when it runs, so
	 * declaring it after the watcher's initializer does not change the value it sees.
	 */
	int mMaxLenth = 16;
	
	
}
