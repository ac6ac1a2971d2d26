/*
 * Exercises the product detail screen under Robolectric against a backend that a fixture fills.
 * The fixture makes a shop seller, a Lamp product with two pictures, six usage hints, a store link
 * and a remark, and five later products r1 to r5 by the same seller. Tests read the shown fields,
 * tap the buttons and check the popups, toasts, dialogs, clipboard and intents each tap starts.
 * They run logged out, as a buyer, as the owner, and with the backend stopped. The static helpers
 * open a product and wait for it to load, tap and return the started intent, and read view text.
 */
package com.obvaro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.ui.ChatActivity;
import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;
import com.obvaro.util.SettingUtil;
import com.obvaro.util.Share;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import giftsend.GiftSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailActivityTest extends AppTestCase {

    private int seller;
    private int lamp;

    @Before
    public void aLampWithRelatedProducts() {
        UserManager.loginOut();
        seller = register("seller@x.com", "Seller");
        verifyShop(seller);
        // A mobile number on the shop lets the phone button show a number.
        post("user!appOpenShop", "userId", "" + seller, "mobile", "13800000000");
        // The add call answers with a JSON object whose productId is the Lamp's id; the dates 5
        // and 20 days out feed the remaining time and the delivery date checked below.
        lamp = post("user!addProduct", "userId", "" + seller, "productName", "Lamp",
                "productPic", "[{\"proUrl\":\"" + HOST + "/upload/l1.png\"},{\"proUrl\":\"" + HOST + "/upload/l2.png\"}]",
                "styleId", "[1]", "bqId", "[1]", "price", "12.5", "qdCount", "30", "startTime", day(0),
                "stopTime", day(5), "yjTime", day(20), "useTsMsg", "a;b;c;d;e;f",
                "tmallLink", "https://detail.tmall.com/item.htm?id=7", "rmark", "fragile").get("productId").asInt();
        // The related products are created after the Lamp, so with consecutive ids r1 is lamp + 1
        // and r2 is lamp + 2.
        for (int i = 1; i <= 5; i++) {
            publish(seller, "r" + i, 1, 1);
        }
    }

    @Test
    public void showsTheProductAndItsActions() {
        register("buyer@x.com", "Buyer");
        login("buyer@x.com");
        ProductDetailActivity detail = open(lamp);
        // Four related slots show the newest products first, r5 down to r2, so r1 is left out;
        // favorites start at 0.
        assertEquals(Arrays.asList("Lamp", "12.5", "30", "0", HomeTest.date(20), "fragile", "Seller", "r5", "r4", "r3", "r2"),
                texts(detail, R.id.home_product_name, R.id.price_value, R.id.product_unit_value, R.id.home_product_favoritenum,
                        R.id.deliverytime_value, R.id.remark_prompt_content, R.id.product_username, R.id.product1_image_name,
                        R.id.product2_image_name, R.id.product3_image_name, R.id.product4_image_name));
        // The remaining time must hold a lone 5: non-digits, then 5, then a non-digit.
        assertTrue(text(detail, R.id.surplustime).matches("\\D+5\\D.*"));
        LinearLayout hints = (LinearLayout) detail.findViewById(R.id.affiliated_prompt_content);
        // Of the six hints only five are shown, numbered from 1, so the first reads 1.a and the
        // fifth 5.e.
        assertEquals("5 1.a 5.e", hints.getChildCount() + " " + ((TextView) hints.getChildAt(0)).getText() + " " + ((TextView) hints.getChildAt(4)).getText());

        // Buy opens the product's store link as the intent data.
        assertEquals("https://detail.tmall.com/item.htm?id=7", next(detail, R.id.buy).getDataString());
        detail.findViewById(R.id.phone_product).performClick();
        TextView mobile = (TextView) popup().findViewById(R.id.contactphone);
        assertEquals("13800000000", mobile.getText().toString());
        mobile.performClick();
        // Without the call permission, tapping the number starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.phone_product).performClick();
        mobile.performClick();
        // Once the permission is granted, the same taps dial the number.
        assertEquals("tel:13800000000", shadowOf(detail).getNextStartedActivity().getDataString());

        Intent chat = next(detail, R.id.message_product);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("seller_x_com", chat.getStringExtra("userId"));
        detail.findViewById(R.id.title_right_01).performClick();
        popup().findViewById(R.id.report_abuses).performClick();
        // The report goes to the backend, so its toast is awaited rather than read at once.
        await(() -> "Report sent".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Slot 4 holds r2, so its id is lamp + 2.
        assertEquals(lamp + 2, next(detail, R.id.product4_image).getIntExtra(ProductDetailActivity.PRODUCT_ID_KEY, 0));
        assertEquals(seller, next(detail, R.id.product_username).getIntExtra("user_id", 0));
        assertEquals(SearchActivity.class.getName(), next(detail, R.id.title_right_02).getComponent().getClassName());
    }

    @Test
    public void ownerEditsAndTheErrorPaths() {
        ProductDetailActivity detail = open(lamp);
        detail.findViewById(R.id.like).performClick();
        // Logged out, like leads to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Intent chat = next(detail, R.id.message_product);
        assertEquals(LoginActivity.class.getName(), chat.getComponent().getClassName());
        // The login intent carries the chat screen as its action plus the chat id, so chat can
        // open once login succeeds.
        assertEquals(ChatActivity.class.getName(), chat.getStringExtra("action"));
        assertEquals("seller_x_com", chat.getStringExtra("userId"));
        detail.findViewById(R.id.title_right_01).performClick();
        popup().findViewById(R.id.report_other).performClick();
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        login("seller@x.com");
        detail = open(lamp);
        detail.findViewById(R.id.like).performClick();
        // The owner cannot follow their own product.
        assertEquals("You can't follow your own product", ShadowToast.getTextOfLatestToast());
        Intent edit = next(detail, R.id.title_right_01);
        assertEquals(EditProductActivity.class.getName(), edit.getComponent().getClassName());
        // For the owner, the top-right button opens the editor instead of the report menu, with
        // operation 1 and the product attached.
        assertEquals(1, edit.getIntExtra("operation_type", -1));
        assertTrue(edit.hasExtra("product_key"));

        int plain = publish(seller, "plain", 1, 1);
        // Clearing the shop's mobile makes the phone button refuse.
        post("user!appOpenShop", "userId", "" + seller, "mobile", "");
        detail = open(plain);
        // A product with no store link hides Buy.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.buy).getVisibility());
        detail.findViewById(R.id.phone_product).performClick();
        assertEquals("No valid mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeTheProductLoadsItsButtonsDoNothing() {
        register("buyer@x.com", "Buyer");
        login("buyer@x.com");
        // The port is saved so the backend can be restarted where HOST points.
        int port = URI.create(HOST).getPort();
        GiftSendServer.stop();
        try {
            ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                    new Intent().putExtra(ProductDetailActivity.PRODUCT_ID_KEY, lamp)).setup().get();
            await(() -> ShadowToast.shownToastCount() > 0); // the network error
            for (int id : new int[] { R.id.like, R.id.buy, R.id.product_userhead, R.id.title_right_01 }) {
                detail.findViewById(id).performClick();
            }
            // With nothing loaded, these buttons start no screen and open no popup.
            assertNull(shadowOf(detail).getNextStartedActivity());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            // Restarting in finally keeps the backend up for later tests even when an assertion
            // fails.
            GiftSendServer.start(port);
        }
    }

    @Test
    public void pictureOpensTheImageBrowser() {
        Intent intent = next(open(lamp), R.id.home_product_image);
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
        // The title shows the current page over the page count.
        assertEquals("1/2", text(browser, R.id.title_right_01));
        ViewPager pager = (ViewPager) browser.findViewById(R.id.big_image_view_pager);
        pager.setCurrentItem(1);
        // The pager holds both pages once the second is selected.
        await(() -> pager.getChildCount() == 2);
        assertEquals("2/2", text(browser, R.id.title_right_01));
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // finds the fragment of page 2.
        assertTrue(browser.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.big_image_view_pager + ":1")
                instanceof BigimageFragment);
    }

    @Test
    public void theBrowserShowsOnePictureOnTwoPages() {
        // Equal URLs are not merged: two entries give two pages.
        ArrayList<String> twice = new ArrayList<>(Arrays.asList(HOST + "/upload/l1.png", HOST + "/upload/l1.png"));
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent().putExtra("image_list_key", twice)).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.big_image_view_pager);
        await(() -> pager.getChildCount() == 2);
    }

    @Test
    public void shareCopiesTheLinkAndChatNeedsWeChat() {
        ProductDetailActivity detail = open(lamp);
        detail.findViewById(R.id.product_share).performClick();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        String entries = "";
        for (int i = 0; i < panel.getListView().getCount(); i++) {
            // Joins every entry with a trailing bar so all five are compared at once.
            entries += panel.getListView().getItemAtPosition(i) + "|";
        }
        assertEquals("微信|微信朋友圈|新浪微博|QQ|复制链接 |", entries);
        // Entry 4, the last one, copies the link.
        shadowOf(panel).clickOnItem(4);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed prefix, the product name, a newline and a link whose path
        // depends on SettingUtil.isChinese() and ends with the product id.
        assertEquals("（你拼么分享）Lamp\nhttp://www.share-site.example/product" + (SettingUtil.isChinese() ? "Cn/" : "En/") + lamp,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

        // An empty share parameter is enough to reach the check for the chat app, which is absent
        // under Robolectric, so a toast is shown.
        new Share(detail).showChat(new Share.ShareParam());
        assertEquals("您还没有安装微信,请安装微信后才能使用分享功能!", ShadowToast.getTextOfLatestToast());
    }

    private static ProductDetailActivity open(int productId) {
        // The intent names its component explicitly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.PRODUCT_ID_KEY, productId);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The seller's nick appears only after the product has loaded, so its text marks the load.
        await(() -> text(detail, R.id.product_username).length() > 0);
        return detail;
    }

    private static Intent next(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String text(Activity activity, int id) {
        // Text is read through the decor view with HomeTest's shared reader.
        return HomeTest.text(activity.getWindow().getDecorView(), id);
    }

    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }
}
