/*
 * Checks the following screen for a newly registered, logged-in user. While the screen asks the
 * server it shows a progress dialog. Once that dialog closes, the screen has the "Following" title
 * and a list with no rows.
 */
package com.obvaro.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AttentionActivityTest extends AppTestCase {

    @Test
    public void opensWithItsTitleAndAnEmptyListAndAsksTheServer() {
        register("me@example.com", "Me");
        login("me@example.com");
        AttentionActivity activity = Robolectric.setupActivity(AttentionActivity.class);
        // This is read right after setup and before await runs the looper, so the latest dialog is
        // the one the activity opened while its request is in flight.
        Dialog progress = ShadowDialog.getLatestDialog(); // shown while the server is asked
        assertTrue(progress instanceof ProgressDialog);
        await(() -> !progress.isShowing());
        assertEquals("Following", ((TextView) activity.findViewById(R.id.title_normal_text)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.attention_listview)).getAdapter().getCount());
    }
}
