/*
 * Exercises the product editor end to end. A verified shop publishes with camera, crop, gallery,
 * category and tag pickers, date wheels, hints and a scanned Tmall link; an owner edits and then
 * deletes; submit names each validation failure; and the date wheel keeps to today and month
 * lengths. Helpers click a trigger, read the intent or popup the editor opened, and feed the
 * answer back through receiveResult. Outcomes are checked on toasts and on the server, queried
 * directly with post. Tests that move today change the default time zone, which restoreZone puts
 * back after each test.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvaro.AppTestCase;
import com.obvaro.Pictures;
import com.obvaro.user.UserManager;
import com.obvaro.widget.crop.CropImageActivity;
import com.obvaro.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProductActivityTest extends AppTestCase {

    /**
     * Captured when the class loads, before any test calls shiftToday, so restoreZone returns to
     * the real zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static final String LINK = "https://detail.tmall.com/item.htm?id=7";

    @Before
    public void setUp() {
        // UserManager holds the current user in static state, so a user left logged in by an
        // earlier test is cleared. Tests that need a user log in themselves.
        UserManager.loginOut();
        // The camera path needs mounted storage and the MediaScanner provider to build and scan
        // its EXTRA_OUTPUT file.
        Pictures.mount();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void verifiedShopPublishesFromTheHomeCameraButton() throws Exception {
        verifyShop(register("shop@example.com", "Shop"));
        login("shop@example.com");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.title_right_btn).performClick();
        // await allows the editor to be started only after the server answers, instead of at once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        EditProductActivity edit = start(EditProductActivity.class, shadowOf(main).getNextStartedActivity());

        // Slot 1 with the photograph choice yields the camera intent. Its EXTRA_OUTPUT Uri names
        // the file the app will read, so a 600x600 JPEG is written there before RESULT_OK.
        Intent camera = choosePicture(edit, R.id.addproductimage_1, R.id.photograph);
        Pictures.write(new File(outputPath(camera)), 600, 600);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // Only the first slot is routed through CropImageActivity. The crop's result code goes
        // back to the editor, which uploads and toasts; the stored picture's 3:2 ratio is checked
        // at the end.
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        CropImageActivity crop = start(CropImageActivity.class, cropIntent);
        crop.findViewById(R.id.crop_confirm).performClick();
        assertEquals("Uploaded", toastAfter(() -> shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null)));
        pickFromGallery(edit, R.id.addproductimage_2);
        type(edit, R.id.product_name, "Tea set");
        // Category list (type 1) and tag list (type 2), each at its first row; the detail check
        // below expects id 1 for both.
        pickStyle(edit, R.id.edit_category_layout, 1, 0);
        pickStyle(edit, R.id.edit_label_layout, 2, 0);
        type(edit, R.id.moq_numeditview, "50");
        type(edit, R.id.price_numeditview, "12.5");
        // Year index 1 is next year, matching year + 1 in the expected detail. March 10 to 20 with
        // delivery on April 5 keeps start, end and delivery in order.
        setDate(edit, R.id.start_effective, 1, 3, 10);
        setDate(edit, R.id.end_effective_time, 1, 3, 20);
        setDate(edit, R.id.estimate_effective_time, 1, 4, 5);
        // Two clicks add two hint rows. The server joins their texts with ';', giving
        // "Fragile;Gift box".
        edit.findViewById(R.id.affiliated).performClick();
        edit.findViewById(R.id.affiliated).performClick();
        LinearLayout hints = (LinearLayout) edit.findViewById(R.id.affiliated_prompts_layout);
        ((EditText) hints.getChildAt(0).findViewById(R.id.affiliated_value)).setText("Fragile");
        ((EditText) hints.getChildAt(1).findViewById(R.id.affiliated_value)).setText("Gift box");
        type(edit, R.id.product_remark, "Handmade");

        edit.findViewById(R.id.tmall_icon).performClick();
        Intent scan = shadowOf(edit).getNextStartedActivity();
        // The feature is turned on after the scan intent is read but before CaptureActivity
        // starts, so it opens a camera shot instead of a gallery pick. The QR PNG is written to
        // that shot's output path, and the capture result is passed back to the editor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CaptureActivity capture = start(CaptureActivity.class, scan);
        Intent shot = shadowOf(capture).getNextStartedActivity();
        CaptureActivityTest.writeQr(outputPath(shot), LINK);
        shadowOf(capture).receiveResult(shot, Activity.RESULT_OK, null);
        shadowOf(edit).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        // The toast appears only after the server answers the submit, hence toastAfter.
        assertEquals("Product published", toastAfter(edit.findViewById(R.id.subimt_product)::performClick));
        assertTrue(edit.isFinishing());
        // The server is asked directly. A search for "tea" finding "Tea set" shows the match
        // ignores case.
        assertEquals("Tea set", post("user!indexQuery", "type", "1").get("list").get(0).get("productName").asText());
        assertEquals(1, post("user!queryProduct", "productDesc", "tea").get("size").asInt());
        // Product id 1 relies on the server reset before this test, which leaves this as the only
        // product.
        JsonNode detail = post("user!queryProductDetail", "productId", "1");
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // Dates as yyyy-MM-dd, moq 50, price 12.5, hints joined, remark, link, one-entry category
        // and tag arrays as JSON, and 2 pictures.
        assertEquals(year + "-03-10|" + year + "-03-20|" + year + "-04-05|50|12.5|Fragile;Gift box|Handmade|" + LINK
                + "|[{\"id\":1,\"name\":\"服装鞋包\"}]|[{\"id\":1,\"name\":\"新品\"}]|2", fields(detail,
                "startTime", "stopTime", "yjTime", "qdCount", "price", "useTsMsg", "rmark", "tmallLink", "listFl", "listBq")
                + "|" + detail.get("productPic").size());
        Bitmap first = BitmapFactory.decodeStream(new URL(detail.get("productPic").get(0).get("proUrl").asText()).openStream());
        // The 600x600 photo came back from the crop with width/height 1.5 within 0.01.
        assertEquals(1.5, (double) first.getWidth() / first.getHeight(), 0.01); // cropped 3:2
    }

    @Test
    public void ownerEditsThenDeletesFromTheDetailScreen() {
        verifyShop(register("shop@example.com", "Shop"));
        // Five identical picture entries; the update must keep all 5, which the picture count
        // checks afterwards.
        String pics = "[" + String.join(",", Collections.nCopies(5, "{\"proUrl\":\"" + HOST + "/upload/p.png\"}")) + "]";
        // Added straight on the server as userId 1, the account just registered after the reset,
        // so the app only has to show and edit it.
        post("user!addProduct", "userId", "1", "productName", "Lamp", "productPic", pics, "styleId", "[1]", "bqId", "[1]",
                "price", "30", "qdCount", "10", "startTime", day(0), "stopTime", day(10), "yjTime", day(20), "tmallLink", LINK);
        login("shop@example.com");
        ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra(ProductDetailActivity.PRODUCT_ID_KEY, 1));
        // The detail loads asynchronously. Waiting for the name ensures the product data is in
        // before the owner's edit button is clicked.
        await(() -> text(detail, R.id.home_product_name).equals("Lamp"));
        detail.findViewById(R.id.title_right_01).performClick();
        // Kept so a second editor can be started from the same intent for the delete step.
        Intent open = shadowOf(detail).getNextStartedActivity();

        EditProductActivity edit = start(EditProductActivity.class, open);
        // The editor opens filled from the product: name, moq, and the stop date's year, which
        // day(10) fixes.
        assertEquals("Lamp 10 " + day(10).substring(0, 4), text(edit, R.id.product_name) + " "
                + text(edit, R.id.moq_numeditview) + " " + text(edit, R.id.end_effective_time).substring(0, 4));
        type(edit, R.id.product_name, "Desk lamp");
        type(edit, R.id.price_numeditview, "32");
        // Category row 1 replaces id 1 with id 2, as listFl shows below.
        pickStyle(edit, R.id.edit_category_layout, 1, 1);
        assertEquals("Product updated", toastAfter(edit.findViewById(R.id.subimt_product)::performClick));
        assertTrue(edit.isFinishing());
        JsonNode product = post("user!queryProductDetail", "productId", "1");
        // The price is a number node, so fields prints it as 32.0, while text nodes print without
        // quotes.
        assertEquals("Desk lamp|32.0|" + LINK + "|[{\"id\":2,\"name\":\"数码电器\"}]|5", fields(product, "productName", "price", "tmallLink", "listFl")
                + "|" + product.get("productPic").size());

        EditProductActivity again = start(EditProductActivity.class, open);
        // A fresh editor from the same intent does the delete. After it, the home list and the
        // "lamp" search both report size 0.
        assertEquals("Product deleted", toastAfter(again.findViewById(R.id.delete_product)::performClick));
        assertTrue(again.isFinishing());
        assertEquals("0 0", post("user!indexQuery", "type", "1").get("size") + " "
                + post("user!queryProduct", "productDesc", "lamp").get("size"));
    }

    @Test
    public void submitNamesEachMissingPartBadDateOrderAndTheServersRefusal() throws Exception {
        register("user@example.com", "User");
        login("user@example.com");
        MainActivity main = start(MainActivity.class, null);
        // For an unverified account, the home camera button only toasts, and no activity starts.
        assertEquals("Your shop is not verified yet, so you can't publish products",
                toastAfter(main.findViewById(R.id.title_right_btn)::performClick));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Started directly with operation_type 0 to reach the form despite the refusal at home.
        EditProductActivity edit = start(EditProductActivity.class, new Intent().putExtra("operation_type", 0));
        // Each submit stops at the first failing check. These asserts fix the order: picture,
        // name, tag, category, then dates.
        assertSubmitSays(edit, "Please add at least one picture");
        pickFromGallery(edit, R.id.addproductimage_3);
        assertSubmitSays(edit, "Please enter the product name");
        type(edit, R.id.product_name, "Vase");
        assertSubmitSays(edit, "Please choose a tag");
        pickStyle(edit, R.id.edit_label_layout, 2, 0);
        assertSubmitSays(edit, "Please choose a category");
        pickStyle(edit, R.id.edit_category_layout, 1, 0);
        setDate(edit, R.id.start_effective, 1, 3, 20);
        setDate(edit, R.id.end_effective_time, 1, 3, 10);
        setDate(edit, R.id.estimate_effective_time, 1, 4, 5);
        // Start 20, end 10 and delivery April 5: start is before delivery, so the end-before-start
        // check is what fails.
        assertSubmitSays(edit, "The end date can't be before the start date");
        setDate(edit, R.id.estimate_effective_time, 1, 3, 15);
        // Delivery moves to March 15 while end is still before start, yet the start-after-delivery
        // message wins. Start is therefore compared with delivery before end is compared with
        // start.
        assertSubmitSays(edit, "The start date can't be after the delivery date");
        setDate(edit, R.id.start_effective, 1, 3, 1);
        setDate(edit, R.id.end_effective_time, 1, 3, 20);
        // Start 1, end 20, delivery 15: the first two checks pass, and delivery before end fails.
        assertSubmitSays(edit, "The delivery date can't be before the end date");
        setDate(edit, R.id.estimate_effective_time, 1, 4, 5);
        // Every field is valid now, so the request reaches the server. This account never went
        // through verifyShop, the server's refusal text is shown unchanged, and the editor stays
        // open.
        assertEquals("店铺未通过认证，请先上传名片和营业执照", toastAfter(edit.findViewById(R.id.subimt_product)::performClick));
        assertFalse(edit.isFinishing());

        // Six clicks: the layout keeps five rows, and the sixth click only toasts the limit.
        for (int i = 0; i < 6; i++) {
            edit.findViewById(R.id.affiliated).performClick();
        }
        assertEquals(5, ((LinearLayout) edit.findViewById(R.id.affiliated_prompts_layout)).getChildCount());
        assertEquals("You can add at most 5 hints", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dateWheelRefusesDaysBeforeTodayAndFollowsTheMonthLength() {
        // The wheel reads today from Calendar.getInstance(): make it the 15th of this month.
        shiftToday(15 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Read after the shift, so this is the month of the moved today.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        EditProductActivity edit = start(EditProductActivity.class, null);
        int[] labels = { R.id.start_effective, R.id.end_effective_time, R.id.estimate_effective_time };
        String[] refusals = { "The start date can't be before today", "The end date can't be before today",
                "The delivery date can't be before today" };
        // The 14th of this month in this year (index 0) is yesterday for all three labels. Each
        // refuses with its own toast and leaves its label empty; the popup stays open, so it is
        // cancelled before the next label.
        for (int i = 0; i < 3; i++) {
            setDate(edit, labels[i], 0, month, 14);
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertEquals("", text(edit, labels[i]));
            popup().findViewById(R.id.datechoose_cancel).performClick();
        }
        ShadowToast.reset();
        // The 15th is today, which is accepted: no toast, and the label shows today as yyyy-MM-dd.
        setDate(edit, R.id.start_effective, 0, month, 15);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()),
                text(edit, R.id.start_effective));

        edit.findViewById(R.id.end_effective_time).performClick();
        WheelView year = (WheelView) popup().findViewById(R.id.year);
        WheelView monthWheel = (WheelView) popup().findViewById(R.id.month);
        WheelView day = (WheelView) popup().findViewById(R.id.date);
        // Wheel index of the next year divisible by 4, counting this year as index 0. A year with
        // remainder 1 gives (4 - 1) % 4 = 3; remainder 0 gives 0. February then has 29 days, the
        // following year 28, and April (index 3) has 30.
        int leap = (4 - Calendar.getInstance().get(Calendar.YEAR) % 4) % 4;
        year.setCurrentItem(leap);
        monthWheel.setCurrentItem(1);
        assertEquals(29, days(day));
        year.setCurrentItem(leap + 1);
        assertEquals(28, days(day));
        monthWheel.setCurrentItem(3);
        assertEquals(30, days(day));
    }

    @Test
    public void dayWheelOnThe29thOrLaterKeepsTheChosenMonth() {
        Calendar late = Calendar.getInstance();
        // Walks from 24 days back toward 24 ahead to the first day numbered 29 or later; shift
        // ends as that day's offset from today.
        int shift = -24;
        late.add(Calendar.DATE, shift);
        while (late.get(Calendar.DAY_OF_MONTH) < 29 && shift < 24) {
            late.add(Calendar.DATE, 1);
            shift++;
        }
        assumeTrue(late.get(Calendar.DAY_OF_MONTH) >= 29); // none near the end of February in a common year
        shiftToday(shift);
        EditProductActivity edit = start(EditProductActivity.class, null);
        edit.findViewById(R.id.start_effective).performClick();
        ((WheelView) popup().findViewById(R.id.year)).setCurrentItem((4 - late.get(Calendar.YEAR) % 4) % 4 + 1);
        ((WheelView) popup().findViewById(R.id.month)).setCurrentItem(1);
        WheelView day = (WheelView) popup().findViewById(R.id.date);
        assertEquals("day 28 of 28", "day " + (day.getCurrentItem() + 1) + " of " + days(day));
    }

    @Test
    public void dateWheelsDrawTheirDates() {
        EditProductActivity edit = start(EditProductActivity.class, null);
        edit.findViewById(R.id.estimate_effective_time).performClick();
        // Idling lays the popup out so the wheels have a size to draw into.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] { R.id.year, R.id.month, R.id.date }) {
            View wheel = popup().findViewById(id);
            Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
            wheel.draw(new Canvas(drawn));
            int inked = 0; // rows with any dark pixel: the two separator lines alone give a few
            for (int y = 0; y < drawn.getHeight(); y++) {
                for (int x = 0; x < drawn.getWidth(); x++) {
                    // A pixel counts as ink when it is mostly opaque and darker than mid grey. One
                    // such pixel marks the row, hence the break.
                    if (Color.alpha(drawn.getPixel(x, y)) > 128 && Color.luminance(drawn.getPixel(x, y)) < 0.5f) {
                        inked++;
                        break;
                    }
                }
            }
            // More than 20 inked rows means dates were drawn, beyond the separator lines.
            assertTrue("wheel " + id + " drew " + inked + " rows", inked > 20);
        }
    }

    /** Moves the today Calendar.getInstance() answers by up to 24 days, through the default zone. */
    private static void shiftToday(int days) {
        Calendar now = Calendar.getInstance();
        // The new fixed zone's offset is the current zone's full offset plus the shift in ms, with
        // no DST. Local time then moves by whole days; for example days = 3 adds 259200000 ms.
        TimeZone.setDefault(new SimpleTimeZone(now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET) + days * 86400000, "GMT"));
    }

    /** How many days the day wheel offers: setCurrentItem ignores an index out of range. */
    private static int days(WheelView day) {
        // Indexes 27 to 30 are tried in turn, and out-of-range ones are ignored. The last accepted
        // index + 1 is the month length: 28, 29, 30 or 31. This also moves the wheel's current
        // day.
        for (int i = 27; i < 31; i++) {
            day.setCurrentItem(i);
        }
        return day.getCurrentItem() + 1;
    }

    private static void assertSubmitSays(EditProductActivity edit, String toast) {
        edit.findViewById(R.id.subimt_product).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static Intent choosePicture(EditProductActivity edit, int slot, int source) {
        edit.findViewById(slot).performClick();
        popup().findViewById(source).performClick();
        // The popup choice starts the camera or the gallery, and its intent is returned so the
        // caller can answer it.
        return shadowOf(edit).getNextStartedActivity();
    }

    /** A picture from the gallery, which the slots after the first take without crop. */
    private static void pickFromGallery(EditProductActivity edit, int slot) throws Exception {
        Intent gallery = choosePicture(edit, slot, R.id.choose_album);
        // Written to the same cache file each time, so each pick overwrites the previous one.
        File picked = Pictures.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), 300, 200);
        assertEquals("Uploaded", toastAfter(() -> shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)))));
    }

    /** Ticks one row in CategoryActivity as EditProductActivity starts it, and submits. */
    private static void pickStyle(EditProductActivity edit, int layout, int type, int row) {
        edit.findViewById(layout).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        // The editor must ask for the right list: 1 for category, 2 for tag.
        assertEquals(type, intent.getIntExtra("category_type", 0));
        CategoryActivity category = start(CategoryActivity.class, intent);
        ListView list = (ListView) category.findViewById(R.id.category_listview);
        // Rows come from the server, so waiting for more than one child ensures rows 0 and 1
        // exist.
        await(() -> list.getChildCount() > 1);
        list.getChildAt(row).findViewById(R.id.category_checkbox).performClick();
        category.findViewById(R.id.title_right_01).performClick();
        // The category screen's code and intent are passed back, as the editor would receive them.
        shadowOf(edit).receiveResult(intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
    }

    /** Opens a date's wheel, turns it to the year index, month (1-12) and day, and confirms. */
    private static void setDate(EditProductActivity edit, int label, int yearIndex, int month, int day) {
        edit.findViewById(label).performClick();
        ((WheelView) popup().findViewById(R.id.year)).setCurrentItem(yearIndex);
        ((WheelView) popup().findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) popup().findViewById(R.id.date)).setCurrentItem(day - 1);
        popup().findViewById(R.id.datechoose_confirm).performClick();
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static View popup() {
        // The picture-source choice and the date wheels live in the latest PopupWindow, not in the
        // activity's view tree.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Runs the action and answers the next toast, waiting for the server's answer if need be. */
    private static String toastAfter(Runnable action) {
        // Counting toasts instead of reading the latest one means an older toast with the same
        // text can't pass the check.
        int shown = ShadowToast.shownToastCount();
        action.run();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String fields(JsonNode node, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            // Text nodes print without quotes, while numbers and arrays print as JSON, for example
            // 12.5 or [{"id":1,…}].
            out.append(out.length() == 0 ? "" : "|").append(node.get(name).isTextual() ? node.get(name).asText() : node.get(name));
        }
        return out.toString();
    }

    private static String outputPath(Intent capture) {
        return ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }
}
