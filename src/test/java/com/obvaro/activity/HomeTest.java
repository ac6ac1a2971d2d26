/*
 * Exercises the home screen of MainActivity: its view-pager tabs of product lists, paging by pull
 * gestures, the follow buttons on rows and the camera button in the title. Shops, products and
 * follows are set up through the test case's server helpers. The tests then wait for the lists to
 * fill and act with synthetic clicks and touch drags. list finds a tab's inner ListView through
 * the pager fragment tag, and row picks the first product row past the pull header. pull and drag
 * send touch streams, then idle the main looper so replies and animations can run.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvaro.AppTestCase;
import com.obvaro.model.ProductDetail;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    /**
     * Each test sets this before it calls list, because list reads this activity's fragment
     * manager.
     */
    private MainActivity main;

    @Before
    public void loggedOut() {
        UserManager.loginOut();
    }

    @Test
    public void tabsListTheirTypePageAndOpenAProduct() {
        int shop = shop("home@x.com");
        // With twenty-one products, the newest tab shows a first page of twenty and one more on
        // the next page, as the counts below show.
        for (int i = 1; i <= 21; i++) {
            publish(shop, "h" + i, i, i);
        }
        // This single follow, on product 3, is what puts h3 first on the second tab.
        post("user!focusProduct", "userId", "" + register("fan@x.com", "Fan"), "productId", "3", "op", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView newest = list(0);
        assertEquals("h21", names(newest).get(0));

        // Pulling up at the end loads the next page, giving all 21 products; a second pull up
        // finds nothing more and shows a toast instead.
        pull(newest, true);
        await(() -> names(newest).size() == 21);
        pull(newest, true);
        assertEquals("没有更多内容", ShadowToast.getTextOfLatestToast());
        // pull with false does not scroll, so the list is put back at its top before the
        // pull-down.
        newest.setSelection(0);
        idle();
        // A pull-down reloads the first page, so the count drops back to 20.
        pull(newest, false);
        await(() -> names(newest).size() == 20);
        ((HomeLabFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":0")).refresh();
        newest.scrollListBy(300); // what a pull-down runs, then a scroll before the reply
        // The count must settle at 20 even though the list moved while the reload was still
        // pending.
        await(() -> names(newest).size() == 20);
        // The first product row is h21; the row shows the price with one decimal, the plain unit
        // and the delivery day in the form that date builds.
        View row = row(newest);
        assertEquals("21.0 21 " + date(20), text(row, R.id.price_value) + " " + text(row, R.id.product_unit_value)
                + " " + text(row, R.id.deliverytime_value));
        // Only the number 10 set between non-digits is checked, so the remaining-time text passes
        // in any wording.
        assertTrue(text(row, R.id.surplustime).matches("\\D+10\\D.*"));

        View pager = main.findViewById(R.id.home_viewpager);
        // A right-to-left swipe across the pager moves to the second tab, and the underline marks
        // follow the page.
        drag(pager, pager.getWidth() - 10, 100, 10, 100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_tag_line_1).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.home_tag_line_0).getVisibility());
        assertEquals("h3", names(list(1)).get(0));
        // Tapping the third tag moves the pager straight to page 2.
        main.findViewById(R.id.home_tag_2).performClick();
        assertEquals(2, ((ViewPager) pager).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_tag_line_2).getVisibility());

        // Position 1 is the first product, since position 0 is the pull-down header; on this tab
        // that product is number 21.
        list(2).performItemClick(null, 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra(ProductDetailActivity.PRODUCT_ID_KEY, 0));
    }

    @Test
    public void followAndUnfollowFromARowAndTheDetail() {
        // Following needs a product that belongs to another user, so the seller and the buyer are
        // separate accounts.
        publish(shop("seller@x.com"), "vase", 8, 2);
        register("buyer@x.com", "Buyer");
        login("buyer@x.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(list(0));
        row.findViewById(R.id.home_product_favoriteicon).performClick();
        // The count changes to 1 only after the reply arrives, hence the wait.
        await(() -> text(row, R.id.home_product_favoritenum).equals("1"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());

        Activity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(main, ProductDetailActivity.class).putExtra(ProductDetailActivity.PRODUCT_ID_KEY, 1)).setup().get();
        // The detail screen is read through its decor view so that text can search the whole
        // window; its count shows the follow made from the row.
        View root = detail.getWindow().getDecorView();
        await(() -> text(root, R.id.home_product_favoritenum).equals("1"));
        // The like button on the detail screen turns the same follow off again.
        detail.findViewById(R.id.like).performClick();
        await(() -> text(root, R.id.home_product_favoritenum).equals("0"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowHeartNeedsALoginAndSomeoneElsesProduct() {
        publish(shop("owner@x.com"), "cup", 3, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same heart view is clicked before and after the login, so the row checks the login
        // state when it is clicked, not when it was bound.
        View heart = row(list(0)).findViewById(R.id.home_product_favoriteicon);
        heart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        // The product's owner logs in, so the click is refused instead of making a follow.
        login("owner@x.com");
        heart.performClick();
        assertEquals("You can't follow your own product", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraOpensTheEditorOnlyForAVerifiedShop() {
        // While logged out, the camera button leads to the login screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View camera = main.findViewById(R.id.title_right_btn);
        camera.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        register("plain@x.com", "Plain");
        login("plain@x.com");
        camera.performClick();
        // For a logged-in user the shop check is answered asynchronously, so the test waits for
        // the toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your shop is not verified yet, so you can't publish products", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the current user's shop is verified, the same click opens the editor.
        verifyShop(UserManager.getUserVO().getUserId());
        camera.performClick();
        // A one-slot array lets the lambda store the intent it found.
        Intent[] edit = new Intent[1];
        await(() -> (edit[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(EditProductActivity.class.getName(), edit[0].getComponent().getClassName());
        // The editor gets operation type 0 from this entry; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, edit[0].getIntExtra("operation_type", -1));
    }

    /**
     * Registers an account that uses the email as its name, verifies its shop and returns its id.
     */
    private static int shop(String email) {
        int id = register(email, email);
        verifyShop(id);
        return id;
    }

    /**
     * Inserts dashes into day's text in groups of four, two and two characters, so "YYYYMMDD"
     * becomes "YYYY-MM-DD".
     */
    static String date(int plusDays) {
        return day(plusDays).replaceAll("(....)(..)(..)", "$1-$2-$3");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper tasks that fall due within 100 ms of simulated time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Keeps only the ProductDetail items, so header and footer entries of the wrapped adapter are
     * skipped and the names come in list order.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ProductDetail) {
                names.add(((ProductDetail) list.getAdapter().getItem(i)).getProductName());
            }
        }
        return names;
    }

    /**
     * Waits until the tab's fragment has a view and its list shows at least one product, then
     * idles once more so the layout settles before callers read rows.
     */
    private ListView list(int tab) {
        ListView[] list = new ListView[1];
        await(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":" + tab);
            // The fragment's root view is the pull-to-refresh wrapper, and the ListView inside it
            // holds the rows.
            list[0] = f == null || f.getView() == null ? null : ((PullToRefreshListView) f.getView()).getRefreshableView();
            return list[0] != null && !names(list[0]).isEmpty();
        });
        idle();
        return list[0];
    }

    /** Position 0 is the pull-down header. */
    private static View row(ListView list) {
        // getChildAt counts from the first visible position: with position 0 on screen the product
        // row is child 1, and once the header has scrolled off (first visible 1) it is child 0.
        return list.getChildAt(1 - list.getFirstVisiblePosition());
    }

    private static void pull(ListView list, boolean up) {
        if (up) {
            // For a pull up the list first moves to its end: the selection jumps near the last
            // position and the large scroll reaches the bottom.
            list.setSelection(list.getAdapter().getCount() - 2);
            idle();
            list.scrollListBy(10000);
            idle();
        }
        // The drag goes to the list's grandparent. It starts 10 pixels inside the edge it pulls
        // from and ends 10 pixels inside the opposite edge.
        View view = (View) list.getParent().getParent();
        float x = view.getWidth() / 2f;
        drag(view, x, up ? view.getHeight() - 10 : 10, x, up ? 10 : view.getHeight() - 10);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares the down time t; a move follows every 10 ms, and the up comes at 110
        // ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Move i lies i tenths of the way along: for a drag from y 790 to 10, the fifth move
            // is at 400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }
}
