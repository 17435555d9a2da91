/*
 * Shows the outcome of a QR scan passed in through intent extras. initUIBegin binds the title, the
 * back button and the result views, and initUIState must run after it because it writes into those
 * views. A scan counts as valid only when its text contains the store prefix. Otherwise the raw
 * text is shown with a dialog offering to scan again or to go to MainActivity.
 */
package com.evlavex.android.zhanpianyi;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.utils.UIUtil;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;

/**
 * Show scanning result.
 */
public class QRReaderResultActivity extends BaseBackActivity {

	// data ########################################################

	private TextView titleView;

	private static final String ZPY_QR_PREFIX = "http://www.shop.example/mobile/qr/store/";

	private boolean mResultSuccess;
	
	private String mCurRawTxt;

	private ImageView mQRResultImg;

	private TextView mQRResultTip;

	private CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrreader_result_activity);
		initUIBegin();
		initUIState();
	}

	private void initUIBegin() {
		titleView = (TextView) findView(R.id.title_text);
		titleView.setText("扫描结果");

		findView(R.id.left_title_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpBack();
					}
				});
		
		mQRResultImg = (ImageView) findViewById(R.id.qr_result_img);
		mQRResultTip = (TextView) findViewById(R.id.qr_result_img_tip);
	}

	private void initUIState() {
		Bundle bdl = getIntent().getExtras();
		mResultSuccess = bdl.getBoolean("success");
		mCurRawTxt = bdl.getString("text");

		// Validity depends only on the text: indexOf finds the prefix anywhere, so a text with the
		// prefix followed by a store id, or with something before it, counts as success.
		int tmpIndex = mCurRawTxt.indexOf(ZPY_QR_PREFIX);
		if ( tmpIndex>=0 ) {
			mResultSuccess = true;
		} else {
			mResultSuccess = false;
		}
		
		String result_tmp_qr_jpg_path = bdl.getString("result_tmp_qr_jpg");
		// A sample size of 1 decodes at full size; when loading yields null, the view keeps its
		// layout image.
		Bitmap bm = UIUtil.loadBitmapFromLocalWithSampleSize(
				result_tmp_qr_jpg_path, 1);
		if (bm != null) {
			this.mQRResultImg.setImageBitmap(bm);
		}

		if (!mResultSuccess) {
			this.mQRResultTip.setText(mCurRawTxt);
			// dialog to confirm
			CustomDialog.Builder builderConf = new CustomDialog.Builder(this);
			builderConf.setMessage("二维码格式不正确");

			builderConf.setPositiveButton("重新扫描",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
							jumpBack();
						}
					});

			builderConf.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							customDialog.dismiss();
							loadNext(MainActivity.class);
						}
					});

			// customDialog is assigned before show, so the button listeners, which run only after
			// a tap, can dismiss it.
			customDialog = builderConf.create();
			customDialog.show();

		} else { /* not jump back */
			this.mQRResultTip.setText("扫描成功");
		}

	}

}
