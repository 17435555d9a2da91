/*
 * Shows the about screen, with a fixed title and a contact line set in findView. Its clickable
 * rows open the user agreement, the welcome pages or the phone dialer, and the back image closes
 * the screen. All clicks are routed through onClick by view id.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.utils.UIUtil;

/**
 * <p>
 * 关于乐分销界面
 * </p>
 */
public class MoreAboutLfxActivity extends BaseBackActivity implements
		View.OnClickListener {

	/**
	 * Held only as the context for the SIM toast; it is set in onCreate and cleared in onDestroy.
	 */
	private MoreAboutLfxActivity moreAboutLfxActivity;
	/**
	 * 版本显示
	 */
	private TextView versionText;
	/**
	 * 标题显示
	 */
	private TextView titleText;
	/**
	 *联系方式
	 */
	private TextView contactText;
	/**
	 *客服号码
	 */
	private String phoneno = "400-000-0000";
	/**
	 *电话管理者
	 */
	private TelephonyManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_lfx);
		moreAboutLfxActivity = this;
		findView();
	}

	private void findView() {
		// 默认值显示
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("关于乐分享");
		findView(R.id.left_title_img).setOnClickListener(this);
		versionText = (TextView) findView(R.id.version_txtView);
		contactText = (TextView) findView(R.id.contact_num);
		
		findView(R.id.rl_goodcomm).setOnClickListener(this);
		findView(R.id.rl_useragreement).setOnClickListener(this);
		findView(R.id.rl_welcome).setOnClickListener(this);
		findView(R.id.rl_contact).setOnClickListener(this);
		
		contactText.setText("客服电话                          400-000-0000");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_useragreement:

			loadNext(MoreUserAgreementActivity.class);
			break;
		case R.id.rl_welcome:
			loadNext(WelcomePageActivity.class);
			break;
		case R.id.rl_contact:
			// An absent SIM only shows a toast. Any other SIM state opens the dialer through
			// ACTION_DIAL with the number filled in, leaving the user to place the call.
			manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if ((manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)) {
				UIUtil.showToasts(moreAboutLfxActivity,
						"请确认sim卡是否插入或者sim卡暂时不可用!");
			} else {
				Intent in = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + phoneno));
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
			}
			break;
		case R.id.left_title_img:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		moreAboutLfxActivity = null;
		super.onDestroy();
	}
}
