/*
 * Reads image-path, aspectX, aspectY, outputX and outputY from the Intent. Absent values are 0,
 * which means the whole image is kept and the output is the crop size. onCreate only shows a
 * preview sized to the screen. cropToFile, run on confirm, decodes the file again at a sample size
 * chosen from the full dimensions, so the preview bitmap is never cropped.
 */
package com.obvaro.widget.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvaro.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示image-path处的图片；确认时取图片中央最大的aspectX:aspectY区域，缩放到outputX×outputY，
 * 以JPEG写回原路径并返回RESULT_OK；取消时返回RESULT_CANCELED，文件不变。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private String imagePath;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        imagePath = getIntent().getStringExtra("image-path");
        aspectX = getIntent().getIntExtra("aspectX", 0);
        aspectY = getIntent().getIntExtra("aspectY", 0);
        outputX = getIntent().getIntExtra("outputX", 0);
        outputY = getIntent().getIntExtra("outputY", 0);

        TextView cancel = (TextView) findViewById(R.id.crop_cancel);
        TextView confirm = (TextView) findViewById(R.id.crop_confirm);
        cancel.setText(R.string.cancel);
        confirm.setText(R.string.ok);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sampled to at least the screen size so a large photo is not decoded in full just for
        // display; an unreadable file ends the activity at once.
        Bitmap preview = decodeAtLeast(imagePath, dm.widthPixels, dm.heightPixels);
        if (preview == null) {
            fail();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.crop_confirm) {
            if (cropToFile()) {
                setResult(RESULT_OK);
                finish();
            } else {
                fail();
            }
        }
    }

    private void fail() {
        Toast.makeText(this, R.string.crop_image_fail, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 裁剪并写回原文件；图片读不出或写入失败时返回false，原文件不变
     */
    private boolean cropToFile() {
        BitmapFactory.Options bounds = readBounds(imagePath);
        if (bounds == null) {
            return false;
        }
        // This first pass on the full dimensions only picks the sample size: 4000x3000 at 1:1
        // crops 3000x3000, and an output of 300x300 gives scale 10.
        int[] crop = centerCrop(bounds.outWidth, bounds.outHeight);
        int outWidth = outputX > 0 ? outputX : crop[2];
        int outHeight = outputY > 0 ? outputY : crop[3];

        // 按输出尺寸降采样解码，裁剪区域仍不小于输出尺寸
        int scaleX = Math.max(1, crop[2] / outWidth);
        int scaleY = Math.max(1, crop[3] / outHeight);
        // Sample 8 decodes about 500x375. The crop is then computed again on that bitmap as
        // 375x375 at left 62 and scaled to 300x300. Rounding the scale down to a power of two
        // keeps the crop about as large as the output or larger.
        Bitmap source = decode(imagePath, sampleSize(Math.min(scaleX, scaleY)));
        if (source == null) {
            return false;
        }
        crop = centerCrop(source.getWidth(), source.getHeight());
        Bitmap cropped = Bitmap.createBitmap(source, crop[0], crop[1], crop[2], crop[3]);
        Bitmap output = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        File target = new File(imagePath);
        // Writing to a temp file next to the original leaves the original intact if compress
        // fails, and keeping it in the same directory keeps the rename on one filesystem.
        File temp = new File(imagePath + ".crop");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            if (!output.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // 已写完或已失败，关闭出错不影响结果
                }
            }
            // createBitmap and createScaledBitmap may return their input unchanged, so each bitmap
            // is recycled only when it is a separate object, with source last. This also runs on
            // the failure returns.
            if (output != cropped) {
                output.recycle();
            }
            if (cropped != source) {
                cropped.recycle();
            }
            source.recycle();
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            return false;
        }
        return true;
    }

    /**
     * 宽width高height的图片中央最大的aspectX:aspectY区域 {left, top, width, height}；比例无效时取整张图
     */
    private int[] centerCrop(int width, int height) {
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // The long cast avoids overflow in width * aspectY. For 4000x3000 at 1:1, the height
            // 4000 exceeds 3000, so the crop becomes 3000x3000 at left 500, top 0.
            cropHeight = (int) ((long) width * aspectY / aspectX);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) ((long) height * aspectX / aspectY);
            }
        }
        // At least 1 px, so createBitmap never gets a zero size.
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        return new int[] { (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight };
    }

    private static BitmapFactory.Options readBounds(String path) {
        if (path == null || !new File(path).isFile() || new File(path).length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds no pixels are decoded. A file that is not an image leaves the
        // sizes non-positive, which yields null.
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /**
     * 解码到不小于reqWidth×reqHeight的尺寸（图片本身更小时按原尺寸）
     */
    private static Bitmap decodeAtLeast(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bounds = readBounds(path);
        if (bounds == null) {
            return null;
        }
        // Uses integer ratios and takes the smaller one, with max(1, …) avoiding division by zero:
        // 4000x3000 for a 1000x700 screen gives min(4, 4) = 4, decoding 1000x750.
        int scale = Math.min(bounds.outWidth / Math.max(1, reqWidth), bounds.outHeight / Math.max(1, reqHeight));
        return decode(path, sampleSize(Math.max(1, scale)));
    }

    private static Bitmap decode(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 不大于scale的最大的2的幂
     */
    private static int sampleSize(int scale) {
        int sample = 1;
        // Doubles while the next power of two still fits: scale 10 gives 8, and scale 0 or 1 gives
        // 1.
        while (sample * 2 <= scale) {
            sample *= 2;
        }
        return sample;
    }
}
