package com.obvaro.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvaro.AppTestCase;
import com.obvaro.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalDetailActivityTest extends AppTestCase {

    @Before
    public void mountStorage() {
        UserManager.loginOut();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    /**
     * The media store, as far as a camera intent needs it: for a targetSdk below 30 the platform
     * has it scan the file:// output Uri into a content Uri; here the file's own Uri comes back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a width x height picture to the file. */
    static void writePicture(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void choose(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void headPhotoFromTheCameraIsCroppedUploadedAndKept() throws IOException {
        register("me@pd.com", "Me");
        login("me@pd.com");
        PersonalDetailActivity activity = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent().putExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0)).setup().get();
        await(() -> text(activity, R.id.username).equals("Me"));

        activity.findViewById(R.id.head_detail).performClick();
        choose(R.id.photograph);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePicture(photo, 400, 300);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(crop.getComponent().getClassName().endsWith("CropImageActivity")
                ? com.obvaro.widget.crop.CropImageActivity.class : null, crop).setup().get();
        cropper.findViewById(R.id.crop_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        assertEquals(size.outWidth, size.outHeight);
        byte[] cropped = Files.readAllBytes(photo.toPath());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        await(() -> UserManager.getUserVO().getLogo() != null && !UserManager.getUserVO().getLogo().isEmpty());
        String logo = UserManager.getUserVO().getLogo();
        assertArrayEquals(cropped, download(logo));
        assertEquals(logo, post("user!queryUserCenter", "userId", "" + UserManager.getUserVO().getUserId()).get("logo").asText());
    }

    @Test
    public void cardAndLicenceAreUploadedUncroppedAndReviewed() throws IOException {
        register("shop@pd.com", "Shop");
        login("shop@pd.com");
        ActivityController<PersonalDetailActivity> controller = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent().putExtra(PersonalDetailActivity.PERSONAL_OPERATION_KEY, 0)).setup();
        PersonalDetailActivity activity = controller.get();
        await(() -> text(activity, R.id.username).equals("Shop"));

        activity.findViewById(R.id.business_card).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(R.id.choose_album);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        writePicture(picked, 300, 200);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> !UserManager.getUserVO().getKaPic().isEmpty());
        assertEquals("Pending review", text(activity, R.id.business_text));

        activity.findViewById(R.id.license_card).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(R.id.photograph);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePicture(photo, 300, 200);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> !UserManager.getUserVO().getYyCardPic().isEmpty());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(UserManager.getUserVO().getYyCardPic()));

        controller.pause().resume();
        await(() -> text(activity, R.id.license_text).equals("Verified"));
        assertEquals("Verified", text(activity, R.id.business_text));
    }

    @Test
    public void anotherUsersDetailIsViewOnlyWithTheBigPicture() {
        int other = register("other@pd.com", "Other");
        post("user!appOpenShop", "userId", "" + other, "logo", HOST + "/upload/head.png", "mobile", "13800000000");
        register("me@pd.com", "Me");
        login("me@pd.com");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra(PersonalCenterActivity.USER_ID_KEY, other)).setup().get();
        await(() -> text(center, R.id.username).equals("Other"));
        center.findViewById(R.id.personal_userhead).performClick();
        PersonalDetailActivity activity = Robolectric.buildActivity(PersonalDetailActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        await(() -> text(activity, R.id.mobile).equals("13800000000"));
        assertEquals("Other", text(activity, R.id.username));
        assertEquals("Me", UserManager.getUserVO().getNick());

        activity.findViewById(R.id.username_layout).performClick();
        activity.findViewById(R.id.county_city_layout).performClick();
        activity.findViewById(R.id.business_card).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        activity.findViewById(R.id.head_detail).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.large_image).performClick();
        assertFalse(popup.isShowing());
    }
}
