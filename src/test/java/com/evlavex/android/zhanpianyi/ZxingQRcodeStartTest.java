/*
 * Robolectric test of the QR scanner. It draws a QR code into a synthetic camera preview frame and
 * feeds frames through the shadow camera's preview callback. It then follows the result screen the
 * scanner opens.
 */
package com.evlavex.android.zhanpianyi;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a QR code from a camera preview frame. */
@RunWith(RobolectricTestRunner.class)
public class ZxingQRcodeStartTest {

    /** An NV21 preview frame (640x480, the camera's preview size) holding the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        int w = 640;
        int h = 480;
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane:
        // 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 255);
        // Chroma bytes of 128 carry no colour, so the frame is grey-scale on a white luma page.
        Arrays.fill(data, w * h, data.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Set modules become black luma pixels, offset so the 300-pixel code sits
                    // centred: (640-300)/2 = 170 columns and (480-300)/2 = 90 rows.
                    data[(y + 90) * w + x + 170] = 0;
                }
            }
        }
        return data;
    }

    /** Home screen → scanner; a blank frame is passed over, a frame holding the text opens the result screen. */
    private static QRReaderResultActivity scan(MainActivity home, String text) throws Exception {
        ZxingQRcodeActivity scanner = StartHelper.tap(home, R.id.scanner, ZxingQRcodeActivity.class);
        // The surface callback is called by hand so the scanner sets up its camera before any
        // frame is fed.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // An all-zero frame holds no code, so the scanner must start nothing.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertNull(shadowOf(scanner).getNextStartedActivity());
        shadowOf(camera).invokePreviewCallback(frame(text));
        return StartHelper.follow(scanner, QRReaderResultActivity.class);
    }

    @Test
    public void aStoreCodeIsReadAndShownOtherTextIsRejected() throws Exception {
        // Gives every media source a 100 ms duration and no preparation delay, so the shadow media
        // player can play whatever the scanner loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        QRReaderResultActivity shown = scan(home, "http://www.shop.example/mobile/qr/store/7");
        assertEquals("扫描成功", ((TextView) shown.findViewById(R.id.qr_result_img_tip)).getText().toString());
        assertTrue(new File(shown.getIntent().getStringExtra("result_tmp_qr_jpg")).exists());

        // Text that is not a store address still reaches the result screen, which then shows the
        // wrong-format dialog.
        scan(home, "hello");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("二维码格式不正确", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
