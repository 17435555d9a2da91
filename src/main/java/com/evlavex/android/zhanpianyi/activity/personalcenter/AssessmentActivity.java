/*
 * Collects a written comment and three star ratings for an order and posts them as one JSON body
 * to the order comment endpoint. onCreate calls initUI, which reads the storeid, type and orderId
 * extras and wires the rating listeners, the text filter and the length watcher. The confirm
 * button checks for an empty comment and then calls initUIData, which fills defaults and sends the
 * request. The assessmentActivity field is shared by every listener and callback; onDestroy sets
 * it to null, so network callbacks that arrive after the screen is gone show nothing.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.going.CommonBuyActivity;
import com.evlavex.android.zhanpianyi.activity.going.GoingActivity;
import com.evlavex.android.zhanpianyi.activity.going.MerchantsActivity;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.ClearPersonalData;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.evlavex.android.zhanpianyi.widget.dialog.AlertDialogUI;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

public class AssessmentActivity extends BaseBackActivity {
	/**
	 * Holds this activity so anonymous listeners and callbacks can reach it; it is null once
	 * onDestroy has run, and the callbacks test for that.
	 */
	private AssessmentActivity assessmentActivity;
	private TextView titleView;
	private EditText commentEdit;
	private RatingBar storeEnvironment, storeService, conscienceProduct;
	/**
	 * Set to true by the matching rating listener; initUIData uses them to tell whether the user
	 * touched each bar.
	 */
	private boolean environmentIsChange = false, storeServiceIsChange = false,
			productIsChange = false;
	/**
	 * Scores on a 20 to 100 scale, derived from the star ratings; they are sent as environment,
	 * service and taste.
	 */
	private int environmentStarNum, storeServiceStarNum, productStarNum;
	private String storeId;
	private String type;
	private String orderId;
	private Button confirmBtn;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess);
		// Assigned before initUI so the listeners created there can use it.
		assessmentActivity = this;
		initUI();
	}

	private void initUI() {
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("评价");
		findView(R.id.left_title_img).setOnClickListener(this);
		commentEdit=(EditText) findView(R.id.commentEdit);
		storeEnvironment = (RatingBar) findView(R.id.environment_rat);
		storeService = (RatingBar) findView(R.id.service_rat);
		conscienceProduct = (RatingBar) findView(R.id.product_rat);
		
		// These extras must be set by the launching screen; type and orderId go into the request
		// body unchanged.
		storeId=getIntent().getStringExtra("storeid");
		type=getIntent().getStringExtra("type");
		orderId=getIntent().getStringExtra("orderId");
		confirmBtn=(Button) findView(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty comment only shows a warning toast, and no request is sent.
				if(commentEdit.getText().toString()==null||commentEdit.getText().toString()
						.equals("")){
					CustomToast.show(assessmentActivity,R.drawable.toast_worning,"评论不能为空！");
				}else{
					initUIData();
				}
			}
		});
		storeEnvironment.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// A rating of zero, or anything up to one, is pushed back to one star, so the
				// lowest score sent is 20.
				if (rating <= 1) {
					ratingBar.setRating(1);
					rating = 1;
				}
				// The cast applies to rating before the multiply, so fractions are dropped: 3.5
				// stars gives 3 * 20 = 60 and 5 stars gives 100.
				environmentStarNum = (int) rating * 20;
				environmentIsChange = true;
				MyLog.v("show--->", "现在的等级为 rating=" + rating + " ,环境--->"
						+ environmentStarNum);
			}
		});

		storeService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating <= 1) {
					ratingBar.setRating(1);
					rating = 1;
				}
				storeServiceStarNum = (int) rating * 20;
				storeServiceIsChange = true;
				MyLog.v("show--->", "现在的等级为 rating=" + rating + " ,服务----->"
						+ storeServiceStarNum);
			}
		});

		conscienceProduct
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (rating <= 1) {
							ratingBar.setRating(1);
							rating = 1;
						}
						productStarNum = (int) rating * 20;
						productIsChange = true;
						MyLog.v("show--->", "现在的等级为 rating=" + rating + " ,产品---->"
								+ productStarNum);
					}
				});
			// Reject emoji input
			commentEdit.setFilters(new InputFilter[]{new InputFilter() {
				// Matched against each inserted piece of text; the first two alternatives pair
				// surrogate ranges, and the third is a single BMP range.
				Pattern emoji =Pattern.compile(
					     "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
					     Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Only the inserted source is scanned, so text already in the field is never
					// re-checked.
					Matcher emojiMatcher = emoji.matcher(source);  
				    if (emojiMatcher.find()) { 
				    	CustomToast.show(assessmentActivity,R.drawable.toast_worning,"不支持表情输入！");
				        // Returning an empty string drops the whole insertion, not just the
				        // matching characters; returning null keeps the input as typed.
				        return "";  
				    }  
					return null; 
				}
			}});
			// Limit the comment to 100 characters
			commentEdit.addTextChangedListener(new TextWatcher() {
				// Caches the full text from onTextChanged so that afterTextChanged can measure its
				// length.
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				private boolean isEdit = true;
	
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = commentEdit.getSelectionStart();
					selectionEnd = commentEdit.getSelectionEnd();
					if (temp.length() > 100) {
						// Trims the overflow just before the cursor: typing at the end up to 103
						// characters puts the cursor at 103, so tempSelection is 100 and
						// characters 100 to 103 are deleted.
						int tempSelection = selectionStart - (temp.length() - 100);
						s.delete(tempSelection, selectionEnd);
						// setText triggers this watcher again, but by then the length is 100, so
						// the trim branch is skipped.
						commentEdit.setText(s);
						commentEdit.setSelection(tempSelection);
					}
				}
			});
	}

	private void initUIData() {
		// A bar the user never moved counts as full marks, so its score is 100.
		if(!environmentIsChange){
			environmentStarNum=100;
		}
		if(!productIsChange){
			productStarNum=100;
		}
		if(!storeServiceIsChange){
			storeServiceStarNum=100;
		}
		
		 // With no network, only a toast is shown and the scores stay as set above.
		 if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
		     CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		 } else {
		     // The saved login token goes in a header; the server's status -1 reply is handled
		     // below as a signed-out session.
		     String token = CommonSettingProvider.MainSet.getToken(this);
		     RequestParams params = new RequestParams();
		     params.addHeader("Content-Type", "application/json");
		     params.addHeader("token", token);
		     JsonObject jsonObject = new JsonObject();
		     jsonObject.addProperty("orderId", orderId);
		     jsonObject.addProperty("type", type);
		     jsonObject.addProperty("comment", commentEdit.getText().toString());
		     jsonObject.addProperty("environment", environmentStarNum);
		     jsonObject.addProperty("service", storeServiceStarNum);
		     jsonObject.addProperty("taste", productStarNum);
		     try {
				// If the encoding is rejected, the stack trace is printed and the request is still
				// sent without this body.
				params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
			 } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			 }
		     String url = "http://203.0.113.1:80/mobile/api/v1/order/comment";
		     MyLog.v(TAG, "url = " + url);
		     // The callback runs after the request finishes, which may be after this screen was
		     // destroyed; hence the null checks on assessmentActivity.
		     XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// When the activity is already destroyed, the reply is logged and otherwise
					// ignored.
					if(assessmentActivity!=null){
						Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap!=null){
							// status may arrive as a string or as a number
							String status;
							if(resultMap.get("status") instanceof String){
								status = (String) resultMap.get("status");
							}else{
								// A non-string status is cast to Double, so a numeric 1.0 becomes
								// "1" through intValue.
								status = String.valueOf(((Double) resultMap.get("status")).intValue());
							}
							MyLog.v(TAG, "status = " + status);
							if(status.equals("1")){
								CustomToast.show(AssessmentActivity.this, R.drawable.toast_right, "你的评价已提交成功！");
								// On success, and also on an unknown status, the screen leaves one
								// second after the toast.
								jumpBack1Second();
							}else if(status.equals("-1")){
								// Status -1 builds a dialog whose confirm button clears the stored
								// personal data and finishes this screen and any live order,
								// purchase, merchant and going screens held in their static
								// fields.
								final AlertDialogUI builder=new AlertDialogUI(assessmentActivity);
							    builder. setMessage(getResources().getString(R.string.cleanPerson));
							     builder.setPositiveButton("确定", new View.OnClickListener() {
							         @Override
							         public void onClick(View v) {
							         builder.dismiss();
							         ClearPersonalData.clearPersonalData(AssessmentActivity.this);
							         assessmentActivity.finish();
							         if (MyCommonOrderDetailActivity.myCommonOrderDetailActivity != null) {
							             MyCommonOrderDetailActivity.myCommonOrderDetailActivity.finish();
							         }
							         if (CommonBuyActivity.commonBuyActivity != null) {
							             CommonBuyActivity.commonBuyActivity.finish();
							         }
							         if (MerchantsActivity.merchantsActivity != null) {
							             MerchantsActivity.merchantsActivity.finish();
							         }
							         if (GoingActivity.goingActivity != null) {
							             GoingActivity.goingActivity.finish();
							         }
							         }
							         });	
							}else{
								//发生未知错误
								String errorInfo = (String) resultMap.get("message");
								// The server's message field is shown as is, then the screen
								// leaves just as on success.
								CustomToast.show(assessmentActivity, R.drawable.toast_worning, errorInfo);
								jumpBack1Second();
							}
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if(assessmentActivity!=null){
						// Shows the failure text from the HTTP library without retrying, and the
						// user stays on the form.
						CustomToast.show(assessmentActivity, R.drawable.toast_worning, msg);
					}
				}
			});
		 }

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before the superclass call so pending callbacks see null and skip their UI work.
		assessmentActivity = null;
		super.onDestroy();
	}

}
