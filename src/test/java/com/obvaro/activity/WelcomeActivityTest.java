/*
 * Covers WelcomeActivity's start-up. On a first run it opens the guide pages in LaunchActivity.
 * Otherwise it asks the test server for the latest version, may offer an upgrade, and opens
 * MainActivity two seconds later. GiftSendServer sets the version the server reports and is
 * stopped to cut the network. nextScreen waits for the version check to finish, and
 * mainAfterTwoSeconds checks that nothing starts before the two-second delay.
 */
package com.obvaro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvaro.AppTestCase;
import com.obvaro.upgrade.UpgradeService;
import com.obvaro.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

import giftsend.GiftSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestCase {

    /**
     * Stores isFirst = false in the initGifted preferences. Without this flag the welcome screen
     * leads to the guide.
     */
    private static void notFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("initGifted", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
    }

    /** Waits for the version check's answer: WelcomeActivity then starts the next screen or shows the dialog. */
    private static Intent nextScreen(WelcomeActivity welcome) {
        // The dialog is read once, before waiting. If it is a showing ProgressDialog, the wait
        // lasts until it closes; any other dialog, or none at all, ends the wait at once.
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !(latest instanceof ProgressDialog && latest.isShowing()));
        // Returns null when no screen has been started yet.
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** After the answer (or the dialog) the welcome screen stays two seconds, the UI thread free, then the main screen opens. */
    private static void mainAfterTwoSeconds(WelcomeActivity welcome) {
        // Nothing may start before the delay, and the activity must not be finishing yet.
        assertNull(nextScreen(welcome));
        assertFalse(welcome.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheThreeGuidePagesThenTheMainScreen() {
        // Without the isFirst flag, the version check is followed at once by LaunchActivity.
        Intent next = nextScreen(Robolectric.setupActivity(WelcomeActivity.class));
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) launch.findViewById(R.id.launch_viewpager);
        View start = launch.findViewById(R.id.launch_start);
        assertEquals(3, pager.getAdapter().getCount());
        // The start button becomes visible only on the last of the three pages.
        assertEquals(View.INVISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        mainAfterTwoSeconds(Robolectric.setupActivity(WelcomeActivity.class)); // the guide shows once
    }

    @Test
    public void newerVersionOffersTheUpgradeWhoseConfirmDownloadsAndLogsOut() {
        notFirstRun();
        // The server reports version 1.1 with HTML release notes, and the upgrade dialog must
        // appear. Logging in first lets the test show that confirming logs the user out.
        GiftSendServer.setLatestVersion("1.1", "<b>better</b>");
        register("buyer@x.com", "Buyer");
        login("buyer@x.com");
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertNull(nextScreen(welcome));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(welcome.getString(R.string.upgrade_title), shadowOf(dialog).getTitle().toString());

        // Confirming still leads to MainActivity after two seconds. It also starts UpgradeService
        // with a download URL under HOST/download/.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mainAfterTwoSeconds(welcome);

        Intent service = shadowOf(welcome).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra(UpgradeService.FILE_DOWNLOAD_URL).startsWith(HOST + "/download/"));
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void cancelledUpgradeGoesOnToTheMainScreen() {
        notFirstRun();
        GiftSendServer.setLatestVersion("2.0", "newer");
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        nextScreen(welcome);

        // The negative button starts no service, and cancelling the dialog goes on to the main
        // screen the same way.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mainAfterTwoSeconds(welcome);
        assertNull(shadowOf(welcome).getNextStartedService());

        welcome = Robolectric.setupActivity(WelcomeActivity.class);
        nextScreen(welcome);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back, or a tap outside
        mainAfterTwoSeconds(welcome);
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndGoesOn() {
        notFirstRun();
        // The port is read from HOST before stopping, so the finally block restarts the server
        // where later tests expect it.
        int port = URI.create(HOST).getPort();
        GiftSendServer.stop();
        try {
            // With the server gone, the net_error toast is shown and start-up still proceeds after
            // two seconds.
            mainAfterTwoSeconds(Robolectric.setupActivity(WelcomeActivity.class));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            GiftSendServer.start(port);
        }
    }
}
