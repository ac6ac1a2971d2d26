/*
 * Drives the personal center screen under Robolectric against a live backend. A fixture creates a
 * verified shop with one product and a second user who follows that product. Each test then opens
 * a center, taps its controls and checks the toasts, counters and started intents. The helpers all
 * read the shared activity field, so open must run before text, click or products.
 */
package com.obvaro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvaro.AppTestCase;
import com.obvaro.Gestures;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterActivityTest extends AppTestCase {

    /**
     * Id of the shop account; the second test makes it follow the fan directly through the
     * backend.
     */
    private int shop;
    private PersonalCenterActivity activity;

    /** A shop's product followed by a new user, who is answered. */
    @Before
    public void followerOfAProduct() {
        UserManager.loginOut();
        shop = register("shop@pc.com", "Shop");
        verifyShop(shop);
        int product = publish(shop, "Teapot", 10, 1);
        int fan = register("fan@pc.com", "Fan");
        // The fan follows the product, and the tests count it as the single entry in the fan's
        // list.
        post("user!focusProduct", "userId", "" + fan, "productId", "" + product, "op", "1");
    }

    private void open(Intent intent, String nick) {
        // setup runs the lifecycle through resume; the nick is awaited because the profile is
        // shown only once it has loaded.
        activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        await(() -> text(R.id.username).equals(nick));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the tap started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int products() {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.persional_favorite_listview)).getRefreshableView();
        // The wrapped list's adapter also counts the pull-to-refresh header and footer views, so
        // both are subtracted to leave only product rows; e.g. 3 items with one header and one
        // footer gives 1.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void anotherUsersCenterIsFollowedAfterLoginUnfollowedAndOpensItsParts() {
        // Id 2 is the fan, the second account the fixture registers, and the awaited nick confirms
        // it.
        open(new Intent().putExtra(PersonalCenterActivity.USER_ID_KEY, 2), "Fan");
        assertEquals(1, products());
        activity.findViewById(R.id.personal_attention_status).performClick();
        // Following needs a session, so the first tap only shows this toast.
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        login("shop@pc.com");
        activity.findViewById(R.id.personal_attention_status).performClick();
        // Each tap toggles the follow, so the fan count goes from 0 to 1 and back to 0.
        await(() -> text(R.id.fans_num).equals("1"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.personal_attention_status).performClick();
        await(() -> text(R.id.fans_num).equals("0"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        // Operation 1 opens the detail of another user; one's own center passes 0, as the second
        // test shows.
        assertEquals(1, click(R.id.personal_userhead).getIntExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0));
        assertEquals(2, click(R.id.pushlish).getIntExtra("user_id", 0));
        Intent fans = click(R.id.vermicellibtn);
        assertEquals(1, fans.getIntExtra(VermicelliActivity.VERMICELLI_TYPE_KEY, 0));
        assertEquals(2, fans.getIntExtra("user_id", 0));
    }

    @Test
    public void ownCenterFromTheSideMenuRefreshesAndEditsOneself() {
        login("fan@pc.com");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.menu_personal_center).performClick();
        open(shadowOf(main).getNextStartedActivity(), "Fan");
        // The follow button is hidden on one's own center.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.personal_attention_status).getVisibility());

        // The shop follows the fan on the server without the screen knowing, so only the pull-down
        // refresh can bring the new count.
        post("user!focus", "userId", "" + shop, "otherUserId", "2", "op", "1");
        Gestures.pullDown(activity.findViewById(R.id.persional_favorite_listview));
        await(() -> text(R.id.fans_num).equals("1"));
        assertEquals(1, products());

        assertEquals(0, click(R.id.personal_userhead).getIntExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 1));
        // One's own center passes -1 as user_id here instead of the fan's id.
        assertEquals(-1, click(R.id.attentionbtn).getIntExtra("user_id", 0));
    }
}
