/*
 * Shows the confirmation code for a placed order as a QR image and as spaced text, along with the
 * money amounts passed by the caller. initData reads every value from the intent extras before
 * findView builds the QR payload and fills the labels, so those two calls must stay in that order.
 * The title-bar text opens the order's detail screen, chosen by type. Save writes a QR image of
 * the bare code to the gallery, on the first tap only.
 */
package com.evlavex.android.zhanpianyi.activity.going;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyCommonOrderDetailActivity;
import com.evlavex.android.zhanpianyi.activity.personalcenter.MyLifeOrderDetailActivity;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认消费订单页面
 * 
 */
public class ConfirmationCodeActivity extends BaseBackActivity {
	private String payMoney;
	private String useCrite;
	private String needPay;
	private String confirmationCode;//确认码
	private TextView amnountTv, useCriteTv, needpayTv, QR2codestring,
			useVoucherTv;

	private TextView rightText;

	private ImageView QR2code;
	private static ConfirmationCodeActivity confirmationCodeActivity;
	private LinearLayout voucherLin;
	// 防止用户二次点击相册按钮。
	private boolean isFirstClick = true;
	
	private String memberCanGetMoney = "";
	private String id= "";
	/**
	 * 1 selects the ordinary-order label and detail screen, and 2 the life-order detail screen;
	 * any value but 1 gets the activity-order label.
	 */
	private int type;
	/**
	 * When true, the voucher row is shown with an amount derived from the three money values.
	 */
	private boolean iscommon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confirmationCodeActivity = this;
		setContentView(R.layout.confirm_code_activity);
		initData();
		findView();
		

	}

	private void initData() {
		if (getIntent() != null) {
			// getExtras must be non-null here, since every value is read from it; missing string
			// keys come back null.
			payMoney = getIntent().getExtras().getString("payMoney");
			useCrite = getIntent().getExtras().getString("useCrite");
			needPay = getIntent().getExtras().getString("needPay");
			confirmationCode = getIntent().getExtras().getString(
					"confirmationCode");
			memberCanGetMoney = getIntent().getExtras().getString("memberCanGetMoney");
			id = getIntent().getExtras().getString("id");
			type = getIntent().getExtras().getInt("type");
			iscommon = getIntent().getExtras().getBoolean("iscommon", false);
		} else {
			finish();
		}
	}

	private void findView() {
		((TextView) findViewById(R.id.title_text)).setText("确认消费订单");
		findView(R.id.left_title_img).setOnClickListener(this);
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("查看订单");
		rightText.setVisibility(View.VISIBLE);
		amnountTv = (TextView) findView(R.id.amnount_tv);//商家实收
		useCriteTv = (TextView) findView(R.id.use_crite_tv);//积分
		needpayTv = (TextView) findView(R.id.needpay_tv);//用户应付现金
		QR2codestring = (TextView) findView(R.id.QR2codestring);//生成二维码的字符串
		voucherLin = (LinearLayout) findView(R.id.voucher_lin);
		useVoucherTv = (TextView) findView(R.id.use_voucher_tv);
		QR2code = (ImageView) findView(R.id.QR2code);//生成二维码显示
		
		String ordername ;
		if(type == 1){
			ordername = "普通订单";
		}else{
			ordername = "活动订单";
		}
		try {
			// The QR encodes a JSON object with confirmationCode, ordermoney and ordername, drawn
			// 350 dp square; a JSONException only leaves the image empty.
			QR2code.setImageBitmap(ExtUtil.string2QRCode(
					StringToJson(confirmationCode, payMoney,ordername), UIUtil.Dp2Px(
							this, 350), UIUtil.Dp2Px(this, 350)));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String csString = confirmationCode;
		StringBuilder sb = new StringBuilder();

		// 每4个字符一组，以空格分隔
		for (int i = 0; i < 7; i++) {
			try {
				// Splits the code into at most seven 4-character groups, so characters after the
				// 28th are never shown. Once the start index passes the end, substring throws and
				// the catch skips that step.
				if ((i + 1) * 4 > csString.length()) {
					sb.append(csString.substring(i * 4, csString.length())).append(
							" ");
				} else {
					sb.append(csString.substring(i * 4, (i + 1) * 4)).append(" ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    // Long codes lose their last gaps. A 24-character code gives "aaaa bbbb cccc dddd eeee
	    // ffff" (29 characters); its last space is removed, so the tail reads "eeeeffff". At 28
	    // characters two spaces go, merging the last three groups.
	    if(sb.toString().trim().length()>=25 ){
	    	sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));
	    	if(sb.toString().trim().length()>=29){
	    		sb.deleteCharAt(sb.toString().trim().lastIndexOf(" "));
	    	}
	    } 
		String csString2 = sb.toString().trim();
		QR2codestring.setText(csString2);
		amnountTv.setText(payMoney+"元");
		useCriteTv.setText(useCrite);
		needpayTv.setText(needPay+"元");
		((TextView) findViewById(R.id.confirm_this_credit)).setText(memberCanGetMoney);
		if(iscommon){
			// The voucher amount is what remains after points and cash: 100 - 10 - 80 gives
			// "10.0". Non-numeric text throws NumberFormatException.
			useVoucherTv.setText(Double.valueOf(payMoney) - Double.valueOf(useCrite) - Double.valueOf(needPay) +"");
			voucherLin.setVisibility(View.VISIBLE);
		}

	}

	private String StringToJson(String confirmationCode, String ordermoney, String ordername
			) throws JSONException {
		JSONObject member1 = new JSONObject();
		member1.put("confirmationCode", confirmationCode);
		member1.put("ordermoney", ordermoney);
		member1.put("ordername", ordername);
		return member1.toString();

	}

	/**
	 * 用户点击保存按钮的方法
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void Save(View view) {
		// Only the first tap saves; later taps just send the user to the gallery.
		if (isFirstClick) {
			isFirstClick = false;
			this.getContentResolver();
			// Saves a QR of the bare code, not of the JSON payload shown on screen.
			MediaStore.Images.Media.insertImage(this.getContentResolver(),
					ExtUtil.string2QRCode(confirmationCode,
							UIUtil.Dp2Px(this, 350), UIUtil.Dp2Px(this, 350)),
					"myPhoto", "this is a Photo");
			// 更新相册
			this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(new File("/sdcard/Boohee/image.jpg"))));
			CustomToast.show(this, R.drawable.toast_right, "已成功保存至手机相册");
		} else {
			CustomToast.show(this, R.drawable.toast_right, "请去相册查看");
		}
	}

	@Override
	protected void onDestroy() {
		confirmationCodeActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			Intent intent = null;
			// Only types 2 and 1 pick a target screen; for any other value the intent stays null.
			if(type == 2){
				 intent = new Intent(this , MyLifeOrderDetailActivity.class);
			}else if(type == 1){
				 intent = new Intent(this , MyCommonOrderDetailActivity.class);
			}
			
			Bundle b = new Bundle();
			// The detail screen receives the order id in the extras under "id".
			b.putString("id", id);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
