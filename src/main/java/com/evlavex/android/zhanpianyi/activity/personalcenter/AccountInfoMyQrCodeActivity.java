/*
 * Shows the user's invite link as a QR code. onCreate binds the views in findView first, because
 * QrCode writes into QR2code. QrCode builds the link from the stored invite code and passes it to
 * ExtUtil.string2QRCode with a width and height of 350 dp converted to pixels. It then sets the
 * returned bitmap on the ImageView, and the back button finishes the screen.
 */
package com.evlavex.android.zhanpianyi.activity.personalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.solmeno.circle.utils.ExtUtil;
import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.ClearEditText;

public class AccountInfoMyQrCodeActivity extends BaseBackActivity {
	
	private TextView titleText;
	private TextView tipTv;
	Context mContext;
	private static String nearName="";
	private ClearEditText mEmailEdit;
	private TextView mSaveBtn;
	ImageView QR2code;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_account_info_qrcode);
		findView();
		QrCode();
	}

	private void QrCode() {
		// A stored invite code equal to the text "null" is replaced by an empty string, so the
		// link then ends in "code=" with no value.
		String Url = "http://www.app-host.example/d.html?code=" + (CommonSettingProvider.PersonalInfo.getInviteCode(mContext).equals("null")?"":CommonSettingProvider.PersonalInfo.getInviteCode(mContext));
		Bitmap btBitmap = ExtUtil.string2QRCode(Url, UIUtil.Dp2Px(this, 350), UIUtil.Dp2Px(this, 350));
		QR2code.setImageBitmap(btBitmap);
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		titleText.setText("我的二维码");
		findView(R.id.left_title_img).setOnClickListener(this);
		QR2code=(ImageView) findView(R.id.mine_QRcodeimg);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left_title_img:
			finish();
			break;
		}
	}
	
	
}
