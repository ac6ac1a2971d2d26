/*
 * Runs UpgradeService against the test server. It downloads the APK named in its FILE_DOWNLOAD_URL
 * extra, shows progress in a notification, then offers the install, and it is expected to stop
 * itself on success and on failure. Storage state is set through ShadowEnvironment, because a
 * missing card must be reported before any download. notification reads the notification posted
 * under the id R.layout.notification_item, which is replaced as the download ends.
 */
package com.obvaro.upgrade;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.activity.R;
import com.obvaro.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import giftsend.GiftSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeServiceTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmingTheUpgradeDownloadsTheNewVersionWithProgress() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GiftSendServer.setLatestVersion("9.0", "faster");
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // Waits past the version check's progress dialog and then confirms the upgrade dialog.
        // Robolectric does not run started services by itself, so the intent WelcomeActivity
        // started is handed to a service built here.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UpgradeService service = Robolectric.buildService(UpgradeService.class).create().get();
        service.onStartCommand(shadowOf(welcome).getNextStartedService(), 0, 1);

        Notification downloading = notification();
        // While downloading, the notification carries only the ongoing flag. The wait ends when a
        // new notification replaces it.
        assertEquals(Notification.FLAG_ONGOING_EVENT, downloading.flags);
        await(() -> notification() != downloading);
        // The first notification's content view, inflated now, shows 100% and a full bar, so
        // progress was written into it right up to the end.
        View progress = downloading.contentView.apply(app, null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.notificationPercent)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notificationProgress)).getProgress());
        assertEquals(app.getString(R.string.down_sucess), text(notification()));
        // The finished notification's tap intent views the downloaded file as an Android package;
        // that file must hold 262144 bytes.
        Intent install = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(262144, new File(install.getData().getPath()).length());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noStorageCardOrAFailingDownloadIsReported() {
        // With no card mounted, the service shows a toast, posts no notification and has already
        // stopped itself when startCommand returns.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpgradeService service = start(HOST + "/download/gifted-latest.apk");
        assertEquals(app.getString(R.string.no_card), ShadowToast.getTextOfLatestToast());
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A URL the server has no file for ends with down_fail both as a toast and as the
        // notification's text.
        service = start(HOST + "/download/missing.apk");
        await(() -> app.getString(R.string.down_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.down_fail), text(notification()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private UpgradeService start(String url) {
        Intent intent = new Intent(app, UpgradeService.class).putExtra(UpgradeService.FILE_DOWNLOAD_URL, url);
        // Runs create() and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.notification_item);
    }

    private static String text(Notification notification) {
        // Reads the notification's main text line.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
