/*
 * Checks whether the device reports a camera, and builds timestamp-named JPEG file paths in a
 * folder under the public Pictures directory. getOutputMediaFileUri wraps getOutputMediaFile,
 * which creates the folder on first use but not the file itself.
 */
package com.obvaro.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.obvaro.log.LogPrint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 跟摄像头相关的帮助类
 */
public class CameraHelper {
	/**
	 * 拍摄文件夹的名称
	 */
	public static final String IMAGE_DIRECTORY_NAME = "Android_File_Upload";

	/**
	 * 检查本手机是否有摄像头
	 */
	public static boolean isDeviceSupportCamera(Context context) {
		return context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 获取图片文件的Uri，每次都用时间来命名文件.
	 * 
	 * @return 文件的Uri，目录创建失败时为null
	 */
	public static Uri getOutputMediaFileUri() {
		File file = getOutputMediaFile();
		return file == null ? null : Uri.fromFile(file);
	}

	/**
	 * 获取图片文件，每次都用时间来命名文件.
	 * 
	 * @return 图片文件，目录创建失败时为null
	 */
	public static File getOutputMediaFile() {
		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		// If mkdirs fails the method returns null, but an exception thrown here is only printed
		// and the method goes on to build the file path.
		try {
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					LogPrint.e("Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
					return null;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// Names have one-second resolution, in the form IMG_yyyyMMdd_HHmmss.jpg, so two calls
		// within the same second return the same file.
		return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	}
}
