/*
 * Reads a QR code from a photo and hands its text back to the caller. On first creation it starts
 * the camera, writing to a file URI from CameraHelper; when there is no camera or no URI it opens
 * a gallery picker instead. The URI is saved across recreation. onActivityResult picks the image
 * URI and decode turns it into text with ZXing. The activity then always finishes, returning
 * RESULT_OK and the text under NET_ADDRESS_KEY only when decoding worked.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvaro.camera.CameraHelper;

import java.io.InputStream;

/**
 * 扫描二维码：拍照（没有摄像头时从相册选图）后识别，识别出的文字以"netAddress"返回
 */
public class CaptureActivity extends BaseActivity {
    public static final String NET_ADDRESS_KEY = "netAddress";
    private static final int CAPTURE_CODE = 1;
    private static final int PICK_CODE = 2;

    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("file_uri");
            // A recreated activity restores the URI and returns here, so the camera or picker
            // isn't started a second time while its result is still pending.
            return;
        }
        fileUri = CameraHelper.getOutputMediaFileUri();
        if (CameraHelper.isDeviceSupportCamera(this) && fileUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, CAPTURE_CODE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("file_uri", fileUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A picked image comes back in the result intent's data; a photo was written to
            // fileUri, so that URI is read instead.
            Uri imageUri = requestCode == PICK_CODE && data != null ? data.getData() : fileUri;
            String content = decode(imageUri);
            if (content != null) {
                Intent intent = new Intent();
                intent.putExtra(NET_ADDRESS_KEY, content);
                setResult(RESULT_OK, intent);
            } else {
                Toast.makeText(this, getString(R.string.qr_decode_fail), Toast.LENGTH_LONG).show();
            }
        }
        // Runs for cancelled results too, so this screen never stays open once the camera or
        // picker returns.
        finish();
    }

    /**
     * 识别图片中的二维码，失败返回null
     */
    private String decode(Uri imageUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel: a 640x480 photo needs 307200 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer turns the luminance values into black and white before QRCodeReader
            // looks for the code.
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)));
            Result result = new QRCodeReader().decode(binaryBitmap);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
