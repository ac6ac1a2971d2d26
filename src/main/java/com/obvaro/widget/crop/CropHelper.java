/*
 * Lets an activity take a photo or pick one from the gallery, copies it into a timestamped JPEG
 * file on external storage, and then either starts CropImageActivity on that file or downsamples
 * and re-encodes it in place. openCamera and openGallery call initFile, which creates the target
 * file, keeps its Uri in the static fileUri and also stores its path in the "setting" preferences.
 * The matching result methods, called from the activity's onActivityResult for OPEN_CAMERA_CODE,
 * OPEN_GALLERY_CODE or CROP_PHOTO_CODE, fall back to that stored path when fileUri is null. So the
 * launch call must come before its result call.
 */
package com.obvaro.widget.crop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.obvaro.log.LogPrint;
import com.obvaro.util.Configure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CropHelper {
    /**
     * Request codes passed to startActivityForResult; the activity tells the three results apart
     * by them in onActivityResult.
     */
    public final static int OPEN_CAMERA_CODE = 10;
    public final static int OPEN_GALLERY_CODE = 11;
    public final static int CROP_PHOTO_CODE = 12;

    private static boolean mNeedHandleImage = true;
    /**
     * Target file for the current pick, shared by every method here; initFile replaces it and the
     * result methods restore it from preferences when it is null.
     */
    private static Uri fileUri;

    public static final String PREF_NAME = "camera_settings";
    private static String strFile = Environment.getExternalStorageDirectory() + "/gifted/"
            + File.separator + "images" + File.separator;


    /**
     * @param context
     * @param imageUri
     * @param xWeight
     * @param yWeight
     * @Description 裁剪图片
     */
    public static void cropImage(FragmentActivity context, Uri imageUri, int xWeight, int yWeight) {

        // The crop screen reads the image by file path, so imageUri must be a file Uri such as
        // those made by initFile; its result comes back under CROP_PHOTO_CODE and is read with
        // cropPhotoResult.
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("image-path", imageUri.getPath());
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", xWeight);
        intent.putExtra("aspectY", yWeight);
        intent.putExtra("outputX", Configure.SCREEN_WIDTH);
        // The output height keeps the crop's aspect, so xWeight must not be zero. For example,
        // width 1080 with weights 3 and 2 gives 720.
        intent.putExtra("outputY", Configure.SCREEN_WIDTH * yWeight / xWeight);
        context.startActivityForResult(intent, CROP_PHOTO_CODE);

    }

    /**
     * @param context
     * @Description 打开相机
     */
    public static void openCamera(FragmentActivity context) {
        // 照相
        // 创建文件
        initFile(context);
        // MediaStore's capture action; the system camera package is pinned only when the device
        // has it, otherwise any app that handles the action may answer.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        Intent intent_camera = context.getPackageManager().getLaunchIntentForPackage(
                "com.android.camera");
        if (intent_camera != null)
            intent.setPackage("com.android.camera");
        // EXTRA_OUTPUT makes the camera write the full-size photo into the prepared file, which
        // openCameraResult later reads from that file rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        context.startActivityForResult(intent, OPEN_CAMERA_CODE);
    }

    /**
     * @param context
     * @Description 打开相册
     */
    public static void openGallery(FragmentActivity context) {
        // 从相册中选择
        initFile(context);
        Intent mIntent = new Intent();
        // GET_CONTENT with an image type lets a gallery or file picker return a content Uri;
        // openGalleryResult copies its bytes into the prepared file.
        mIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mIntent.setType("image/*");
        mIntent.setAction(Intent.ACTION_GET_CONTENT);

        context.startActivityForResult(mIntent, OPEN_GALLERY_CODE);
    }


    /**
     * Call after OPEN_CAMERA_CODE returns. Without cropping it returns the re-encoded file's Uri,
     * or null when that fails; with cropping it starts the crop screen and returns null, the final
     * Uri coming later from cropPhotoResult.
     */
    public static Uri openCameraResult(FragmentActivity context, boolean isCrop, int xWeight, int yWeight) {
        getPhotoUri(context);
        if (fileUri != null) {
            if (!isCrop) {
                return saveBitmapToFile(fileUri);
            }
            else {
                cropImage(context, fileUri, xWeight, yWeight);
            }
        } else {
            ToasManager.showToast("图片获取失败! 请重试");
        }
        return null;
    }

    /**
     * Call after OPEN_GALLERY_CODE returns. It copies the picked content into the prepared file,
     * overwriting what the file held, then crops or re-encodes it as openCameraResult does; each
     * failure path shows a toast and returns null.
     */
    public static Uri openGalleryResult(FragmentActivity context, Intent data,
                                        boolean isCrop, int xWeight, int yWeight) {
        if (data == null) {
            ToasManager.showToast("系统繁忙，请稍后重试!");
        } else {
            getPhotoUri(context);

            if (fileUri != null) {
                try {
                    InputStream inputStream = context.getContentResolver().openInputStream(
                            data.getData());

                    if (inputStream == null) {
                        ToasManager.showToast("图片获取失败! 请重试");
                        return null;
                    }

                    // try-with-resources closes both the content stream and the file even when
                    // copying throws, since copyStream closes neither.
                    try (InputStream in = inputStream;
                         FileOutputStream fileOutputStream = new FileOutputStream(fileUri.getPath())) {
                        copyStream(in, fileOutputStream);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToasManager.showToast("图片获取失败! 请重试");
                    return null;
                }

                if (isCrop) {
                    cropImage(context, fileUri, xWeight, yWeight);

                } else {

                    return saveBitmapToFile(fileUri);
                }
            } else {
                ToasManager.showToast("图片获取失败! 请重试");
            }

        }
        return null;
    }

    /**
     * 裁图之后调用
     *
     * @param context
     * @return
     */
    public static Uri cropPhotoResult(FragmentActivity context) {
        // Restores the Uri from preferences only when the static field was cleared; the file's
        // contents are not checked, and createFile creates an empty file if it is missing.
        if (fileUri == null) {
            String filePath = context.getSharedPreferences("setting", FragmentActivity.MODE_PRIVATE)
                    .getString(CropHelper.PREF_NAME, "");
            File file = CropHelper.createFile(filePath);
            fileUri = file == null ? null : Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 初始化fileUri
     */
    private static void initFile(FragmentActivity context) {
        // Names have one-second resolution, so two calls within the same second get the same name,
        // and createFile then returns the existing file instead of a new one.
        String fileName = long2String(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        if (fileUri != null) {
            fileUri = null;
        }

        // 创建SD卡上目录
        CropHelper.mkdirs(strFile);
        File file = CropHelper.createFile(strFile + "img" + fileName + ".jpg");
        fileUri = file == null ? null : Uri.fromFile(file);
        SharedPreferences mPreferences = context.getSharedPreferences("setting", FragmentActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        // An empty path makes the result handlers report the failure.
        editor.putString(PREF_NAME, file == null ? "" : fileUri.getPath());
        // commit writes synchronously, so the stored path is already saved when the other app is
        // started.
        editor.commit();
    }

    /**
     * Returns an empty string for times below 1 or a null or empty format; Locale.CHINA fixes the
     * formatting locale whatever the device setting.
     */
    public static String long2String(long times, String format) {
        String ret = "";
        if (times < 1 || format == null || "".equals(format)) {
            return ret;
        }
        Date date = new Date(times);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        ret = sdf.format(date);
        return ret;
    }

    public static void mkdirs(String fileDir) {
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Makes sure the parent directory exists, replacing a plain file that sits at its path with a
     * directory, then creates the file if absent. An existing file is returned as is, not
     * truncated; null means an empty path, a directory that could not be made, or an IOException
     * from createNewFile.
     */
    public static File createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Environment.getExternalStorageState();
        File f = new File(filePath);
        File pf = f.getParentFile();
        boolean status = true;
        if (pf.exists()) {
            if (!pf.isDirectory()) {
                pf.delete();
                status = pf.mkdirs();
            }
        } else {
            status = pf.mkdirs();
        }
        if (!status) {
            return null;
        }

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return f;
    }

    /**
     * Same restore step as cropPhotoResult, but also shows a failure toast and returns false when
     * no usable path is left.
     */
    private static boolean getPhotoUri(FragmentActivity context) {
        if (fileUri == null) {
            String filePath = context.getSharedPreferences("setting", FragmentActivity.MODE_PRIVATE)
                    .getString(PREF_NAME, "");
            File file = CropHelper.createFile(filePath);
            fileUri = file == null ? null : Uri.fromFile(file);
        }
        if (fileUri == null || TextUtils.isEmpty(fileUri.getPath())) {
            ToasManager.showToast("图片获取失败! 请重试");
            return false;
        }
        return true;
    }


    /**
     * Copies all bytes from the input stream to the output stream. Does not
     * close or flush the streams.
     *
     * @param in
     *            the input stream to read from
     * @param out
     *            the output stream to write to
     * @throws java.io.IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads 1024-byte chunks until read returns -1, writing only the count actually read each
        // time.
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        while (true) {
            int count = in.read(buffer);
            if (count == -1)
                break;
            out.write(buffer, 0, count);
        }
    }


    /**
     * Decodes the image downsampled to roughly screen size, then overwrites the same file as a
     * JPEG. The quality is chosen from the decoded size in memory. Returns null when the file
     * cannot be decoded or written.
     */
    public static Uri saveBitmapToFile(Uri fileUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(fileUri.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, Configure.SCREEN_WIDTH, Configure.SCREEN_HEIGHT);
        options.inJustDecodeBounds = false;

        Bitmap bp = BitmapFactory.decodeFile(fileUri.getPath(), options);
        File file = new File(fileUri.getPath());
        // A failed decode leaves the original file untouched.
        if (bp == null)
            return null;
        int size = getBitmapSize(bp);
        LogPrint.e("size:" + size);
        // Quality falls as the decoded byte size grows: above 400000 bytes gives 40, rising to 90
        // at 50000 or less. A 300 by 300 bitmap at 4 bytes per pixel is 360000 bytes, which gives
        // 50.
        int bitmapQuality = 90;

        if (size > 400000) {
            bitmapQuality = 40;
        } else if (size > 300000) {
            bitmapQuality = 50;
        } else if (size > 200000) {
            bitmapQuality = 60;
        } else if (size > 100000) {
            bitmapQuality = 70;
        } else if (size > 50000) {
            bitmapQuality = 80;
        }

        // The bitmap is fully in memory by now, so its own source file can be removed and
        // rewritten.
        if (file.exists())
            file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bp.compress(Bitmap.CompressFormat.JPEG, bitmapQuality, out))
                return null;
            out.flush();
            return fileUri;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns 1 when the image fits the requested box. Otherwise it starts from the shorter side
     * divided by the requested size on that axis, then raises the value until the pixel count
     * divided by it fits within reqWidth times reqHeight. For 4000 by 3000 with 1080 by 1920:
     * round(3000/1920) is 2, and 12000000 divided by 2, 3, 4 and 5 still exceeds 2073600, so the
     * result is 6.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                     int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight;

            while (totalPixels / (inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 计算图片实际占用空间的大小
     *
     * @param bitmap
     * @return
     */
    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // API 19
        if (Build.VERSION.SDK_INT >= 19) {

            // On API 19 and later the allocation size can exceed the pixel size when the bitmap
            // reuses a larger buffer; older versions fall back to byte count or row bytes times
            // height.
            return bitmap.getAllocationByteCount();
        }
        // API 12
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        // API 0
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    /**
     * Re-encodes the image at the path as PNG. Returns null if the path cannot be decoded.
     */
    public static byte[] Bitmap2Bytes(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
