/*
 * Helpers for screens with a title-bar back button. A click on left_title_img finishes the screen.
 * The other methods close the screen after a delay or wrap the activity-result round trip.
 */
package com.evlavex.android.zhanpianyi;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

/**
 * 带返回按钮（left_title_img）的界面基类
 */
public class BaseBackActivity extends BaseActivity {

	/** 返回键延时（毫秒），让提示先显示出来 */
	private static final long BACK_DELAY = 1000L;

	/**
	 * 约1秒后关闭当前界面
	 */
	public void jumpBack1Second() {
		// The Handler binds to the calling thread's looper, so call this from a thread that has
		// one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, BACK_DELAY);
	}

	/**
	 * 带结果码和{key, value} String extras关闭当前界面
	 */
	public void finishForResult(int resultCode, String[][] kv) {
		Intent data = new Intent();
		for (String[] pair : kv) {
			data.putExtra(pair[0], pair[1]);
		}
		// The result must be set before finish() so the caller receives it.
		setResult(resultCode, data);
		finish();
	}

	/**
	 * 跳转到下一个界面并等待其结果
	 */
	public void loadNextForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_img) {
			finish();
		}
	}
}
