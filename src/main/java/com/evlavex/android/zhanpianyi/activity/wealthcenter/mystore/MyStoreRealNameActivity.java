/*
 * Edits the store owner's real name, reusing the activity_store_chang_name layout with its own
 * title and hint. The field is prefilled from the "realNameString" extra. 完成 requires non-empty
 * text in which every char passes isChinese, as checked by checkNameChese. A passing name is
 * returned under "storerealname" with result code 4. The back arrow finishes with no result.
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
 * 我的店铺更换姓名
 */
public class MyStoreRealNameActivity extends BaseBackActivity{
	
	TextView titleText, rightText;
	
	EditText descriptEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_chang_name);
		findView();
		initAction();
	}
	
	/**
	 * 视图
	 */
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("真实姓名");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);

		descriptEdit = (EditText) findView(R.id.store_name_edit);
		
		descriptEdit.setText(getIntent().getStringExtra("realNameString"));

	}
	
	/**
	 * 初始化响应事件
	 */
	private void initAction() {
		descriptEdit.setHint("请输入真实姓名");		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			String storerealname = descriptEdit.getText().toString();
			if (StringUtils.isEmpty(storerealname)) {
				CustomToast.show(MyStoreRealNameActivity.this, R.drawable.toast_worning, "请输入真实姓名");
			}else if (!checkNameChese(storerealname)) {
				CustomToast.show(MyStoreRealNameActivity.this, R.drawable.toast_worning, "真实姓名必须是汉字");
			}else {
				Intent intent = new Intent();
				intent.putExtra("storerealname", storerealname);
				this.setResult(4,intent);
				
				finish();
			}		
			break;
		}
		
	}
	
    /** 
     * 判断字符是否是中文 
     * @param c 字符 
     * @return 是否是中文 
     */  
    public boolean isChinese(char c) {  
       // Classifies one UTF-16 char by its Unicode block. A character outside the BMP arrives as
       // surrogate halves, whose blocks are not listed, so it fails.
       Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);  
       // Besides the ideograph blocks, General Punctuation and CJK Symbols and Punctuation are
       // accepted. So an em dash (U+2014) or "、" passes, while the Latin-1 middle dot U+00B7 does
       // not.
       if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS  
               || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS  
              || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A  
               ||ub == Character.UnicodeBlock.GENERAL_PUNCTUATION  
              || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION){  
           return true;  
        }  
       return false;  
    }  
    
    public boolean checkNameChese(String name) {  
       // Starts as true, so only a failing char can change the answer. An empty name returns true,
       // but onClick rejects empty input before calling this.
       boolean res = true;  
       char [] cTemp = name.toCharArray();  
       for(int i=0;i<name.length();i++){  
           // Stops at the first char outside the accepted blocks, so the rest of the name is not
           // examined.
           if(!isChinese(cTemp[i])){  
              res =false;  
               break;  
           }  
       }  
       return res;  
    } 

}
