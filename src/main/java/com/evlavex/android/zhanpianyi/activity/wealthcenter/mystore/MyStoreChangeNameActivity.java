/*
 * Edits the store name and returns it to the opening screen. onCreate calls only findView, which
 * binds the title bar, prefills the field from the "storeNameString" extra and installs an
 * emoji-rejecting input filter. Tapping 完成 returns a non-empty name under "storeName" with result
 * code 0, and the back arrow finishes with no result set.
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
 * 我的店铺更换名称
 */
public class MyStoreChangeNameActivity extends BaseBackActivity {

	TextView titleText, rightText;
	
	EditText storeNameEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_chang_name);
		findView();
	}
	
	/**
	 * 视图
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("店铺名称");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		
		storeNameEdit = (EditText) findView(R.id.store_name_edit);
		storeNameEdit.setText(getIntent().getStringExtra("storeNameString"));
		
		// Same filter as the WeChat screen. If the inserted text contains any code point in
		// U+1F000–U+1F7FF or U+2600–U+27FF, the whole insertion is dropped (returns "") and a
		// toast appears. Otherwise it returns null, which keeps the text unchanged.
		storeNameEdit.setFilters(new InputFilter[] {new InputFilter() {
            Pattern emoji = Pattern.compile(
                    "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Example: pasting "小店☀" is refused as a whole because ☀ (U+2600) matches, even
                // though "小店" on its own would pass.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                	CustomToast.show(MyStoreChangeNameActivity.this, R.drawable.toast_worning, "不支持表情输入！");
                    return "";
                }
                return null;
            }
        } 					
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storeName = storeNameEdit.getText().toString();
			// An empty name shows "店铺名称不能为空" and leaves the screen open, so no result is set.
			if (StringUtils.isEmpty(storeName)) {
				CustomToast.show(MyStoreChangeNameActivity.this, R.drawable.toast_worning, "店铺名称不能为空");
			}else {
				Intent intent = new Intent();
				intent.putExtra("storeName", storeName);
				// Result code 0 has the same value as Activity.RESULT_CANCELED; the new name
				// travels only in the storeName extra.
				this.setResult(0,intent);			
				finish();
			}		
			break;
		}
	}

}
