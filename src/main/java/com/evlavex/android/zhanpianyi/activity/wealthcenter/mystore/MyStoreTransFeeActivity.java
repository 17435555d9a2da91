/*
 * Lets the user edit a free-text shipping fee description and hands it back to the calling screen.
 * The field is prefilled from the "transfeeString" extra. Tapping the right title text with
 * non-empty text returns it under "storeTransFee" with result code 7. The back image finishes
 * without setting a result.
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

public class MyStoreTransFeeActivity extends BaseBackActivity {
	EditText descriptEdit;
	TextView rightText,titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_fee_descript);
		findView();
		initAction();
	}
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("运费描述");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		descriptEdit = (EditText) findView(R.id.et_input_info);
		descriptEdit.setText(getIntent().getStringExtra("transfeeString"));
		
		// 拒绝包含表情符号的输入
		descriptEdit.setFilters(new InputFilter[] { new InputFilter() {
			Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				
				// Android calls this filter on each edit, and source is the text being inserted.
				// The whole source is matched rather than only start to end, so if any character
				// matches, returning "" drops the entire insertion, not just the emoji. Returning
				// null accepts the input unchanged.
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					CustomToast.show(MyStoreTransFeeActivity.this, R.drawable.toast_worning, "不支持表情输入！");
					return "";
				}
				return null;
			}
		}});	
	}
	private void initAction()
	{	
		
		// The hint only shows while the field is empty, so it is seen when the "transfeeString"
		// extra was absent or empty.
		descriptEdit.setHint("在华东地区100件商品内运费0元每增加1件商品运费增加0元"+"\n"
				+"在偏远地区有可能不支持快递请事先与店主联系");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {  
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeTransFee = descriptEdit.getText().toString();
			// Only emptiness is checked here; any other text is returned as typed.
			if (StringUtils.isEmpty(storeTransFee))
			{
				CustomToast.show(this, R.drawable.toast_worning, "请输入运费描述");
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("storeTransFee",storeTransFee);
				// Result code 7 is used instead of RESULT_OK, so the caller must check for 7
				// before reading "storeTransFee".
				setResult(7,intent);
				finish();
			}
			break;
		}
	}
}
