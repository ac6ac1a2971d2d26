/*
 * Static helpers for the upgrade download. createFile prepares the target file in shared static
 * fields that FileDownloadThread reads, and createNotification builds a plain status notification.
 * The fields are global, so the latest createFile call decides where any later download writes.
 */
package com.obvaro.upgrade;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;

import com.obvaro.activity.R;

import java.io.File;
import java.io.IOException;

/**
 * 升级下载用到的文件与通知
 */
public class UpgradeHelper {

    /** 最近一次createFile是否成功 */
    public static boolean isCreateFileSucess;
    /** 下载的安装包文件 */
    public static File updateFile;

    /**
     * 在外部存储的 gifted/download 下新建 appName.apk（已存在则先删除），结果写入 isCreateFileSucess 与 updateFile
     */
    public static void createFile(String appName) {
        // Both results are reset first, so any early return leaves updateFile null and a download
        // then fails instead of writing to a stale file.
        isCreateFileSucess = false;
        updateFile = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "gifted" + File.separator + "download");
        // mkdirs is tried only when the directory is missing, and failing to create it gives up.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        File file = new File(dir, appName + ".apk");
        try {
            // An older package is deleted first, because createNewFile returns false for a file
            // that already exists.
            if (file.exists() && !file.delete()) {
                return;
            }
            if (file.createNewFile()) {
                updateFile = file;
                isCreateFileSucess = true;
            }
        } catch (IOException e) {
            isCreateFileSucess = false;
        }
    }

    /**
     * @param intent 点击通知时的动作，可为null
     */
    @SuppressWarnings("deprecation")
    public static Notification createNotification(Context context, String title, String text,
            PendingIntent intent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis());
        if (text != null) {
            builder.setContentText(text);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        return builder.build();
    }
}
