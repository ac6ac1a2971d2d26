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

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    private static String text(PersonalCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void anotherUsersCenterFollowsAndOpensItsParts() {
        int shop = register("shop@pc.com", "Shop");
        verifyShop(shop);
        int product = publish(shop, "Teapot", 10, 1);
        int buyer = register("buyer@pc.com", "Buyer");
        post("user!focusProduct", "userId", "" + buyer, "productId", "" + product, "op", "1");
        login("shop@pc.com");

        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra(PersonalCenterActivity.USER_ID_KEY, buyer)).setup().get();
        await(() -> text(activity, R.id.username).equals("Buyer"));
        assertEquals(1, rows(((PullToRefreshListView) activity.findViewById(R.id.persional_favorite_listview)).getRefreshableView()));

        activity.findViewById(R.id.personal_attention_status).performClick();
        await(() -> text(activity, R.id.fans_num).equals("1"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.personal_userhead).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0));
        activity.findViewById(R.id.pushlish).performClick();
        assertEquals(buyer, shadowOf(activity).getNextStartedActivity().getIntExtra("user_id", 0));
        activity.findViewById(R.id.vermicellibtn).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, fans.getIntExtra(VermicelliActivity.VERMICELLI_TYPE_KEY, 0));
        assertEquals(buyer, fans.getIntExtra("user_id", 0));
    }

    @Test
    public void ownCenterFromTheSideMenuRefreshesAndEditsOneself() {
        int shop = register("shop@pc.com", "Shop");
        verifyShop(shop);
        int product = publish(shop, "Teapot", 10, 1);
        int me = register("me@pc.com", "Me");
        post("user!focusProduct", "userId", "" + me, "productId", "" + product, "op", "1");
        login("me@pc.com");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.menu_personal_center).performClick();
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> text(activity, R.id.username).equals("Me"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.personal_attention_status).getVisibility());

        post("user!focus", "userId", "" + shop, "otherUserId", "" + me, "op", "1");
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.persional_favorite_listview);
        Gestures.pullDown(pull);
        await(() -> text(activity, R.id.fans_num).equals("1"));
        assertEquals(1, rows(pull.getRefreshableView()));

        activity.findViewById(R.id.personal_userhead).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 1));
        activity.findViewById(R.id.attentionbtn).performClick();
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("user_id", 0));
    }

    @Test
    public void followingWhileLoggedOutAsksForLogin() {
        int other = register("other@pc.com", "Other");
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra(PersonalCenterActivity.USER_ID_KEY, other)).setup().get();
        await(() -> text(activity, R.id.username).equals("Other"));
        activity.findViewById(R.id.personal_attention_status).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
    }
}
