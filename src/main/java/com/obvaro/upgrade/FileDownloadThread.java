/*
 * A worker thread that streams an HTTP response into UpgradeHelper.updateFile and reports through
 * a Handler. It sends a start message, progress messages while bytes arrive, then exactly one
 * success or failure message. UpgradeHelper.createFile must have succeeded before start();
 * otherwise the target is null and the download fails at once. Messages are posted from the worker
 * thread, and the Handler's Looper decides where they are handled.
 */
package com.obvaro.upgrade;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把安装包下载到 UpgradeHelper.updateFile。
 * 消息：32 开始，34 进度（arg1 为百分比，需要服务器给出Content-Length），1 完成，0 失败。
 */
public class FileDownloadThread extends Thread {

    static final int DOWNLOAD_FAIL = 0;
    static final int DOWNLOAD_SUCCESS = 1;
    static final int DOWNLOAD_START = 32;
    static final int DOWNLOAD_PROGRESS = 34;

    /**
     * In milliseconds: 20 s for connecting, and separately 20 s for each blocking read.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final Handler handler;
    private final String url;

    public FileDownloadThread(Handler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(DOWNLOAD_START);
        // download() runs synchronously here, so the final message always comes after every
        // progress message.
        handler.sendEmptyMessage(download() ? DOWNLOAD_SUCCESS : DOWNLOAD_FAIL);
    }

    private boolean download() {
        File target = UpgradeHelper.updateFile;
        if (url == null || target == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 fails the download without opening the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no Content-Length; then no progress is reported and
            // the length check at the end is skipped.
            long total = connection.getContentLength();
            long received = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    received += count;
                    if (total > 0) {
                        // The long math avoids overflow in received * 100: 8192 of 200000 bytes
                        // gives 4. The min caps arg1 at 100 if more bytes arrive than were
                        // declared.
                        int percent = (int) Math.min(100, received * 100 / total);
                        // Only changes are sent, so one download sends at most 101 progress
                        // messages.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.sendMessage(handler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
                        }
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            // 长度不符说明下载被截断
            return total <= 0 || received == total;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
