/*
 * Lets the user edit the store's WeChat ID and hands it back to the screen that opened this one.
 * onCreate inflates the layout. findView wires the title bar and prefills the field from the
 * "wetchatString" extra, and initAction then sets the hint. Tapping 完成 returns non-empty text
 * under the "storeWetchat" extra with result code 5. The back arrow finishes without setting a
 * result.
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

/**
 * 我的店铺更换微信号
 */
public class MyStoreBindWetchatActivity extends BaseBackActivity{

	TextView titleText, rightText;
	
	EditText descriptEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_chang_wetchat);
		findView();
		initAction();
	}
	
	/**
	 * 视图
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("微信号");

		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);

		descriptEdit = (EditText) findView(R.id.wetchat_edit);
		
		descriptEdit.setText(getIntent().getStringExtra("wetchatString"));
		
		// setFilters replaces every filter set earlier, so a maxLength from XML would no longer
		// apply to this field.
		descriptEdit.setFilters(new InputFilter[] {new InputFilter() {
            // Matches code points U+1F000–U+1F7FF and the symbol range U+2600–U+27FF. The case
            // flags change nothing for these ranges.
            Pattern emoji = Pattern.compile(
                    "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole source is scanned, not only the start..end slice. Pasting "abc☀" drops
                // all four characters, because returning "" replaces the entire insertion, while
                // returning null keeps it as typed.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                	CustomToast.show(MyStoreBindWetchatActivity.this, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        } 					
		});

	}
	
	/**
	 * 初始化响应事件
	 */
	private void initAction() {
		descriptEdit.setHint("请输入微信号");		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeWetchat = descriptEdit.getText().toString();
			// Empty input only shows a toast; the screen stays open so the user can keep typing.
			if (StringUtils.isEmpty(storeWetchat)) {
				CustomToast.show(MyStoreBindWetchatActivity.this, R.drawable.toast_worning, "请输入微信号");
			}
			else {
				Intent intent = new Intent();
				intent.putExtra("storeWetchat", storeWetchat);
				// The caller receives 5 instead of RESULT_OK, so it has to match on 5 to read the
				// storeWetchat extra.
				this.setResult(5, intent);
				finish();
			}
			break;
		}

	}	
}
