/*
 * Shows a fixed store-detail layout whose title is set to a constant string. A tap on the phone,
 * navigation, micro-site, subscribe or pay area shows a toast naming that action, and the back
 * image closes the screen. findView registers this activity as the listener for every one of these
 * views, and a single onClick switch dispatches on the view id.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

public class AngelShareStoreDetailActivity extends BaseBackActivity {
	private TextView titleText;
	private LinearLayout storePhoneLL,storeInfoNavigationLL,microNetLL;
	private Button storeSubscribeBtn,storePayBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wealth_center_shareangel1);
		
		findView();
	}
	
	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("商家姓名");
		storePhoneLL = (LinearLayout) findView(R.id.store_phone_linear);
		storeInfoNavigationLL = (LinearLayout) findView(R.id.store_info_navigation_btn);
		microNetLL = (LinearLayout) findView(R.id.micro_net);
		// The field names differ from the ids: store_pay_btn is bound to storeSubscribeBtn and
		// store_pay_btn2 to storePayBtn. onClick matches on the ids, not the fields.
		storeSubscribeBtn = (Button) findView(R.id.store_pay_btn);
		storePayBtn = (Button) findView(R.id.store_pay_btn2);
		
		storePhoneLL.setOnClickListener(this);
		storeInfoNavigationLL.setOnClickListener(this);
		microNetLL.setOnClickListener(this);
		storeSubscribeBtn.setOnClickListener(this);
		storePayBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches an id registered in findView. Ids not listed fall to default and do
		// nothing.
		switch (v.getId()) {
			case R.id.left_title_img:
				finish();
				break;
			case R.id.store_phone_linear:
				CustomToast.show(AngelShareStoreDetailActivity.this, R.drawable.toast_right, "电话");
				break;
			case R.id.store_info_navigation_btn:
				CustomToast.show(AngelShareStoreDetailActivity.this, R.drawable.toast_right, "地址");
				break;
			case R.id.micro_net:
				CustomToast.show(AngelShareStoreDetailActivity.this, R.drawable.toast_right, "微官网");
				break;
			case R.id.store_pay_btn:
				CustomToast.show(AngelShareStoreDetailActivity.this, R.drawable.toast_right, "立即预约");
				break;
			case R.id.store_pay_btn2:
				CustomToast.show(AngelShareStoreDetailActivity.this, R.drawable.toast_right, "立即支付");
				break;
			default:
				break;
		}
	}
}
