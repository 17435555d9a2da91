/*
 * Scans QR codes from the camera preview. The preview starts only once the camera is open and the
 * surface exists, whichever happens second. Each preview frame goes to ZXing through a one-shot
 * callback. A frame with no code re-arms the callback for the next frame. A frame that decodes
 * stops the preview, beeps, saves the frame to the cache directory and opens the result screen.
 * onPause always releases the camera, so returning from the result screen reopens it in onResume
 * and scanning starts again.
 */
package com.evlavex.android.zhanpianyi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evlavex.android.zhanpianyi.utils.MyLog;
import com.evlavex.android.zhanpianyi.widget.CustomToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scans a QR code: each camera preview frame is decoded with ZXing until one holds a code; then
 * it beeps and shows the text in QRReaderResultActivity. Coming back from there scans again.
 */
public class ZxingQRcodeActivity extends BaseBackActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * This static TAG hides the inherited instance field of the same name.
	 */
	private final static String TAG = ZxingQRcodeActivity.class.getSimpleName();

	private Camera camera;

	private SurfaceHolder surfaceHolder;

	/**
	 * Tracks whether the preview surface currently exists. surfaceCreated sets it and
	 * surfaceDestroyed clears it.
	 */
	private boolean hasSurface;

	/**
	 * One reader serves every frame, so it is reset after each decode attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_qrcode_activity);
		((TextView) findView(R.id.title_text)).setText("扫一扫");
		findView(R.id.left_title_img).setOnClickListener(this);
		((TextView) findView(R.id.qrdecoderview_tip)).setText(R.string.qrdecoder_tip);
		surfaceHolder = ((SurfaceView) findView(R.id.preview_view)).getHolder();
		// Registers this activity for surface callbacks, which drive hasSurface.
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open throws RuntimeException when the camera is in use or unavailable, and
		// returns null when there is no back-facing camera. Both cases end in the error toast and
		// finish.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			CustomToast.show(this, R.drawable.toast_error, "无法打开相机");
			finish();
			return;
		}
		// If the surface is not ready yet, surfaceCreated will start the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback first stops a pending frame from arriving after release.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			// The camera is null before onResume or after onPause. In that case onResume starts
			// the preview instead.
			if (camera != null) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			// A failure here is only logged, and the preview is still started.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			MyLog.e(TAG, "setPreviewDisplay: " + e);
		}
		// Rotates the on-screen preview 90 degrees. The frames handed to onPreviewFrame are not
		// rotated.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		// Asks for exactly one frame. Every later frame must be requested again.
		camera.setOneShotPreviewCallback(this);
	}

	/**
	 * Decodes one preview frame (NV21: its first width * height bytes are the luminance). A frame
	 * without a code asks for the next one.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Ignores a frame that arrives after onPause has released the camera.
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The source covers the whole frame (left 0, top 0, full width and height) without
		// mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame, so request the next one.
			camera.setOneShotPreviewCallback(this);
			return;
		} finally {
			// Runs on both success and failure, so the next decode starts from a fresh reader.
			reader.reset();
		}
		// Freezes the preview on the decoded frame while the result screen opens. No further
		// callback is armed.
		camera.stopPreview();
		handleDecode(result, source);
	}

	private void handleDecode(Result result, PlanarYUVLuminanceSource source) {
		MyLog.v(TAG, "text = " + result.getText());
		playBeep();

		Intent intent = new Intent(this, QRReaderResultActivity.class);
		intent.putExtra("success", true);
		intent.putExtra("text", result.getText());
		// The path is null when the image could not be written.
		intent.putExtra("result_tmp_qr_jpg", saveFrame(source));
		startActivity(intent);
	}

	private void playBeep() {
		// create returns null if the sound cannot be prepared, and then no beep plays.
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each beep gets its own player, released once playback ends.
					mp.release();
				}
			});
			player.start();
		}
	}

	/**
	 * Saves the frame in grey as a JPEG in the cache directory; returns its path, or null if it
	 * could not be written.
	 */
	private String saveFrame(PlanarYUVLuminanceSource source) {
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), 0, width, width, height,
				Bitmap.Config.ARGB_8888);
		// Every scan overwrites the same file name in the cache directory.
		File file = new File(getCacheDir(), "result_tmp_qr.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			MyLog.e(TAG, "saveFrame: " + e);
			return null;
		}
		return file.getAbsolutePath();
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
