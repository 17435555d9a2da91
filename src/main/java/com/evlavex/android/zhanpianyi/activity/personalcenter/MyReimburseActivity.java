/*
 * Lets the user pick vouchers to refund and submit one refund request per voucher. onCreate starts
 * an asynchronous load of refund reasons and keeps only the intent's vouchers whose statusDesc is
 * "未消费". It also blocks emoji in the free-text reason field. ReimburseAdapter reports checkbox
 * changes through addUserToSend, which keeps dataMaps and the displayed total in step. Reason
 * checkboxes feed checkedInfo, which keeps the reason buffer. On submit, getData sends one POST
 * per selected voucher. The refundPending and refundSucceeded counters let onRefundFinished show a
 * single summary only after every reply has arrived.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evlavex.android.zhanpianyi.adapter.ReimburseAdapter;
import com.evlavex.android.zhanpianyi.config.MyConfig;
import com.evlavex.android.zhanpianyi.network.XutilsHttpClient;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.utils.JsonUtil;
import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.AbListView;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * @类名称 : MyReimburseActivity.java
 * @描述：申请退款
 * 
 */
public class MyReimburseActivity extends BaseBackActivity implements ReimburseAdapter.IOnClickCollCheckBoxListener{
	private TextView titleView;
	private ReimburseAdapter reimburseAdapter;
	private AbListView mListView,reasonListView;
	/**
	 * Vouchers currently checked in the list. addUserToSend adds and removes entries, and the
	 * submit button passes this live list to getData.
	 */
	private List<Map<String, Object>> dataMaps;
	private ProgressDialog progress;
	
	private List<Map<String, Object>> dataList;
	private List<Map<String, Object>> noConsumdataList;
	private TextView refundPriceView;
	/**
	 * Treated as the same value for every voucher: totals are this value times the number of
	 * selected or refunded vouchers.
	 */
	private double currentPrice;//当前券面额
	private Button confirmBtn;
	private MyReimburseActivity myReimburseActivity;
	private EditText otherReasonEdt;
	private ReasonRefundAdapter reasonRefundAdapter;
	/**
	 * Checked reason texts in the order they were checked, each ending with ';', for example
	 * "A;B;". Kept in this shape so checkedInfo can find and cut one entry.
	 */
	StringBuffer reason = new StringBuffer();
	/**
	 * Rebuilt on each submit from the checked reasons plus the trimmed free text, so repeated
	 * submits do not pile up text.
	 */
	private String allReasons = "";
	/**
	 * Incremented just before each send and decremented once per reply in onRefundFinished.
	 */
	private int refundPending;//未返回的退款请求数
	private int refundSucceeded;//退款成功的券数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund);
		myReimburseActivity = this;
		dataMaps = new ArrayList<Map<String, Object>>();
		getReasonData();
		findview();
		initData();
		// Runs on every insertion into the free-text field. If any character of the inserted chunk
		// falls in the listed surrogate ranges or U+2600–U+27FF, the whole chunk is dropped by
		// returning "". Otherwise returning null accepts the text unchanged.
		otherReasonEdt.setFilters(new InputFilter[] {
				new InputFilter() {
					//正则表达式限制不能输入表情
					Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
							Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Matches against the whole source sequence, not just start..end, so a
						// paste holding one emoji is rejected entirely.
						Matcher emojiMatcher = emoji.matcher(source);
						if (emojiMatcher.find()) {
							CustomToast.show(myReimburseActivity, R.drawable.toast_worning, "不支持表情输入！");
							return "";
						}
						return null;
					}
				} });
	}
	private void findview() {
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("申请退款");
		otherReasonEdt = (EditText) findView(R.id.other_reason);
		findView(R.id.left_title_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpBack();
			}
		});
		refundPriceView = (TextView)findView(R.id.refund_price);
		mListView = (AbListView) findView(R.id.list);
		reasonListView = (AbListView) findView(R.id.reason_list);
		confirmBtn = (Button)findView(R.id.btn_submit);
		noConsumdataList = new ArrayList<Map<String,Object>>();
		
		// The "voucherList" extra must be present, since its size is read right away. Every map in
		// it needs a non-null "statusDesc", because equals is called on it.
		dataList = (List<Map<String, Object>>) getIntent().getSerializableExtra("voucherList");
		// Falls back to 0 when the caller passes no price, which makes every displayed total 0.
		currentPrice = getIntent().getDoubleExtra("currentPrice", 00);
		for(int i = 0;i < dataList.size() ; i ++){
			if(dataList.get(i).get("statusDesc").equals("未消费")){
				noConsumdataList.add(dataList.get(i));
			}
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(dataMaps);
			}
		});
	}
	
	/**
	 * 申请退款原因
	 */
	private void getReasonData() {
		MyLog.v(TAG, "getReceiveCash()");
		String token = CommonSettingProvider.MainSet.getToken(myReimburseActivity);
		// Without a network only a toast is shown and no dialog is created, so the reason list
		// stays empty.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(myReimburseActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// The dialog is created once and reused by the callbacks; onStart shows it again and
			// onSuccess and onFailure dismiss it.
			if (progress == null) {
				progress = ProgressDialog.show(this, null, getString(R.string.waiting));
				progress.setCancelable(true);
			}
			RequestParams params = new RequestParams();
			params.addHeader("token", token);
			String url = "http://203.0.113.10:80/mobile/api/v1/order/refund/reasons";
			MyLog.v(TAG, "url = "+url);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET,url,params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							// onDestroy nulls this reference, so a reply arriving after the screen
							// closes touches no views.
							if (myReimburseActivity != null) {
								progress.dismiss();
								Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = "";
									// The server's status may arrive as text or as a parsed number
									// (cast here as Double). A number is narrowed to int first, so
									// 1.0 becomes "1" and compares equal.
									if (resultMap.get("status") instanceof String) {
										error = (String) resultMap.get("status");
									} else {
										error = String.valueOf((int) ((Double)resultMap.get("status")).doubleValue());
									}
									MyLog.v(TAG, "error = " +error);
									if (error.equals("1")) {
										// Each reason map must carry a "value", which
										// ReasonRefundAdapter shows as the checkbox label.
										List<Map<String,Object>> reasonList = (List<Map<String, Object>>) resultMap.get("reasons");
										reasonRefundAdapter = new ReasonRefundAdapter(myReimburseActivity, reasonList);
										reasonListView.setAdapter(reasonRefundAdapter);
									}else {
										String errorInfo = (String)resultMap.get("message");
										CustomToast.show(myReimburseActivity, R.drawable.toast_right, errorInfo);
									}
								}
							}
						}
						
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (myReimburseActivity != null) {
								progress.show();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = "+msg+"****error-->"+error.getExceptionCode()+"***"+error.getStackTrace());
							if (myReimburseActivity != null) {
								progress.dismiss();
							}
						}
					});
		}

	}
	
	private void initData() {
		// The emptiness check is on the full incoming list, so the adapter is still attached when
		// vouchers exist but none are unconsumed.
		if(dataList.size() != 0){
			reimburseAdapter = new ReimburseAdapter(myReimburseActivity, noConsumdataList);
			mListView.setAdapter(reimburseAdapter);
			reimburseAdapter.setCheckBoxClickListener(this);
		}
		
	}
	
	@Override
	public void addUserToSend(Map<String, Object> dataMap,boolean isChecked) {
		if(isChecked){
			dataMaps.add(dataMap);
			MyLog.v("ZMY------->", dataMap.get("code").toString());
		}else{
			// Removal relies on Map.equals, so the adapter must pass back the same entry it
			// reported when checking.
			dataMaps.remove(dataMap);
		}
		refundPriceView.setText(changeDouble(Double.valueOf(currentPrice*dataMaps.size()))+"");
	}
	
	
	/**
	 * 申请退款
	 */
	private void getData(final List<Map<String, Object>> dataMaps_) {
		// 选中的理由加上输入的其他理由，不写回 reason，避免重复提交时累加
		allReasons = reason.toString() + otherReasonEdt.getText().toString().trim();
		// Validation order: vouchers first, then reasons. A failed check only shows a toast and
		// sends nothing.
		if(dataMaps_.size() == 0){
			CustomToast.show(myReimburseActivity, R.drawable.toast_worning, "请选择退款团购券");
		}else{
			if(allReasons.equals("") || allReasons == null){
				CustomToast.show(myReimburseActivity, R.drawable.toast_worning, "请选择一个退款理由");
			}else{
				// Every selected voucher gets its own request carrying the same reason text. If
				// the network drops partway, the loop returns early. Requests already sent still
				// finish through onRefundFinished.
				for(int i = 0;i < dataMaps_.size();i++){
					if (!XutilsHttpClient.isNetWorkAvaiable(myReimburseActivity)) {
						CustomToast.show(myReimburseActivity, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
						return;
					}
					String token = CommonSettingProvider.MainSet.getToken(myReimburseActivity);
					RequestParams params = new RequestParams();
					params.addHeader("Content-Type", "application/json");
					params.addHeader("token", token);
					// Body is a JSON object with the voucher "code" and the combined "reason",
					// sent as UTF-8 with a JSON content type.
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("code", dataMaps_.get(i).get("code").toString());
					jsonObject.addProperty("reason", allReasons);
					try {
						params.setBodyEntity(new StringEntity(jsonObject.toString(), MyConfig.CHARSET_UTF8));
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					
					String url = "http://203.0.113.10:80/mobile/api/v1/coupon/refund";
					// The counter goes up before send, so an early reply cannot bring it to zero
					// while later requests are still unsent.
					refundPending++;
					XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,url,params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									MyLog.v(TAG, responseInfo.result);
									if (myReimburseActivity != null) {
										Map<String, Object> resultMap = (Map<String, Object>) JsonUtil.jsonToMap(responseInfo.result);
										if (resultMap != null) {
											String status = "";
											if (resultMap.get("status") instanceof String) {
												status = (String) resultMap.get("status");
											} else {
												status = String.valueOf((int) ((Double)resultMap.get("status")).doubleValue());
											}
											MyLog.v(TAG, "status = " +status);
											// Successes are only counted here; a failing reply
											// shows its server message straight away.
											if (status.equals("1")) {
												refundSucceeded++;
											}else {
												String errorInfo = (String)resultMap.get("message");
												CustomToast.show(myReimburseActivity, R.drawable.toast_right, errorInfo);
											}
										}
										// Called even when the reply does not parse, so each
										// request lowers refundPending exactly once.
										onRefundFinished();
									}
								}
								@Override
								public void onFailure(HttpException error, String msg) {
									MyLog.v(TAG, "onFailure() : msg = "+msg);
									if (myReimburseActivity != null) {
										CustomToast.show(myReimburseActivity, R.drawable.toast_right, msg);
										onRefundFinished();
									}
								}
							});
				}
			}
			
		}
	}
	
	/**
	 * Only the last reply to arrive gets past the first check. For example, with 3 sent and 2
	 * succeeded, the third reply brings pending to 0 and the toast shows currentPrice × 2. If
	 * nothing succeeded, the screen stays open. The reset keeps a stray extra call from leaving
	 * the counter negative.
	 */
	private void onRefundFinished() {
		if (--refundPending > 0) {
			return;
		}
		refundPending = 0;
		if (refundSucceeded > 0) {
			CustomToast.show(myReimburseActivity, R.drawable.toast_right, "申请退款成功,"+changeDouble(currentPrice*refundSucceeded)+"元已返还至您的乐账户");
			refundSucceeded = 0;
			jumpBack1Second();
		}
	}

	/**
	 * Shows the server's refund reasons as checkboxes. Each check change is routed to checkedInfo
	 * with the row's "value" text. The count is cached from the list at construction and in
	 * refreshData.
	 */
	class ReasonRefundAdapter extends BaseAdapter {
		private String 	TAG = ReimburseAdapter.class.getSimpleName();
		private List<Map<String, Object>> datas;
		private int size;

		public ReasonRefundAdapter(Activity activity, List<Map<String, Object>> datas) {
			this.datas = datas;
			this.size = datas.size();
		}

		public void refreshData(List<Map<String, Object>> datas) {
			this.datas = datas;
			this.size = datas.size();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on each call but replaced by the stored tag when a row view
			// is recycled.
			ViewHolder mHolder = new ViewHolder();
			final Map<String, Object> mDataMap = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(myReimburseActivity).inflate(R.layout.refund_reason_item, null);
				mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.reason_item_checkbox);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.checkBox.setText("  "+mDataMap.get("value").toString());
			// The listener is replaced on every bind, so a recycled row reports the reason of the
			// position it now shows.
			mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					checkedInfo(mDataMap.get("value").toString(),isChecked);
				}
			});
			return convertView;
		}
		class ViewHolder {
			private CheckBox checkBox;
		}
	}
	
	/**
	 * 标记选中的退款理由
	 *
	 */
	private void checkedInfo(String checkboxReason,boolean isChecked){
		// Example: checking A then B gives "A;B;". Unchecking A searches ";A;B;" for ";A;", found
		// at 0, and deletes 0..2, leaving "B;". The extra leading ';' shifts the search text right
		// by one while the match also starts one earlier with ';'. So the index found is exactly
		// where the reason starts in the real buffer, and only a whole entry matches.
		if(isChecked){
			reason.append(checkboxReason + ";");
		}else{
			// 删除该理由所在的那一段 "理由;"，而不是末尾一段
			int start = (";" + reason).indexOf(";" + checkboxReason + ";");
			if(start >= 0){
				reason.delete(start, start + checkboxReason.length() + 1);
			}
		}
		// Holds only the checked reasons here; getData appends the free text when submitting.
		allReasons = reason.toString();
	}
	
	@Override
	protected void onDestroy() {
		// Nulled before the base teardown so pending HTTP callbacks see it and skip UI work.
		myReimburseActivity = null;
		super.onDestroy();
	}
	/**
	 * 把金额格式化为两位小数
	 *
	 */
	public  double changeDouble(Double dou){
		// US symbols force a '.' decimal separator so parseDouble can read the text back.
		// parseDouble also ignores the pattern's trailing space. For example, 76.456 formats to
		// "76.46 " and returns 76.46. Because a double comes back, 76.50 prints as 76.5.
		NumberFormat nf = new DecimalFormat("0.00 ", new DecimalFormatSymbols(Locale.US));
		return Double.parseDouble(nf.format(dou));
	}
}
