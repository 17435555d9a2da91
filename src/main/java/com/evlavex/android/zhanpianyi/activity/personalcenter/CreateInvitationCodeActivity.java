/*
 * Lets the user type an invitation code and registers it with the server. initUIBegin sets up the
 * title bar, colors one phrase of the hint text and binds the right-hand "确定" text to
 * saveInvitatio. saveInvitatio checks that the trimmed code is non-empty and 6 to 10 characters
 * long, then sends a PUT with the code URL-encoded into the path. A status of "1" stores the
 * returned message as the invite code, and the "index" extra decides whether to just close or to
 * open the contacts or red-packet screen. A status of "-1" offers to clear personal data. The
 * static instance reference, cleared in onDestroy, lets callbacks skip responses once the screen
 * is gone.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.MyContactsActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.RedPacketActivity;
import com.evlavex.android.zhanpianyi.activity.wealthcenter.WealthCenterActivity;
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

import java.util.Map;

public class CreateInvitationCodeActivity extends BaseBackActivity{
	public static CreateInvitationCodeActivity createInvitationCodeActivity = null;
	private static final String TAG = CreateInvitationCodeActivity.class.getSimpleName();
	private TextView titleText;
	private Context context;
	private TextView rightText;
	private static String invitatioCode = "";
	/**
	 * The navigation choice after a successful save, read from the intent's extras each time
	 * saveInvitatio runs: 1, 2 or 3.
	 */
	private int index=0;
	ClearEditText invitatioCodeEdit;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		createInvitationCodeActivity = this;
		setContentView(R.layout.create_invitatio_code_activity);
		initUIBegin();
		
	}

	protected void initUIBegin() {
		titleText=(TextView) findView(R.id.title_text);
		titleText.setText("设置邀请码");
		findView(R.id.left_title_img).setOnClickListener(this);
		rightText=(TextView) findView(R.id.right_title_text);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("确定");
		
		//设置部分字体颜色  代码如下：
				String tishi = getString(R.string.create_invitat_text_);
				// The hint string resource must contain this exact phrase, because indexOf returns
				// -1 otherwise and a span cannot start at -1. fend points just past the phrase, so
				// the whole phrase gets the color.
				int fstart = tishi .indexOf("乐分享总部邀请码：123456");
				int fend = fstart + "乐分享总部邀请码：123456".length();
				SpannableStringBuilder style=new SpannableStringBuilder(tishi);
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yaoqingm)), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				text_tishi=(TextView)findViewById(R.id.text_tishi);
				text_tishi.setText(style);
		invitatioCodeEdit = (ClearEditText) findView(R.id.invitatio_code_edit);
		
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInvitatio();
			}
		});
		
	}
	private TextView text_tishi;
	public void saveInvitatio() {
		index = getIntent().getExtras().getInt("index");
		invitatioCode = UIUtil.getEditTextSafe(invitatioCodeEdit).trim();

		// The checks run on trimmed text, so input made only of spaces counts as empty and makes
		// the field shake.
		if (StringUtils.isEmpty(invitatioCode)) {
			  
			UIUtil.alert(CreateInvitationCodeActivity.this, "邀请码不能为空！");
			invitatioCodeEdit.setShakeAnimation();
		} else if (invitatioCode.length() < 6 || invitatioCode.length() > 10) {
	
			UIUtil.alert(CreateInvitationCodeActivity.this, "邀请码长度应在6~10位之间");
		} else {

			if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
				CustomToast.show(this, R.drawable.toast_worning, getResources()
						.getString(R.string.please_check_network));
			} else {

				RequestParams params = new RequestParams();
				params.addHeader("Content-Type", "application/json");
				params.addHeader("token", CommonSettingProvider.MainSet.getToken(context));

				String url = "http://203.0.113.1:80/mobile/api/v1/member/inviteCode/add/%s";
				// 邀请码作为路径段，需编码
				url = String.format(url, Uri.encode(invitatioCode));
				MyLog.v(TAG, "url = " + url);
				XutilsHttpClient.getInstance(CreateInvitationCodeActivity.this).send(
						HttpRequest.HttpMethod.PUT, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								MyLog.v(TAG, "onStart()");
								if (createInvitationCodeActivity == null) {
									return;
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								MyLog.v(TAG, "onFailure() : msg = " + msg);
								if (createInvitationCodeActivity != null) {
									// Any transport failure is reported with the same
									// check-network message used when there is no connection.
									CustomToast.show(createInvitationCodeActivity, R.drawable.toast_worning, getResources()
											.getString(R.string.please_check_network));
								}
							}

							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								MyLog.v(TAG, responseInfo.result);
								if (createInvitationCodeActivity != null) {
	                                Map<String,Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
	                                if (resultMap != null) {
	                                    String error = "";
	                                    // The status is read the same way as in the city screen:
	                                    // text is used as is, and a Double such as 1.0 becomes
	                                    // "1".
	                                    if(resultMap.get("status") instanceof String) {
	                                    	error = (String)resultMap.get("status");
	                                    } else {
	                                    	error = String.valueOf((int)(double)(Double)resultMap.get("status"));
	                                    }
	                                    MyLog.v(TAG, "error = " + error);
	                                    if (error.equals("1")) {
	                                    
	                                    	// The server's message field, not the typed text, is
	                                    	// what gets stored as the invite code.
	                                    	CommonSettingProvider.PersonalInfo.setInviteCode(CreateInvitationCodeActivity.this, (String) resultMap.get("message"));
	                                    	// With index 1 the screen just closes, while 2 and 3
	                                    	// first open the contacts or red-packet screen through
	                                    	// loadNext. Any other value only closes.
	                                    	if(index==1){
	                                    		finish();
	                                    	}else if(index==2){
	                                    		loadNext( MyContactsActivity.class);
	                                    	}else if(index==3){
	                                    		loadNext(RedPacketActivity.class);
	                                    	}
	                                    
	                                    	// Called on the static reference, which is this same
	                                    	// instance while the activity is alive.
	                                    	createInvitationCodeActivity.finish();
                                   
	                                    } else if(error.equals("-1")){
	                                    	 // For status "-1", confirming the cleanPerson message
	                                    	 // clears stored personal data and closes this screen,
	                                    	 // plus the contacts and wealth-center screens if
	                                    	 // their static references are set.
	                                    	 final AlertDialogUI builder = new AlertDialogUI(createInvitationCodeActivity);
	     			                        
	     			    					builder.setMessage(getResources().getString(R.string.cleanPerson));
	     			    					
	     			    					builder.setPositiveButton("确定",new View.OnClickListener(){

	     			    						@Override
	     			    						public void onClick(View v) {
	     			    							 builder.dismiss();
	     			    							 ClearPersonalData.clearPersonalData(createInvitationCodeActivity);
	     			    							createInvitationCodeActivity.finish();
	     											if (MyContactsActivity.myContactsActivity != null) {
	     												MyContactsActivity.myContactsActivity.finish();
	     											}
	     											if (WealthCenterActivity.wealthCenterActivity != null) {
	     												WealthCenterActivity.wealthCenterActivity.finish();
	     											}
	     			    							
	     			    						}
	     			    					});
	                                    }else {
	                                        // For any other status, the server's message is shown
	                                        // as a warning toast.
	                                        String errorInfo = (String) resultMap.get("message");
	                                        CustomToast.show(createInvitationCodeActivity, R.drawable.toast_worning,errorInfo);
	                                    }
	                                }
								}
							}
						});

			}

		}
	}

	public void onClick(View v) {
		// The back arrow only acts while the user is logged in, so taps are ignored otherwise.
		if(CommonSettingProvider.MainSet.getIsLogin(context)){
			switch (v.getId()) {
			case R.id.left_title_img:
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, onBackPressed runs, then finish and a slide-right exit animation.
		// Returning false reports the key as not consumed. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so that callbacks arriving afterwards skip their UI work.
		createInvitationCodeActivity=null;
		super.onDestroy();
	}

}
