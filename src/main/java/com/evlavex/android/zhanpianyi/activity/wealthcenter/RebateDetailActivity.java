/*
 * Lists four rebate types. Each row opens RebateDetailExpenceActivity with a "TYPE" extra holding
 * the name that MyApplication gives for that row's number, 1 to 4. The back image finishes the
 * screen.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.application.MyApplication;

/**
 * 投资详情---返利详情
 */
public class RebateDetailActivity extends BaseBackActivity {
	/**
	 * Shared by every click case and overwritten each time, so it only ever holds the most recent
	 * intent.
	 */
	Intent intent = null;
	
	private LinearLayout type1LL, type2LL, type3LL, type4LL;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail);
		findView();
	}

	/**
	 * findViewById
	 */
	private void findView() {
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("返利详情");

		// Row n here matches type number n passed to getRebateTypeName in onClick.
		type1LL = (LinearLayout) findView(R.id.rebate_detail_type_1);
		type2LL = (LinearLayout) findView(R.id.rebate_detail_type_2);
		type3LL = (LinearLayout) findView(R.id.rebate_detail_type_3);
		type4LL = (LinearLayout) findView(R.id.rebate_detail_type_4);

		type1LL.setOnClickListener(this);
		;
		type2LL.setOnClickListener(this);
		;
		type3LL.setOnClickListener(this);
		;
		type4LL.setOnClickListener(this);
		;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		// For example, tapping row 3 puts getRebateTypeName(3) under "TYPE"; the target activity
		// must read the same key.
		case R.id.rebate_detail_type_1:
			intent = new Intent(RebateDetailActivity.this, RebateDetailExpenceActivity.class);
			intent.putExtra("TYPE", MyApplication.getInstance().getRebateTypeName(1));
			startActivity(intent);
			break;
		case R.id.rebate_detail_type_2:
			intent = new Intent(RebateDetailActivity.this, RebateDetailExpenceActivity.class);
			intent.putExtra("TYPE", MyApplication.getInstance().getRebateTypeName(2));
			startActivity(intent);
			break;
		case R.id.rebate_detail_type_3:
			intent = new Intent(RebateDetailActivity.this, RebateDetailExpenceActivity.class);
			intent.putExtra("TYPE", MyApplication.getInstance().getRebateTypeName(3));
			startActivity(intent);
			break;
		case R.id.rebate_detail_type_4:
			intent = new Intent(RebateDetailActivity.this, RebateDetailExpenceActivity.class);
			intent.putExtra("TYPE", MyApplication.getInstance().getRebateTypeName(4));
			startActivity(intent);
			break;
		}
	}

}
