/*
 * Collects a carrier name and tracking number for shipping an order and hands them, with the
 * orderNo from its own Intent, to StoreOrderManageWaitActivity; no network request is made here.
 * The confirm button starts that screen with isLogistics set to true and then finishes this one,
 * while the back image only finishes.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

/**
 * 确认发货
 * 
 */
public class StoreOrderManagerConfirmActivity extends BaseBackActivity {

	private StoreOrderManagerConfirmActivity storeOrderManagerConfirmActivity = null;
	
	private Button btn_confirm;
	private TextView titleText;
	Intent intent;

	private EditText logisticsEdt , logisticsNoEdt;
	private String logistics, logisticsNo, orderNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_stores_manage_confirm);
		storeOrderManagerConfirmActivity = this;

		findView();
	}

	private void findView() {
		intent = getIntent();
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView)findView(R.id.title_text);
		titleText.setText("确认发货");
		
		logisticsEdt = (EditText) findView(R.id.logistics_company);
		logisticsNoEdt = (EditText) findView(R.id.logistics_num);
		btn_confirm = (Button)findView(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		// orderNo is passed through unchanged to the next screen.
		orderNo = getIntent().getStringExtra("orderNo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.btn_confirm:
			// This local Intent is separate from the intent field; both inputs are trimmed, and
			// empty fields are still forwarded as empty strings.
			Intent intent = new Intent();
			intent.setClass(storeOrderManagerConfirmActivity, StoreOrderManageWaitActivity.class);
			intent.putExtra("isLogistics", true);
			intent.putExtra("orderNo", orderNo);
			intent.putExtra("logistics", logisticsEdt.getText().toString().trim());
			intent.putExtra("logisticsNo", logisticsNoEdt.getText().toString().trim());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
}
