/*
 * Walks through both password flows. For a forgotten password, FrogetPasswordActivity sends a code
 * to the given email. The entered code then opens PasswordModifyActivity for a result with type 1,
 * and the server checks the code when the new password is submitted. Changing a password from the
 * settings opens the same screen, which needs the current password. logsIn checks each outcome
 * directly against the server, and each test starts logged out.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obvaro.AppTestCase;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import giftsend.GiftSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password (a code, then PasswordModifyActivity type 1) and change password (type 0). */
public class PasswordTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    /** Types the text into the field, then clicks the button. */
    private static void click(Activity activity, int button, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    /**
     * Fills the current, new and confirmation fields and presses commit; the reset screen gets an
     * empty current password.
     */
    private static void commit(Activity activity, String old, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.password_original)).setText(old);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity, R.id.commit_modify, R.id.password_confire, confirm);
    }

    private static boolean logsIn(String password) {
        return post("user!login", "userName", "me@example.com", "pwd", NetWorkHelper.digest(password))
                .get("success").asBoolean();
    }

    /** Types the code, then the new password "newpass1" on the reset screen it opens. */
    private static PasswordModifyActivity reset(Activity forgot, String code) {
        click(forgot, R.id.check_code, R.id.verification_code, code);
        // The code screen starts the reset screen for a result, so the intent comes from the
        // for-result record; type 1 marks a reset rather than a change.
        Intent intent = shadowOf(forgot).getNextStartedActivityForResult().intent;
        assertEquals(1, intent.getIntExtra("type", 0));
        PasswordModifyActivity modify = Robolectric.buildActivity(PasswordModifyActivity.class, intent).setup().get();
        commit(modify, "", "newpass1", "newpass1 "); // the confirmation is trimmed like the password
        return modify;
    }

    @Test
    public void theMailedCodeLetsANewPasswordBeSet() {
        register("me@example.com", "Me");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_forget_password).performClick();
        FrogetPasswordActivity activity = Robolectric.buildActivity(FrogetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // Sending the code waits on the server, so the test waits for the toast.
        click(activity, R.id.send_verification_code, R.id.emali_mobile, "me@example.com");
        await(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // Reads back from the test server the code that was sent to this address.
        String code = GiftSendServer.sentCheckCode("me@example.com");
        // The wrong code always differs from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        PasswordModifyActivity wrong = reset(activity, code.equals("000000") ? "000001" : "000000");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())); // the server checks the code
        // The refused reset neither closes its screen nor changes the password.
        assertFalse(wrong.isFinishing() || logsIn("newpass1"));

        // A second reset screen, opened with the right code, succeeds.
        PasswordModifyActivity modify = reset(activity, code);
        await(modify::isFinishing);
        assertEquals("Password reset", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("newpass1"));
        // Feeds the reset screen's result back to the code screen, which then closes as well.
        shadowOf(activity).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingThePasswordFromSettings() {
        register("me@example.com", "Me");
        login("me@example.com");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.password_modify_layout).performClick();
        PasswordModifyActivity activity = Robolectric.buildActivity(PasswordModifyActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();

        // The change needs the current password, here PASSWORD, the one the login uses.
        commit(activity, PASSWORD, "changed1", "changed1");
        await(activity::isFinishing);

        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The new password now works and the old one no longer does.
        assertTrue(logsIn("changed1"));
        assertFalse(logsIn(PASSWORD));
    }

    @Test
    public void passwordScreensCheckTheirInputAndShowTheServersRefusal() {
        FrogetPasswordActivity forgot = Robolectric.setupActivity(FrogetPasswordActivity.class);
        click(forgot, R.id.send_verification_code, R.id.emali_mobile, "");
        assertEquals("Please enter your email or mobile", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toasts, so the same text after the next click shows that a second
        // toast appeared.
        ShadowToast.reset();
        // "me" is not taken as an email or a mobile and gets the same refusal.
        click(forgot, R.id.send_verification_code, R.id.emali_mobile, "me");
        assertEquals("Please enter your email or mobile", ShadowToast.getTextOfLatestToast());
        // A blank code is trimmed and refused before any request is made.
        click(forgot, R.id.check_code, R.id.verification_code, " ");
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());

        register("me@example.com", "Me");
        login("me@example.com");
        PasswordModifyActivity activity = Robolectric.setupActivity(PasswordModifyActivity.class);
        // The local checks run in order: current password, new password, then whether the
        // confirmation matches; none of them needs the server.
        commit(activity, "", "changed1", "changed1");
        assertEquals("Please enter the current password", ShadowToast.getTextOfLatestToast());
        commit(activity, PASSWORD, "", "");
        assertEquals("Please enter a new password", ShadowToast.getTextOfLatestToast());
        commit(activity, PASSWORD, "changed1", "changed2");
        assertEquals("The passwords don't match", ShadowToast.getTextOfLatestToast());
        // A wrong current password passes the local checks and the server refuses it, so its own
        // text is shown.
        commit(activity, "wrong12", "changed1", "changed1");
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The refusal left the old password in place.
        assertTrue(logsIn(PASSWORD));
    }
}
