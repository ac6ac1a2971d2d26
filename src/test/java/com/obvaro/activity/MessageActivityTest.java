/*
 * Tests MessageActivity's list of follow notices. Server calls set up follows of a shop and of its
 * product, the shop logs in through the side menu's message entry, and the test reads the message
 * list from its adapter. The second test checks paging: 25 follows give a first page of at least
 * 20, and reaching row 19 loads the rest.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.model.Message;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    /**
     * Casts the adapter's item to Message, so row must be a data row and not a footer.
     */
    private static String content(ListView list, int row) {
        return ((Message) list.getAdapter().getItem(row)).getContent();
    }

    @Test
    public void followsShowUpInTheMessagesAfterLoggingInFromTheSideMenu() {
        int shop = register("shop@ms.com", "Shop");
        verifyShop(shop);
        int product = publish(shop, "Teapot", 10, 1);
        int fan = register("fan@ms.com", "Fan");
        // The fan follows the shop and then its product; both show up as messages for the shop.
        post("user!focus", "userId", "" + fan, "otherUserId", "" + shop, "op", "1");
        post("user!focusProduct", "userId", "" + fan, "productId", "" + product, "op", "1");

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.menu_message).performClick();
        // The started intent is the login screen that the message entry opened while logged out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("shop@ms.com");
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);

        // After the login, LoginActivity starts the message screen itself, so that intent is used
        // to build it.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Messages", ((TextView) activity.findViewById(R.id.title_normal_text)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.message_listview);
        await(() -> list.getAdapter().getCount() == 2);
        // The product follow was made last and is listed first.
        assertEquals("Fan 关注了你的商品 Teapot", content(list, 0));
        assertEquals("Fan 关注了你", content(list, 1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() {
        int star = register("star@ms.com", "Star");
        for (int i = 1; i <= 25; i++) {
            post("user!focus", "userId", "" + register("fan" + i + "@ms.com", "Fan " + i), "otherUserId", "" + star, "op", "1");
        }
        login("star@ms.com");
        MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.message_listview);
        await(() -> list.getAdapter().getCount() >= 20);
        // Selecting row 19, the last of the first twenty, reaches the end of the list and triggers
        // the next page.
        list.setSelection(19);
        // The adapter count includes footer views, so they are subtracted before comparing with
        // the 25 messages.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 25);
        // The oldest follow, by Fan 1, ends the list.
        assertEquals("Fan 1 关注了你", content(list, 24));
    }
}
