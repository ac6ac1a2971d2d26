/*
 * Drives the QR scan screen on a device with no camera, where setup starts a gallery pick with
 * ACTION_GET_CONTENT. The test answers that pick with an image file and checks what the screen
 * returns. A picture holding a QR code finishes with RESULT_OK and the decoded text under
 * netAddress. A plain picture finishes with RESULT_CANCELED and a toast. The product editor test
 * also uses writeQr to make the code its camera shot returns.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvaro.AppTestCase;
import com.obvaro.Pictures;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give real Bitmap pixels and real PNG and JPEG encoding and decoding, which both
 * the QR decode and the plain picture depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends AppTestCase {

    private static final String LINK = "https://detail.tmall.com/item.htm?id=42";

    @Test
    public void withoutACameraAPickedQrImageAnswersItsLink() throws Exception {
        CaptureActivity capture = scan(writeQr(RuntimeEnvironment.getApplication().getCacheDir() + "/qr.png", LINK));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(LINK, shadowOf(capture).getResultIntent().getStringExtra("netAddress"));
    }

    @Test
    public void anImageWithoutAQrCodeIsRefused() throws Exception {
        CaptureActivity capture = scan(Pictures.write(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.png"), 200, 200));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals("No QR code found", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the scan on a device without a camera and picks the image from the gallery. */
    private static CaptureActivity scan(File image) {
        // This test never turns on the camera feature, so setup goes straight to the gallery pick
        // instead of a camera shot.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return capture;
    }

    /** Writes a PNG of a QR code holding text, made with zxing's QRCodeWriter. */
    static File writeQr(String path, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // QRCodeWriter scales its modules to the requested 240x240, and each true cell is painted
        // opaque black and every other cell opaque white, giving the decoder full contrast.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(path);
    }
}
