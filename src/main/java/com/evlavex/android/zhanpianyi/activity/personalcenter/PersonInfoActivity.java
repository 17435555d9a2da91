/*
 * The account-info screen. Each time it resumes, it refills the avatar and the name, email and
 * phone fields from CommonSettingProvider.PersonalInfo, so edits made on the child screens show on
 * return. Each row opens the screen that edits that field. A static field holds the live instance
 * between onCreate and onDestroy.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.widget.RoundAngleImageView;

/**
 * 账户信息: 头像、用户名、昵称、邮箱、手机号码,以及修改它们的入口
 */
public class PersonInfoActivity extends BaseBackActivity {
	/**
	 * Lets other code reach the live screen. It is set in onCreate and cleared in onDestroy, so it
	 * is null when no instance exists.
	 */
	public static PersonInfoActivity personInfoActivity;
	private TextView titleText;
	private RoundAngleImageView headImg;
	private TextView accountText, nameText, emailText, phoneText;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		personInfoActivity = this;
		bitmapUtils = new BitmapUtils(this);
		// The default face shows both while the avatar loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_face);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_face);
		setContentView(R.layout.activity_personinfo);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("账户信息");
		findView(R.id.left_title_img).setOnClickListener(this);
		headImg = (RoundAngleImageView) findView(R.id.perinfo_head_img);
		accountText = (TextView) findView(R.id.perinfo_account_txt);
		nameText = (TextView) findView(R.id.perinfo_name_txt);
		emailText = (TextView) findView(R.id.perinfo_email_txt);
		phoneText = (TextView) findView(R.id.phone_num);
		findView(R.id.name_rel).setOnClickListener(this);
		findView(R.id.email_rel).setOnClickListener(this);
		findView(R.id.phone_num_rel).setOnClickListener(this);
		findView(R.id.pwd_rel).setOnClickListener(this);
		findView(R.id.qrcode_rel).setOnClickListener(this);
		findView(R.id.region_rel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar and texts are read here rather than in onCreate, so they refresh each time
		// the screen returns to the front.
		bitmapUtils.display(headImg, CommonSettingProvider.PersonalInfo.getHeadRef(this));
		accountText.setText(CommonSettingProvider.PersonalInfo.getAccountName(this));
		nameText.setText(CommonSettingProvider.PersonalInfo.getRealName(this));
		emailText.setText(CommonSettingProvider.PersonalInfo.getEmail(this));
		phoneText.setText(CommonSettingProvider.PersonalInfo.getPhoneNum(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		case R.id.name_rel:
			// The name and email screens receive the current value, under extra keys that match
			// the row ids. The other rows open their screens through loadNext with no extras.
			intent = new Intent(this, AccountInfoChangeNamelActivity.class);
			intent.putExtra("name_rel", CommonSettingProvider.PersonalInfo.getRealName(this));
			startActivity(intent);
			break;
		case R.id.email_rel:
			intent = new Intent(this, AccountInfoChangeEmailActivity.class);
			intent.putExtra("email_rel", CommonSettingProvider.PersonalInfo.getEmail(this));
			startActivity(intent);
			break;
		case R.id.phone_num_rel:
			loadNext(ChangePhoneNumberActivity.class);
			break;
		case R.id.pwd_rel:
			loadNext(ChangePersonalPwdActivity.class);
			break;
		case R.id.qrcode_rel:
			loadNext(AccountInfoMyQrCodeActivity.class);
			break;
		case R.id.region_rel:
			loadNext(ProvinceActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so the static field does not outlive the destroyed screen.
		personInfoActivity = null;
		super.onDestroy();
	}
}
