/*
 * Downloads a file from a URL passed in the start intent, shows its progress in a custom
 * notification, and when it finishes offers to install it as an Android package. onStartCommand
 * stores the URL in a static field and asks UpgradeHelper to create the target file. If that
 * works, it builds the progress notification and then starts FileDownloadThread with the handler.
 * The thread reports back through handler messages for start, progress percent, failure or
 * success. Success and failure replace the notification under the same id and stop the service.
 * createNotification must run before any progress message, because the handler relies on the
 * notification, contentView and notificationManager fields set there.
 */
package com.obvaro.upgrade;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obvaro.activity.R;

public class UpgradeService extends Service {
	/**
	 * Intent extra key under which callers pass the download URL.
	 */
	public static final String FILE_DOWNLOAD_URL = "file_load_url";
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;

	private static String downUrl;

	/**
	 * Used both as the name handed to UpgradeHelper.createFile and as the prefix of the
	 * notification title.
	 */
	private static String app_name = "gifted";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null means no client can bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			downUrl = intent.getStringExtra(FILE_DOWNLOAD_URL);
			// UpgradeHelper reports the outcome through its static isCreateFileSucess flag, which
			// is read on the next line.
			UpgradeHelper.createFile(app_name);
			if (UpgradeHelper.isCreateFileSucess) {
				// 创建通知
				createNotification();
				new FileDownloadThread(handler, downUrl).start();
			} else {
				// Without a created file, no download starts; a toast shows the no_card message
				// and the service stops.
				Toast.makeText(UpgradeService.this, R.string.no_card, Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		}
		// A null intent skips all work and just returns the default start mode.
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * A Handler built with no looper argument uses the looper of the creating thread, the
	 * service's main thread, so download-thread messages are handled where Toast and notifications
	 * may be used.
	 */
	private Handler handler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 开始下载
			case FileDownloadThread.DOWNLOAD_START: {
				Toast.makeText(UpgradeService.this, getString(R.string.down_start), Toast.LENGTH_SHORT).show();
				break;
			}
			// 下载失败
			case FileDownloadThread.DOWNLOAD_FAIL: {
				// The failure notification has no pending intent and reuses the progress
				// notification's id, so it replaces that notification.
				notification = UpgradeHelper.createNotification(UpgradeService.this,
						app_name, getString(R.string.down_fail), null);
				// Replacing FLAG_ONGOING_EVENT with FLAG_AUTO_CANCEL lets the user dismiss the
				// finished notification.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.layout.notification_item,
						notification);
				Toast.makeText(UpgradeService.this, getString(R.string.down_fail), Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			}
			// 下载成功
			case FileDownloadThread.DOWNLOAD_SUCCESS: {
				// 进度条下载结束
				Toast.makeText(UpgradeService.this, getString(R.string.down_sucess),
						Toast.LENGTH_SHORT).show();
				// UpgradeHelper.updateFile is the file created before the download started and
				// written by the thread.
				Uri uri = Uri.fromFile(UpgradeHelper.updateFile);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Tapping the notification fires an ACTION_VIEW intent with the package MIME type,
				// which opens the installer on the downloaded file.
				PendingIntent installPendingIntent = PendingIntent.getActivity(UpgradeService.this,
						0, install, 0);
				notification = UpgradeHelper.createNotification(UpgradeService.this,
						app_name, getString(R.string.down_sucess), installPendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.layout.notification_item,
						notification);
				stopSelf();
				break;
			}
			// 更新下载进度
			case FileDownloadThread.DOWNLOAD_PROGRESS:
				// arg1 carries the percent; e.g. arg1 = 42 shows "42%" and fills the bar to 42 of
				// its max of 100.
				int percent = msg.arg1;
				contentView.setTextViewText(R.id.notificationPercent, percent + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, percent,
						false);
				// Notifying again with the same id updates the existing notification instead of
				// posting a second one.
				notification.contentView = contentView;
				notificationManager.notify(R.layout.notification_item, notification);
				break;
			// An unknown message code stops the service.
			default: {
				stopSelf();
				break;
			}
			}
		}
	};

	/**
	 * Builds the ongoing progress notification at 0% and keeps notification, contentView and
	 * notificationManager in fields for the handler to update.
	 */
	public void createNotification() {
		notification = UpgradeHelper.createNotification(this,
				app_name + getString(R.string.is_downing), null, null);
		// An ongoing notification cannot be swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, app_name
				+ getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The layout id doubles as the notification id, and every later notify call uses it too,
		// so each replaces this one.
		notificationManager.notify(R.layout.notification_item, notification);
	}

}
