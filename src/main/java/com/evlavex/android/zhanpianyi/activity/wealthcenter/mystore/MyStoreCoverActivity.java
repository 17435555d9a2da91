/*
 * Lets the user get a store cover image either by taking a photo or by choosing one from the
 * gallery. The chosen image is cropped through the system crop activity, previewed, and its file
 * path returned. Both routes first create an empty temp JPEG under external storage
 * /LFX/uploadMedia and keep its Uri in photoUri, which the crop writes into. A camera result
 * starts a second crop pass on that same Uri. Every crop result reaches callbackFromCrop, which
 * shows the file and records its path. 完成 returns the path under "storePicture" with result code
 * 1.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.evlavex.android.zhanpianyi.BaseBackActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.widget.CustomToast;

import java.io.File;
import java.io.IOException;

public class MyStoreCoverActivity extends BaseBackActivity {

	TextView titleText, rightText;
	private RelativeLayout takePhotoRel, selectPhotoRel;
	private ImageView storePicture;
	/**
	 * Stays "" until a crop result is handled; onClick checks for this empty value to block 完成.
	 */
	private String storePictureString = "";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. 999 serves
	 * both the gallery crop and the crop after a capture.
	 */
	public static final int CORP_IMAGE = 999, TAKE_PHOTO = 990;
	/**
	 * Set by startCameraIntent or doCropPhoto just before an external activity starts, and read
	 * when its result returns. Result handling therefore relies on this instance still holding the
	 * value.
	 */
	public File picFile;
	public Uri photoUri;
	public BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(this);
		setContentView(R.layout.activity_store_cover_edit);
		findView();
	}

	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);		
		titleText.setText("店铺封面");
		
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);		
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		
		takePhotoRel = (RelativeLayout) findView(R.id.take_photo_rel);
		selectPhotoRel = (RelativeLayout) findView(R.id.select_photo_rel);
		takePhotoRel.setOnClickListener(this);
		selectPhotoRel.setOnClickListener(this);
		
		storePicture = (ImageView) findView(R.id.imageView1);
		
	}
	
	/**
	 * 启动手机相机拍摄照片
	 */
	public void startCameraIntent() {
		// 获取系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The millisecond timestamp gives each launch a new name. The delete branch below only
		// runs if two launches fall in the same millisecond.
		String mImagePath = getUploadMediaPath() + "/tmp_upload_"
				+ System.currentTimeMillis() + ".jpg";
		picFile = new File(mImagePath);
		// 先删除掉原来的
		if (picFile.exists()) {
			boolean ret = picFile.delete();
			LogUtils.i("删除零时文件---->" + ret);
		}
		// 创建文件
		if (!picFile.exists()) {
			try {
				// Creates an empty target file. An IOException is only printed, and the camera is
				// launched anyway.
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		photoUri = Uri.fromFile(picFile);
		// With EXTRA_OUTPUT the camera writes the image to this Uri rather than into the result
		// intent, which is why onActivityResult ignores data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		LogUtils.i("路径:" + mImagePath);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	// 上传图片目录
	public String getUploadMediaPath() {
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/LFX/uploadMedia/");

		if (!f.exists()) {
			// The return value of mkdirs is ignored. If the folder cannot be made, the error
			// surfaces later as the IOException caught around createNewFile.
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 从相册选择并裁剪图片
	 */
	protected void doCropPhoto() {
		LogUtils.i("doCropPhoto");
		try {
			// 启动gallery去剪辑这个照片
			String mImagePath = getUploadMediaPath() + "/tmp_upload_"
					+ System.currentTimeMillis() + ".jpg";
			picFile = new File(mImagePath);
			// 先删除掉原来的
			if (picFile.exists()) {
				boolean ret = picFile.delete();
				LogUtils.i("删除零时文件---->" + ret);
			}
			// 创建文件
			if (!picFile.exists()) {
				try {
					picFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			photoUri = Uri.fromFile(picFile);
			// The temp file must exist first because the picker's crop extras point EXTRA_OUTPUT
			// at photoUri.
			Intent intent = getCropImageIntent();
			startActivityForResult(intent, CORP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("doCropPhoto error:" + e.getMessage());
		}
	}

	/**
	 * Constructs an intent for image cropping.
	 */
	public Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// These extras ask for a 1:1 crop frame and a 600 by 480 JPEG written to photoUri. Because
		// "return-data" is false, no bitmap comes back in the intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 480);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	public void cropImageUriByTakePhoto() {
		LogUtils.i("执行 uri 裁剪----->" + photoUri);
		// 系统裁剪代码
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The same photoUri is both the input (data) and the "output" extra, so the cropped JPEG
		// overwrites the captured photo in place.
		intent.setDataAndType(photoUri, "image/*");
		LogUtils.i("uri 裁剪----->" + photoUri.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra("output", photoUri);
		intent.putExtra("return-data", false);// 不要返回参数
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CORP_IMAGE);
	}

	/**
	 * 回调
	 */
	public void callbackFromCrop() {
		LogUtils.i("回调callbackFromActivity");
		try {

			// photoUri is null only if no launch has set it in this instance. In that case nothing
			// is shown and storePictureString stays empty.
			if (photoUri != null) {
				LogUtils.i(photoUri.toString() + "   " + photoUri.getPath());
				// Displays the image from its local file path, and the same path is then kept for
				// the 完成 button.
				bitmapUtils.display(storePicture, photoUri.getPath());
				
				storePictureString = photoUri.getPath();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("回调失败" + e.getMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(requestCode + "   " + resultCode);
		// A cancelled or failed capture, pick or crop returns here, leaving the earlier preview
		// and storePictureString unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// A finished capture goes straight on to cropping.
		case TAKE_PHOTO:
			try {
				LogUtils.i("相机的回调");
				// The capture result itself records nothing; the picture only counts once this
				// crop comes back as CORP_IMAGE.
				cropImageUriByTakePhoto();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Both the gallery crop and the crop after a capture arrive here.
		case CORP_IMAGE:
			LogUtils.i("相册裁剪的回调");
			callbackFromCrop();

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.take_photo_rel:
			startCameraIntent();
			break;
		case R.id.select_photo_rel:
			doCropPhoto();
			break;
		case R.id.left_title_img:
			finish();
			break;
		case R.id.right_title_text:
			// Passes only after at least one crop has completed since this screen was created.
			if (storePictureString.equals("")) {
				CustomToast.show(MyStoreCoverActivity.this, R.drawable.toast_worning, "请选择店铺封面图片");
			}else{
				Intent intent = new Intent();
				intent.putExtra("storePicture", storePictureString);
				// Result code 1 carries the local file path of the cropped image in the
				// storePicture extra.
				this.setResult(1,intent);
				finish();			
			}
			break;
		}
		
	}
	
}
