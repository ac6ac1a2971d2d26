/*
 * Drives registration under Robolectric against the backend and the chat server. It covers a full
 * sign-up reached from the login screen, a clash with an existing chat account, and each form
 * check in the order the screen applies them. fill types the three fields, accepts the agreement
 * if asked and taps register. Results come back as toasts, UserManager state, the chat session and
 * the activity result.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.chat.DemoHelper;
import com.easemob.chat.EMChatManager;
import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    private static void fill(RegisterActivity activity, String nick, String email, String password, boolean agree) {
        ((EditText) activity.findViewById(R.id.username)).setText(nick);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The agreement row is tapped only when asked, so passing false leaves it unaccepted on a
        // fresh screen.
        if (agree) {
            activity.findViewById(R.id.register_agreement_layout).performClick();
        }
        activity.findViewById(R.id.register_btn).performClick();
    }

    @Test
    public void registeringFromLoginComesBackLoggedInWithAChatAccount() {
        // The action names the screen that login should open once it succeeds.
        Intent toLogin = new Intent().putExtra("action", PasswordModifyActivity.class.getName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // Registration is started for result, so its answer can be handed back to login.
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();

        fill(activity, "Newbie", "newbie@example.com", PASSWORD, true);
        // The chat user name is the email with '@' and '.' turned into '_', and it is awaited as
        // the sign that registration finished.
        await(() -> "newbie_example_com".equals(DemoHelper.getInstance().getCurrentUserName()));

        assertEquals("newbie@example.com", UserManager.getUserVO().getEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The password goes back to login in the pwd extra.
        assertEquals(PASSWORD, shadowOf(activity).getResultIntent().getStringExtra("pwd"));
        assertTrue(activity.isFinishing());
        // Feeding this result to login makes it log in with the new account.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        await(login::isFinishing); // logged in as on any login, chat too
        // After that, login opens the screen named by the action.
        assertEquals(PasswordModifyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newbie_example_com", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void aChatAccountThatCannotBeCreatedIsReported() throws Exception {
        EMChatManager.getInstance().createAccountOnServer("dup_example_com", "other1");
        fill(Robolectric.setupActivity(RegisterActivity.class), "Dup", "dup@example.com", PASSWORD, true);
        await(() -> "user already exists: dup_example_com".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachCheckShowsItsToast() {
        register("taken@example.com", "Taken");
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);

        // The checks run in order, and each case fixes the earlier fields: empty nick, blank
        // email, empty password, too short, too long, then the agreement.
        fill(activity, "", "a@example.com", "abc123", false);
        assertEquals("The user name is empty", ShadowToast.getTextOfLatestToast());
        // A lone space counts as no email.
        fill(activity, "Nick", " ", "abc123", false);
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        fill(activity, "Nick", "a@example.com", "", false);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        // 5 and 21 characters fall outside the 6 to 20 range.
        fill(activity, "Nick", "a@example.com", "abc12", false);
        assertEquals("The password must be 6 to 20 characters", ShadowToast.getTextOfLatestToast());
        fill(activity, "Nick", "a@example.com", "abcdefghij0123456789x", false);
        assertEquals("The password must be 6 to 20 characters", ShadowToast.getTextOfLatestToast());
        fill(activity, "Nick", "a@example.com", "abc123", false);
        assertEquals("Please read and accept the user agreement", ShadowToast.getTextOfLatestToast());
        // The backend sees the taken email only after every local check passes, and its refusal
        // leaves no session.
        fill(activity, "Nick", "taken@example.com", "abc123", true);
        await(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.isLogin());
    }
}
