/*
 * Collects an ID number and a photo of the user holding the ID card, then returns both with result
 * code 8. The photo comes either from the camera followed by a crop, or from a gallery pick that
 * crops as it picks. Both routes first create a fresh empty temp JPEG and keep its Uri in
 * photoUri, and the crop writes its output into that same Uri. The flows are startCameraIntent →
 * TAKE_PHOTO → cropImageUriByTakePhoto → CORP_IMAGE → callbackFromCrop, and doCropPhoto →
 * CORP_IMAGE → callbackFromCrop. Only callbackFromCrop sets storeCardPictureString, so a photo
 * counts as chosen only after a crop returns RESULT_OK.
 */
package com.evlavex.android.zhanpianyi.activity.wealthcenter.mystore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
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

/**
 * 手持身份证上传 和 身份证号的编写
 * 我的店铺录入身份证信息的修改
 *
 */
public class MyStoreUpIdCardActivity extends BaseBackActivity {
	TextView rightText,titleText;
	private RelativeLayout takePhotoRel,selectPhotoRel;
	EditText descriptEdit;
	/**
	 * Each new capture or pick replaces this and photoUri, and onActivityResult reads them back
	 * when the result arrives.
	 */
	public File picFile;
	/**
	 * 从相机取得的图片在记录路径
	 */
	public Uri photoUri;
	private ImageView storePicture;
	/**
	 * Request codes that tell onActivityResult which step has returned.
	 */
	public static final int TAKE_PHOTO=990;
	public static final int CORP_IMAGE=999;
	
	public BitmapUtils bitmapUtils;
	/**
	 * An empty string means no cropped photo yet, and the finish button refuses to return while it
	 * stays empty.
	 */
	private String storeCardPictureString = "";//手持身份证照片路径 （相册和相机）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(this);	
		setContentView(R.layout.activity_id_card_edit);
		findView();
	}
	private void findView() {
		titleText = (TextView) findView(R.id.title_text);
		findView(R.id.left_title_img).setOnClickListener(this);
		titleText.setText("身份证");
		rightText = (TextView) findView(R.id.right_title_text);
		rightText.setOnClickListener(this);
		rightText.setText("完成");
		rightText.setVisibility(View.VISIBLE);
		takePhotoRel = (RelativeLayout)findView(R.id.take_photo_rel);
		selectPhotoRel = (RelativeLayout)findView(R.id.select_photo_rel);
		takePhotoRel.setOnClickListener(this);
		selectPhotoRel.setOnClickListener(this);
		storePicture = (ImageView) findView(R.id.imageView1);
		descriptEdit = (EditText) findView(R.id.editText1);
		descriptEdit.setText(getIntent().getStringExtra("cardIdString"));
	}
	//调用相机的方法
	public void startCameraIntent() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp gives each attempt its own name, for example tmp_upload_<millis>.jpg
		// inside the uploadMedia folder.
		String mImagePath = getUploadMediaPath() + "/tmp_upload_" + System.currentTimeMillis() + ".jpg";
		picFile = new File(mImagePath);
		// Deleting and then creating leaves an empty file at the path. If createNewFile throws,
		// the error is only printed and the Uri is still built.
		if(picFile.exists()){
			boolean ret = picFile.delete();
			LogUtils.i("删除零时文件---->"+ret);
		}
		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		photoUri = Uri.fromFile(picFile);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		LogUtils.i("路径:"+ mImagePath);
		startActivityForResult(intentFromCapture, TAKE_PHOTO);// 用户点击了从照相机获取
	}
	//储存拍 照零时文件的地址
	public String getUploadMediaPath() {
		// The result of mkdirs is not checked, so the path is returned even if the folders could
		// not be made.
		File f = new File(Environment.getExternalStorageDirectory() + "/LFX/uploadMedia/");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	//相册选取并裁剪
	protected void doCropPhoto() {// 裁剪照片
		LogUtils.i("doCropPhoto");
		try {
			// These are the same temp-file steps as in startCameraIntent; only the intent that
			// follows differs.
			String mImagePath = getUploadMediaPath() + "/tmp_upload_" + System.currentTimeMillis() + ".jpg";
			picFile = new File(mImagePath);
			if(picFile.exists()){
				boolean ret = picFile.delete();
				LogUtils.i("删除零时文件---->"+ret);
			}
			if (!picFile.exists()) {
				try {
					picFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			photoUri = Uri.fromFile(picFile);
			// 启动裁剪程序
			Intent intent = getCropImageIntent();
			startActivityForResult(intent, CORP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("doCropPhoto error:"+e.getMessage());
		}
	}

	public Intent getCropImageIntent() {
		// 调用Android系统自带的一个图片剪裁页面,
		Intent intent = new Intent("android.intent.action.PICK", null);
		intent.setType("image/*");
		// 进行修剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 480);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
	/**
	 * 相机照片裁剪
	 */
	public void cropImageUriByTakePhoto() {
		LogUtils.i("执行 uri 裁剪----->"+photoUri);
		// This crops the camera file at photoUri and writes the result back to the same Uri,
		// replacing the uncropped photo.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		LogUtils.i("uri 裁剪----->"+photoUri.toString());
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例,这里设置正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CORP_IMAGE);
	}

	//裁剪回调
		public void callbackFromCrop() {
			LogUtils.i("回调callbackFromActivity");
			try {
				// photoUri is null only if no capture or pick has started in this activity
				// instance.
				if(photoUri!=null){
					LogUtils.i(photoUri.toString()+"   "+photoUri.getPath());
					// The image view and storeCardPictureString both take the local file path of
					// the cropped JPEG.
					bitmapUtils.display(storePicture, photoUri.getPath());
					storeCardPictureString = photoUri.getPath();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.i("回调失败"+e.getMessage());
			}
		}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i(requestCode+"   "+resultCode);
		// Any resultCode other than RESULT_OK skips the crop step, so a cancelled capture or crop
		// leaves the previously chosen photo in place.
		switch (requestCode) {
		case TAKE_PHOTO:
			try
			{	
				LogUtils.i("相机的回调");
				// A successful TAKE_PHOTO result leads to cropping the same photoUri, so the camera
				// image is cropped in place.
				if (resultCode == RESULT_OK) cropImageUriByTakePhoto();
			}
			catch (Exception e)
			{	
				e.printStackTrace();
			}
			break;
		case CORP_IMAGE:
			LogUtils.i("相册裁剪的回调");
			if (resultCode == RESULT_OK) callbackFromCrop();
			break;
		default:
            break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.take_photo_rel:
				startCameraIntent();//相机上传
				break;
			case R.id.select_photo_rel:
				doCropPhoto();//相册上传
				break;
			case R.id.left_title_img:
					finish();
				break;
			case R.id.right_title_text:
				String cardId = descriptEdit.getText().toString();
				// The checks run in order: empty number, then length, then photo. Only the first
				// failing check shows its toast.
				if (cardId.equals(""))
				{
					CustomToast.show(this, R.drawable.toast_worning, "请输入身份证号");
				}
				else if (cardId.length() !=18)
				{
					CustomToast.show(this, R.drawable.toast_worning, "请输入18位身份证号");
				}	
				else if (storeCardPictureString.equals(""))
				{
					CustomToast.show(this, R.drawable.toast_worning, "请选择手持身份证照片");
				}
				else
				{	
					Intent intent = new Intent();
					intent.putExtra("storeCardPicture",storeCardPictureString);
					intent.putExtra("cardId", cardId);
					// Result code 8 is used instead of RESULT_OK. The caller reads
					// "storeCardPicture" as a local file path.
					setResult(8,intent);
					finish();
				}
				break;			
		}
	}	
}
