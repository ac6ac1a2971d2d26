/*
 * Covers LoginActivity: typing a name and a password and pressing the login button. The tests then
 * check the stored user, the token and the chat login, the screen that follows, and the refusal
 * toasts. logIn builds a new screen from the given intent on each call, so a test can repeat it
 * with the same intent and different input. Each test begins logged out.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.widget.EditText;

import com.chat.DemoHelper;
import com.chat.ui.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.obvaro.AppTestCase;
import com.obvaro.cache.CacheManager;
import com.obvaro.model.TokenModel;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.user.TokenManager;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    /**
     * Returns the screen at once; work started by the click may still be pending, so callers wait
     * on its effects.
     */
    private static LoginActivity logIn(Intent intent, String userName, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(userName);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void loginGoesOnToTheActionWithItsExtrasAndKeepsTheToken() {
        int userId = register("buyer@example.com", "Buyer");
        // as ProductDetailActivity sends a logged-out user who wants to chat with the seller
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The action extra names the screen to open after a successful login; the other extras go
        // along with it.
        intent.putExtra("action", ChatActivity.class.getName());
        intent.putExtra("userId", "seller_example_com");

        LoginActivity activity = logIn(intent, "buyer@example.com", PASSWORD);
        // The token is set only when the login request finishes.
        await(() -> TokenManager.getTokenModel() != null);

        assertEquals(userId, UserManager.getUserVO().getUserId());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("seller_example_com", next.getStringExtra("userId"));
        // Only the action extra is removed from the forwarded intent, and userId stays.
        assertFalse(next.hasExtra("action"));
        String token = TokenManager.getTokenModel().accessToken;
        assertNotNull(token);
        // The same token is also written to the cache under tokenInfo.pro.
        assertEquals(token, ((TokenModel) CacheManager.readObject("tokenInfo.pro")).accessToken);
        // requests log their parameter names alone; the token request carries the signature too
        String log = ShadowLog.getLogsForTag("gifted").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        // The password digest must not appear in the logs, while the logged token request does
        // include the parameter name digest.
        assertFalse(log.contains(NetWorkHelper.digest(PASSWORD)));
        assertTrue(log, log.contains(NetWorkHelper.GETTOKEN + "?") && log.contains("digest&"));
    }

    @Test
    public void anAccountNamedByItsMobileIsTheCurrentChatUser() throws Exception {
        register("13800000000", "Mobile");
        // The chat account is created under the same mobile name with the app's fixed chat
        // password, so the login can sign into chat.
        EMChatManager.getInstance().createAccountOnServer("13800000000", UserManager.CHAT_PASSWORD);
        login("13800000000");
        // The chat user name is the mobile number itself.
        assertEquals("13800000000", DemoHelper.getInstance().getCurrentUserName());
    }

    @Test
    public void loginRefusalsShowTheirText() {
        register("buyer@example.com", "Buyer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);

        // A single space counts as an empty name, so the name is trimmed before the check.
        logIn(intent, " ", PASSWORD);
        assertEquals("The user name is empty", ShadowToast.getTextOfLatestToast());
        logIn(intent, "buyer@example.com", "");
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        logIn(intent, "buyer@example.com", "wrong1");
        // The server refuses a wrong password and its own text is shown; the wait covers the round
        // trip.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.isLogin());
    }
}
