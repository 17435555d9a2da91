/*
 * Edits a store announcement: the text arrives in the storeAnnouncementString extra and goes back
 * to the caller under storeAnnouncement with result code 2. An input filter rejects typed or
 * pasted text that matches an emoji pattern, and an empty entry is refused with a toast.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.StringUtils;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyStoreAnnouncementActivity extends BaseBackActivity {

	TextView titleText;
	TextView rightText;
	EditText descriptEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_fee_descript);
		
		findView();
		initAction();
	}

	private void findView() {
		titleText = (TextView)findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("店铺公告");
		
		rightText = (TextView)findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		
		descriptEdit = (EditText)findView(R.id.et_input_info);
		// Prefills the editor with the announcement passed in by the caller, so the user edits the
		// existing text.
		descriptEdit.setText(getIntent().getStringExtra("storeAnnouncementString"));
		// 过滤表情输入
		descriptEdit.setFilters(new	InputFilter[] { new	InputFilter() { 
																														// If any character of the inserted chunk matches the
																														// pattern, the whole chunk is replaced by an empty
																														// string and a warning toast is shown. Pasting "hi"
																														// plus one emoji therefore drops all three
																														// characters, not just the emoji. Returning null
																														// keeps the input unchanged.
																														Pattern emoji = Pattern .compile( "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", 	Pattern.UNICODE_CASE 	| Pattern.CASE_INSENSITIVE); @Override
															public CharSequence filter (CharSequence source,int start,int end,Spanned dest,int dstart,int dend) {
																Matcher emojiMatcher = emoji.matcher(source);
																if (emojiMatcher.find()){
																	CustomToast.show(MyStoreAnnouncementActivity.this, R.drawable.toast_worning, "不支持表情输入！");
																	return "" ; }return null ; }
														} });;
	}
	private void initAction() {
		descriptEdit.setHint("请输入店铺公告");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeAnnouncement = descriptEdit.getText().toString();
			// An empty announcement keeps the screen open with a toast, and no result is set.
			if(StringUtils.isEmpty(storeAnnouncement)){
				CustomToast.show(this, R.drawable.toast_worning, "请输入店铺公告内容");
			}else{
				Intent intent = new Intent();
				intent.putExtra("storeAnnouncement", storeAnnouncement);
				// The text is delivered with result code 2 rather than RESULT_OK.
				setResult( 2 , intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
