/*
 * Shows the confirm-shipment screen with its title set and a back image that finishes it; this
 * screen handles no other clicks.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

/**
 * 投资中心----店铺商品管理-订单管理--待发货--确认发货
 */
public class OrderManagerConfirmActivity extends BaseBackActivity {

	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_stores_manage_confirm);
		findView();
	}
	
	private void findView(){
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("确认发货");
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; any other click is ignored.
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		}
	}
}
