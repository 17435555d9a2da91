/*
 * Shows a static report screen whose only behavior is its title text and a back image that closes
 * it; a static field points to the instance while it is alive.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;

/**
 * 举报页面
 */
public class ReportShopingActivity extends BaseBackActivity {

	private static final String TAG = ReportShopingActivity.class.getSimpleName();

	public static ReportShopingActivity reportShopingActivity;

	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportShopingActivity = this;
		setContentView(R.layout.activity_reportshoping);
		findView();
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points to this instance, so destroying an older
		// screen never wipes the reference a newer one set in onCreate.
		if (reportShopingActivity == this) {
			reportShopingActivity = null;
		}
		super.onDestroy();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("举报");
		findView(R.id.left_title_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		default:
			break;
		}
	}

}
