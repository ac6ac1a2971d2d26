/*
 * Drives the personal detail screen and the editors it opens under Robolectric. Head, business
 * card and licence pictures go through popups, a confirmation dialog, the camera, the gallery and
 * the cropper; nick, introduction and mobile go through the text editor; the area goes through
 * country, province and city lists. Each next screen is built by hand from the started intent, and
 * its result is fed back with receiveResult. The tests then await what the backend and
 * UserManager's cached user report, and the kept controller lets them pause and resume the screen
 * so it reloads.
 */
package com.obvaro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.Pictures;
import com.obvaro.model.CountryAndCityModel;
import com.obvaro.user.UserManager;
import com.obvaro.widget.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PersonalDetailActivityTest extends AppTestCase {

    /**
     * Kept alongside the activity so tests can pause and resume the screen to make it reload from
     * the server.
     */
    private ActivityController<PersonalDetailActivity> controller;
    private PersonalDetailActivity activity;

    @Before
    public void mount() {
        // Each test starts with no session.
        UserManager.loginOut();
        Pictures.mount();
    }

    /** Registers and logs in Me and opens Me's own detail; answers the user id. */
    private int openOwn(String email) {
        int me = register(email, "Me");
        login(email);
        controller = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent().putExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0)).setup();
        activity = controller.get();
        // The nick shows only once the profile has loaded, so callers act only after this.
        await(() -> text(R.id.username).equals("Me"));
        return me;
    }

    private String text(int id) {
        return text(activity, id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row and answers the screen it opens. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static ModifyPersionInfoActivity submit(ModifyPersionInfoActivity editor, String value) {
        ((EditText) editor.findViewById(R.id.modify_text_content)).setText(value);
        editor.findViewById(R.id.submit_modify).performClick();
        return editor;
    }

    /** Taps the area row, picks the named entry from the list that opens and hands it back. */
    private static void pick(CountyCityActivity area, int row, String name) {
        area.findViewById(row).performClick();
        Intent request = shadowOf(area).getNextStartedActivity();
        CountryCityListActivity list = Robolectric.buildActivity(CountryCityListActivity.class, request).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.country_city_listview);
        // The entries arrive asynchronously, so the list is polled until it has any.
        await(() -> listView.getAdapter().getCount() > 0);
        // Every entry whose name matches is clicked; with no match nothing is clicked at all.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (name.equals(((CountryAndCityModel) listView.getAdapter().getItem(i)).getName())) {
                listView.performItemClick(null, i, i);
            }
        }
        // Hands the list's result code and data back to the area screen, as the system does for a
        // result request.
        shadowOf(area).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Taps the entry of the popup now showing. */
    private static void choose(int id) {
        // Runs pending main-thread work first, so anything posted by the tap, such as showing the
        // popup, has run before the latest popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Taps a shop picture and confirms the dialog that asks first. */
    private void confirm(int picture) {
        activity.findViewById(picture).performClick();
        // Shop pictures ask for confirmation first, and only the positive answer leads to the
        // picture popup.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static byte[] download(String url) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void headPhotoFromTheCameraIsCroppedUploadedAndKept() throws IOException {
        openOwn("me@pd.com");
        activity.findViewById(R.id.head_detail).performClick();
        choose(R.id.photograph);
        // A 400 by 300 photo is wider than tall, so a square result shows the crop really
        // happened.
        File photo = Pictures.takePhoto(activity, 400, 300);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_confirm).performClick();
        int[] size = Pictures.size(photo);
        // After the crop confirm, the photo file has equal width and height.
        assertEquals(size[0], size[1]);
        byte[] cropped = Files.readAllBytes(photo.toPath());
        // No data intent is passed back, yet the uploaded bytes must still equal the cropped file
        // on disk.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), null);

        // The logo URL in the cached user is set only once the upload has finished.
        await(() -> !UserManager.getUserVO().getLogo().isEmpty());
        String logo = UserManager.getUserVO().getLogo();
        assertArrayEquals(cropped, download(logo));
        // The server's own profile record must hold the same URL.
        assertEquals(logo, post("user!queryUserCenter", "userId", "" + UserManager.getUserVO().getUserId()).get("logo").asText());
    }

    @Test
    public void cardFromTheGalleryAndLicenceFromTheCameraAreUploadedAndReviewed() throws IOException {
        openOwn("shop@pd.com");
        confirm(R.id.business_card);
        choose(R.id.choose_album);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        File card = Pictures.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg"), 300, 200);
        // The gallery answers with a file URI pointing at a 300 by 200 picture written into the
        // cache directory.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        await(() -> !UserManager.getUserVO().getKaPic().isEmpty());
        assertEquals("Pending review", text(R.id.business_text));
        // Unlike the head photo, the card opens no cropper after the pick.
        assertNull(shadowOf(activity).getNextStartedActivity());

        confirm(R.id.license_card);
        choose(R.id.photograph);
        File photo = Pictures.takePhoto(activity, 300, 200);
        await(() -> !UserManager.getUserVO().getYyCardPic().isEmpty());
        // The licence is uploaded byte for byte as taken, with no crop.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(UserManager.getUserVO().getYyCardPic()));

        // Pausing and resuming makes the screen reload the review state of both pictures.
        controller.pause().resume();
        await(() -> text(R.id.license_text).equals("Verified"));
        assertEquals("Verified", text(R.id.business_text));
    }

    @Test
    public void anotherUsersDetailIsViewOnlyWithTheBigPicture() {
        int other = register("other@pd.com", "Other");
        // Opening a shop with a mobile number gives Other a number to show on the detail.
        post("user!appOpenShop", "userId", "" + other, "mobile", "13800000000");
        register("me@pd.com", "Me");
        login("me@pd.com");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra(PersonalCenterActivity.USER_ID_KEY, other)).setup().get();
        await(() -> ((TextView) center.findViewById(R.id.username)).getText().toString().equals("Other"));
        center.findViewById(R.id.personal_userhead).performClick();
        // The detail is reached from another user's center, which passes operation 1.
        activity = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        await(() -> text(R.id.mobile).equals("13800000000"));
        // Viewing Other must leave the session's cached user as Me.
        assertEquals("Me", UserManager.getUserVO().getNick());

        activity.findViewById(R.id.username_layout).performClick();
        activity.findViewById(R.id.county_city_layout).performClick();
        activity.findViewById(R.id.business_card).performClick();
        // Name, area and card rows do nothing here: no editor starts and no confirmation dialog is
        // left showing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.findViewById(R.id.head_detail).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The head popup still offers the big picture, and tapping it closes the popup.
        popup.getContentView().findViewById(R.id.large_image).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void nickAndIntroductionAreSavedAndShownOnReturn() {
        openOwn("me@pd.com");
        ModifyPersionInfoActivity nick = open(activity, R.id.username_layout, ModifyPersionInfoActivity.class);
        assertEquals("Me", text(nick, R.id.modify_text_content));
        // The editor opens prefilled, and isFinishing is polled until the save closes it.
        await(submit(nick, "New Me")::isFinishing);
        // The cached user holds the new nick at once, before any reload.
        assertEquals("New Me", UserManager.getUserVO().getNick());
        ModifyPersionInfoActivity intro = open(activity, R.id.self_introduction_layout, ModifyPersionInfoActivity.class);
        await(submit(intro, "Teapots since 1990")::isFinishing);

        // The introduction is checked only after a reload, which reads it back from the server.
        controller.pause().resume();
        await(() -> text(R.id.self_introduction).equals("Teapots since 1990"));
        assertEquals("New Me", text(R.id.username));
    }

    @Test
    public void mobileMustBeAMobileNumber() {
        int me = openOwn("me@pd.com");
        // A value with letters leaves the editor open and shows a toast.
        assertFalse(submit(open(activity, R.id.mobile_layout, ModifyPersionInfoActivity.class), "12ab").isFinishing());
        assertEquals("No valid mobile number", ShadowToast.getTextOfLatestToast());
        await(submit(open(activity, R.id.mobile_layout, ModifyPersionInfoActivity.class), "13900001111")::isFinishing);
        // The accepted number is read back from the server, not from the cache.
        assertEquals("13900001111", post("user!queryUserCenter", "userId", "" + me).get("mobile").asText());
    }

    @Test
    public void countryProvinceAndCityAreSavedAndShown() {
        openOwn("me@pd.com");
        CountyCityActivity area = open(activity, R.id.county_city_layout, CountyCityActivity.class);
        pick(area, R.id.country_layout, "中国");
        pick(area, R.id.province_layout, "广东");
        pick(area, R.id.city_layout, "深圳");
        area.findViewById(R.id.title_right_01).performClick();
        await(area::isFinishing);
        // The cached user keeps only this city value; the screen shows the full path after a
        // reload.
        assertEquals("4403", UserManager.getUserVO().getCity());

        controller.pause().resume();
        // The screen joins country, province and city with slashes.
        await(() -> text(R.id.city).equals("中国/广东/深圳"));
    }

    @Test
    public void aPlaceBeforeItsParentOrNoCityIsRefused() {
        openOwn("me@pd.com");
        CountyCityActivity area = open(activity, R.id.county_city_layout, CountyCityActivity.class);
        // Before any country is picked, both the province row and the confirm button refuse with
        // the same toast.
        for (int tap : new int[] {R.id.province_layout, R.id.title_right_01}) {
            area.findViewById(tap).performClick();
            assertEquals("Please choose a country first", ShadowToast.getTextOfLatestToast());
        }
        pick(area, R.id.country_layout, "美国");
        // Picking a country alone does not open the city row; it still gives the country toast.
        area.findViewById(R.id.city_layout).performClick();
        assertEquals("Please choose a country first", ShadowToast.getTextOfLatestToast());
        area.findViewById(R.id.title_right_01).performClick();
        assertEquals("Please choose a city", ShadowToast.getTextOfLatestToast());
        // pick already took the one list it opened, so null here means none of the refused taps
        // started a screen.
        assertNull(shadowOf(area).getNextStartedActivity());
    }
}
