/*
 * Edits the store's contact phone. The field is prefilled from the "contactPhoneString" extra, and
 * initAction gives it a hint. Tapping 完成 checks the text and returns a passing value under
 * "storeContactPhone" with result code 6. The back arrow finishes with no result.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

/**
 * 我的店铺更换联系方式
 */
public class MyStoreContactWayActivity extends BaseBackActivity{
	
	TextView titleText, rightText;
	
	EditText descriptEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_chang_contact);
		findView();
		initAction();
	}
	
	/**
	 * 视图
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("联系方式");

		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);

		descriptEdit = (EditText) findView(R.id.store_name_edit);
		
		descriptEdit.setText(getIntent().getStringExtra("contactPhoneString"));
	}
	
	/**
	 * 初始化响应事件
	 */
	private void initAction() {
		descriptEdit.setHint("请输入联系方式");		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeContactPhone = descriptEdit.getText().toString();
			// Checks run in order, emptiness first and then length, so an empty field gets the
			// "请输入手机号" toast rather than the format one.
			if (StringUtils.isEmpty(storeContactPhone)) {
				CustomToast.show(MyStoreContactWayActivity.this, R.drawable.toast_worning, "请输入手机号");
			}else if (storeContactPhone.length()<11) {
				CustomToast.show(MyStoreContactWayActivity.this, R.drawable.toast_worning, "请输入正确的手机号");
			}
			else {
				Intent intent = new Intent();
				intent.putExtra("storeContactPhone", storeContactPhone);
				// Result code 6 is what the caller must match to read the storeContactPhone extra.
				this.setResult(6,intent);
				
				finish();
			}
			break;
		}

	}	
}
