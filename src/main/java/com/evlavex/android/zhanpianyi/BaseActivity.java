package com.evlavex.android.zhanpianyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evlavex.android.zhanpianyi.utils.MyLog;

/**
 * 所有界面的基类：日志标签、查找控件、跳转下一界面与返回。
 * onCreate does not set a content view: subclasses set their own, and may still call
 * requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** Log tag: the simple name of the running screen's class. */
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
	}

	/**
	 * 查找控件
	 */
	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * 跳转到下一个界面，每个{key, value}作为String extra传入
	 */
	public void loadNext(Class<?> cls, String[]... kv) {
		Intent intent = new Intent(this, cls);
		for (String[] pair : kv) {
			intent.putExtra(pair[0], pair[1]);
		}
		startActivity(intent);
	}

	/**
	 * 返回上一个界面
	 */
	public void jumpBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
	}
}
