/*
 * Collects a store invitation code in a ClearEditText and returns it to the caller. findView binds
 * the title bar and the input. onClick checks the code's length, then finishes with it under
 * "storeInvitecode" and result code 3. initAction builds a hint in which one fixed phrase of the
 * store_invitecode_edit_hint string is coloured with R.color.yaoqingm.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.ClearEditText;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

/**
 * 我的店铺更换邀请码
 */
public class MyStoreInviteCodeActivity extends BaseBackActivity {

	TextView titleText, rightText;
	
	ClearEditText descriptEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_invitecode_edit);
		findView();
	}

	/**
	 * 视图
	 */
	private void findView() {

		titleText = (TextView) findView(R.id.title_text);
		rightText = (TextView) findView(R.id.right_title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("邀请码");
		
		rightText.setOnClickListener(this);		
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
				
		descriptEdit = (ClearEditText) findView(R.id.et_input_info);
		
	}
	
	/**
	 * 初始化响应事件
	 */
	private void initAction() {
        String tishi = getString(R.string.store_invitecode_edit_hint);
		// indexOf returns -1 if the resource text lacks the phrase, and setSpan then throws for a
		// negative start. The string resource and this literal must therefore stay in step.
		int fstart = tishi.indexOf("请直接填写923850.");
		// fend is exclusive: start plus the phrase length. For example, a phrase found at index 4
		// is spanned from 4 up to 4 plus its length.
		int fend = fstart + "请直接填写923850.".length();
		
		SpannableStringBuilder style = new SpannableStringBuilder(tishi);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yaoqingm)), fstart,
				fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The spanned hint keeps its colour because setHint takes a CharSequence; a plain String
		// would lose the span.
		descriptEdit.setHint(style);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeInvitecode = descriptEdit.getText().toString();
			if (StringUtils.isEmpty(storeInvitecode)) {
				CustomToast.show(MyStoreInviteCodeActivity.this, R.drawable.toast_worning, "请输入邀请码");
			}else if (storeInvitecode.length()<6||storeInvitecode.length()>10) {
				CustomToast.show(MyStoreInviteCodeActivity.this, R.drawable.toast_worning, "邀请码长度应在6~10位之间");
			}else{
				Intent intent = new Intent();
				intent.putExtra("storeInvitecode", storeInvitecode);
				// Result code 3 is what the caller must match to read the storeInvitecode extra.
				this.setResult(3,intent);
				finish();
			}
			break;
		}
		
	}
	
	

}
