/*
 * Shows the member's single bank card, or a row for adding one when none is stored. Each onResume
 * calls getBankCard with the saved token. The status in the GET response then picks the outcome.
 * Status "1" with a bankCard object fills mCurBankCard, masks the card number and picks a
 * background by bankID; "1" without a card shows the add row. Status "-1" prepares a dialog that
 * clears personal data and closes screens, and any other status shows the server message. The edit
 * row hands mCurBankCard to the edit screen, and the static mybankCardActivity field tells the
 * async callbacks whether the screen still exists.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.models.mine.BankCard;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

import java.util.Map;

/**
 * 我的银行卡Activity
 */
public class MybankCardActivity extends BaseBackActivity {
	private static final String TAG = MybankCardActivity.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in onDestroy; the response callbacks check it before touching
	 * the dialog or views.
	 */
	public static MybankCardActivity mybankCardActivity = null;
	private Context context;
	private ProgressDialog progress;
	private TextView titleText,bankCardType,bankCardName,bankCardNumber;
	/**
	 * Null until a response with status "1" carries a bankCard; it is the object the edit row
	 * passes to the edit screen.
	 */
	private BankCard mCurBankCard;
	private EditText passwordEd;
	private CustomDialog customDialog;
	/**
	 * Only one of these two rows is made visible by a response: the add row when there is no card,
	 * the edit row when there is one.
	 */
	private LinearLayout addCarkLine,editCarkLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mybankCardActivity = this;
		context = this;
		setContentView(R.layout.activity_bank_card);
		findView();
		
	}
	private void findView(){
		
		titleText = (TextView) findView(R.id.title_text);
    	titleText.setText("我的卡包");
    	findView(R.id.left_title_img).setOnClickListener(this);
    	
    	addCarkLine=(LinearLayout) findViewById(R.id.add_cark_line);
    	editCarkLine=(LinearLayout) findViewById(R.id.edit_cark_line);
    	bankCardName=(TextView) findViewById(R.id.bank_card_name);
    	bankCardType=(TextView) findViewById(R.id.bank_card_type);
    	bankCardNumber=(TextView) findViewById(R.id.bank_card_number);
    	addCarkLine.setOnClickListener(this);
    	editCarkLine.setOnClickListener(this);
    	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_cark_line:
				loadNext(AddbankCardActivity.class);
				break;
			case R.id.edit_cark_line:
				// The card goes in as a Serializable extra under the key "mCurBankCard"; the
				// receiving screen has to read that same key.
				Intent itent=new Intent(MybankCardActivity.this,EditebankCardAcitivty.class);
				Bundle bundle =new Bundle();
				bundle.putSerializable("mCurBankCard", mCurBankCard);
				itent.putExtras(bundle);
				startActivity(itent);
				break;
			case R.id.left_title_img:
				finish();
				break;	
		    default:
			break;
		    }
		
	}
	@Override
	protected void onResume() {
		// The fetch runs on every resume, before super.onResume, so coming back from the add or
		// edit screen shows the current card.
		getBankCard(CommonSettingProvider.MainSet.getToken(context));
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mybankCardActivity = null;
		super.onDestroy();
	}
	private void getBankCard(String token) {
		MyLog.v(TAG, "getCheckingHomework()");
    	if(!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			return;
		}
		else
		{
			// Unlike the order list, a new progress dialog is created on every fetch.
			progress = ProgressDialog.show(this, null, getString(R.string.waiting));
			progress.setCancelable(true);
	 		RequestParams params = new RequestParams();
	 		// The only parameter is the token header; the URL carries no query values.
	 		params.addHeader("token", token);
	 		String url = "http://203.0.113.10:80/mobile/api/v1/bank-card";
	 		MyLog.v(TAG, "url = " + url);
	    	XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, params,
	    	        new RequestCallBack<String>() {
	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	                	MyLog.v(TAG, responseInfo.result);
	                	if(mybankCardActivity != null) {
		        			progress.dismiss();
		        			Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
		        	    	if(resultMap != null) {
		        	    		Object errorObj = resultMap.get("status");
		        	    		// status may arrive as a string or as a JSON number read as
		        	    		// Double. Numbers are cut to int and turned into text, so 1.0
		        	    		// becomes "1" and -1.0 becomes "-1", and both forms match the
		        	    		// comparisons below.
		        	    		String error = errorObj instanceof String ? (String) resultMap.get("status") : String.valueOf((int) ((double) (Double) resultMap.get("status")));
		                    	MyLog.v(TAG, "error = " + error);
		        	    		if(error.equals("1")) {
		        	    			Map<String, Object> bankCard = (Map<String, Object>) resultMap.get("bankCard");
		        	    			// If the response has no bankCard object, the else branch
		        	    			// shows the add row instead.
		        	    			if(bankCard != null&&!bankCard.equals("")) {
		        	    				// id and bankID arrive as JSON numbers and become integer
		        	    				// strings; for example, 8.0 becomes "8", which is the form
		        	    				// the bankID checks compare against.
		        	    				String id = String.valueOf((int) ((double) (Double) bankCard.get("id")));
		        	    				String bankID = String.valueOf((int) ((double) (Double) bankCard.get("bankID")));
		        	    				// The last constructor argument is passed as null; the
		        	    				// other values come straight from the bankCard object.
		        	    				mCurBankCard = new BankCard(id , (String) bankCard.get("realName"),
		        	    						(String) bankCard.get("phoneNumber"), (String) bankCard.get("bankNumber"),
		        	    						bankID, (String) bankCard.get("bankName"),null);
		        	    				addCarkLine.setVisibility(View.GONE);
		        	    				editCarkLine.setVisibility(View.VISIBLE);
			        	    				String number=mCurBankCard.getCardnum();
			        	    				// Keeps only the last four characters, so a number
			        	    				// ending in 2222 is shown as "**** **** **** 2222".
			        	    				// This needs at least four characters.
			        	    				String num=number.substring(number.length()-4);
			        	    				String text="**** **** **** ";
			        	    				bankCardName.setText(mCurBankCard.getBankname());
			        	    				bankCardNumber.setText(text+num);
			        	    				// Each listed bankID selects its own background
			        	    				// drawable. Since the id is one string, at most one of
			        	    				// these independent checks matches, and an unlisted id
			        	    				// leaves the row's background unchanged.
			        	    				if(mCurBankCard.getBankid().equals("8")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.huaxia_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("10")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.jiangsu_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("7")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.mingsheng_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("9")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.shanghaipufa_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("6")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhaoshang_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("4")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhongguogongshang_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("2")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhongguojianshe_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("5")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhongguojiaotong_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("3")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhongguonongye_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("1")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.zhongguo_bank_bg);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("11")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_11);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("12")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_12);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("13")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_13);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("14")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_14);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("15")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_15);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("16")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_16);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("17")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_17);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("18")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_18);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("19")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_19);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("21")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_21);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("22")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_22);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("23")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_23);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("24")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_24);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("25")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_25);
			        	    				}
			        	    				if(mCurBankCard.getBankid().equals("26")){
			        	    					editCarkLine.setBackgroundResource(R.drawable.bank_26);
			        	    				}
		        	    			} else {
		        	    				// No card: show the add row and hide the edit row.
		        	    				addCarkLine.setVisibility(View.VISIBLE);
		        	    				editCarkLine.setVisibility(View.GONE);
		        	    			}
		        	    		} else if (error.equals("-1")) {
		        	    			// For status "-1", a dialog is built whose OK button clears
		        	    			// the stored personal data and finishes this screen, and also
		        	    			// the personal center screen if that is still alive.
		        	    			final AlertDialogUI builder = new AlertDialogUI(mybankCardActivity);
		        	    			builder.setMessage(getResources().getString(R.string.cleanPerson));
		        	    			builder.setPositiveButton("确定", new View.OnClickListener() {
		        	    				
		        	    				@Override
		        	    				public void onClick(View v) {
		        	    					builder.dismiss();
		        	    					ClearPersonalData.clearPersonalData(mybankCardActivity);
		        	    					mybankCardActivity.finish();
		        	    					if(PersonalCenterActivity.personalCenterActivity != null)
		        	    						PersonalCenterActivity.personalCenterActivity.finish();
		        	    				}
		        	    			});
		        	    			
		                    	}else {
		        	    			// Any other status shows the server's message field as a
		        	    			// toast.
		        	    			String errorInfo = (String) resultMap.get("message");
				        	    	CustomToast.show(MybankCardActivity.this, R.drawable.toast_right,errorInfo);
			                    }
		        	    	}
	                	}
	                }
	                
	                @Override
	                public void onStart() {
	                	MyLog.v(TAG, "onStart()");
	                	// The progress dialog is shown only while this screen still exists.
	                	if(mybankCardActivity != null) 
	                		progress.show();
	                }

	                @Override
	                public void onFailure(HttpException error, String msg) {
	                	MyLog.v(TAG, "onFailure() : msg = " + msg);
	                	// On failure only the dialog is dismissed; the rows and mCurBankCard keep
	                	// their last state.
	                	if(mybankCardActivity != null) 
		        			progress.dismiss();
	                }
	           });
		}
    }
}
