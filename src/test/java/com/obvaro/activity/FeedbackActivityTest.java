/*
 * Drives the feedback screen under Robolectric: submit opens a fresh FeedbackActivity, types the
 * text and presses the commit button. The tests then read the latest toast, whether the screen is
 * finishing and its result code. Each test starts logged out, so a test that expects feedback to
 * be sent logs in first.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.widget.EditText;

import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends AppTestCase {

    /**
     * Clears any login that a previous test left in the shared user state.
     */
    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    private static FeedbackActivity submit(String text) {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.feedback_content)).setText(text);
        activity.findViewById(R.id.feedback_commit).performClick();
        return activity;
    }

    @Test
    public void feedbackIsSent() {
        register("me@example.com", "Me");
        login("me@example.com");

        FeedbackActivity activity = submit("More colours, please");
        // Sending waits on a reply, so the test waits for the screen to finish before it reads the
        // toast and the result.
        await(activity::isFinishing);

        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void feedbackNeedsALoginAndAText() {
        submit("More colours, please");
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        register("me@example.com", "Me");
        login("me@example.com");
        // Two spaces count as no text, so the input is trimmed before the empty check and the
        // screen stays open.
        FeedbackActivity activity = submit("  ");
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
