/*
 * Checks VermicelliActivity's followed list and fans list against relations set up on the test
 * server through the user!focus call. rows counts adapter entries minus footer views, so it gives
 * the number of users loaded, and nick reads a row's UserVO. The followed list, reached from
 * PersonalCenterActivity's attention button, offers a swipe-to-delete that unfollows. The fans
 * list (type 1) offers no delete area. Both lists reload when the root scroll view is pulled down.
 */
package com.obvaro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.Gestures;
import com.obvaro.model.UserVO;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VermicelliActivityTest extends AppTestCase {

    @Before
    public void logOut() {
        UserManager.loginOut();
    }

    private static String nick(ListView list, int row) {
        return ((UserVO) list.getAdapter().getItem(row)).getNick();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * op 1 makes userId follow otherUserId; op 0, sent directly further down, unfollows.
     */
    private static void follow(int userId, int otherUserId) {
        post("user!focus", "userId", "" + userId, "otherUserId", "" + otherUserId, "op", "1");
    }

    @Test
    public void swipingAFollowedUserUnfollowsAndARowOpensItsCenter() {
        int me = register("me@vm.com", "Me");
        int anna = register("anna@vm.com", "Anna");
        follow(me, anna);
        follow(me, register("bert@vm.com", "Bert"));
        login("me@vm.com");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.attentionbtn).performClick();
        VermicelliActivity activity = Robolectric.buildActivity(VermicelliActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.vermicelli_listview);
        // Both the adapter count and the drawn rows are awaited, since the drawn rows are used
        // right after. Bert, followed last, is listed first.
        await(() -> rows(list) == 2 && list.getChildCount() == 2);
        assertEquals("Bert", nick(list, 0));

        View row = list.getChildAt(0);
        // Swiping left scrolls the row open by exactly the attention_delete_width dimension.
        // Delete then unfollows on the server, where the follow count countGz drops to 1.
        Gestures.swipeLeft(list, row);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.attention_delete_width), row.getScrollX());
        row.findViewById(R.id.vermicelli_delete).performClick();
        await(() -> rows(list) == 1);
        assertEquals("Anna", nick(list, 0));
        assertEquals(1, post("user!queryUserCenter", "userId", "" + me).get("countGz").asInt());

        // A row click starts PersonalCenterActivity with that row's user id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(anna, shadowOf(activity).getNextStartedActivity().getIntExtra(PersonalCenterActivity.USER_ID_KEY, 0));

        // The last follow is removed on the server only, so the list changes only through the
        // pull-down refresh. The progress dialog is captured first so the wait covers both the
        // empty adapter and the finished refresh.
        post("user!focus", "userId", "" + me, "otherUserId", "" + anna, "op", "0");
        Gestures.pullDown(activity.findViewById(R.id.root_pull_scrollview));
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> rows(list) == 0 && !progress.isShowing()); // an empty page leaves no row shown
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void fansPageOnWithoutADeleteAreaAndRefresh() {
        int star = register("star@vm.com", "Star");
        // Each of the 25 newly registered fans follows star.
        for (int i = 1; i <= 25; i++) {
            follow(register("fan" + i + "@vm.com", "Fan " + i), star);
        }
        login("star@vm.com");
        VermicelliActivity activity = Robolectric.buildActivity(VermicelliActivity.class,
                new Intent().putExtra(VermicelliActivity.VERMICELLI_TYPE_KEY, 1)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.vermicelli_listview);
        await(() -> rows(list) == 25);
        assertEquals("Fans", ((TextView) activity.findViewById(R.id.title_normal_text)).getText().toString());
        View row = list.getChildAt(0);
        // On the fans list the swipe leaves the row unscrolled, because it has no delete area.
        Gestures.swipeLeft(list, row);
        assertEquals(0, row.getScrollX());

        // The 26th fan appears only after the pull-down refresh, as the last row.
        follow(register("fan26@vm.com", "Fan 26"), star);
        Gestures.pullDown(activity.findViewById(R.id.root_pull_scrollview));
        await(() -> rows(list) == 26);
        assertEquals("Fan 26", nick(list, 25));
    }
}
