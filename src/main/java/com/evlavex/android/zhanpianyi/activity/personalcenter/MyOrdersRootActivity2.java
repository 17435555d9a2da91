/*
 * Menu screen listing five order categories; tapping one opens its order list through loadNext,
 * and the back image closes the screen. A static field holds the live instance between onCreate
 * and onDestroy so other code can reach it.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

public class MyOrdersRootActivity2 extends BaseBackActivity {

	/**
	 * Assigned in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static MyOrdersRootActivity2 myOrdersRootActivity2;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myOrdersRootActivity2 = this;
		setContentView(R.layout.activity_myordersroot2);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的订单");
		findView(R.id.left_title_img).setOnClickListener(this);
		findView(R.id.activity_order_rel).setOnClickListener(this);
		findView(R.id.hoetl_order_rel).setOnClickListener(this);
		findView(R.id.shoping_order_rel).setOnClickListener(this);
		findView(R.id.group_order_rel).setOnClickListener(this);
		findView(R.id.common_order_rel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the six views registered in findView reach this switch; any other id falls through
		// with no action.
		switch (v.getId()) {
		case R.id.left_title_img:
			this.finish();
			break;

		case R.id.group_order_rel:
			loadNext(MyGroupBuyOrderActivity.class);
			break;
		case R.id.activity_order_rel:
			loadNext(MyActiveOrderActivity.class);
			break;
		case R.id.common_order_rel:
			loadNext(MyCommonOrderActivity.class);
			break;
		case R.id.shoping_order_rel:
			loadNext(MyShopingOrderActivity.class);
			break;
		case R.id.hoetl_order_rel:
			loadNext(MyHotelOrderActivity.class);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		myOrdersRootActivity2 = null;
		super.onDestroy();
	}
}
