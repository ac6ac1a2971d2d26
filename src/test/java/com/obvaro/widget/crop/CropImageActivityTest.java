package com.obvaro.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.obvaro.AppTestCase;
import com.obvaro.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CropImageActivityTest extends AppTestCase {

    private final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");

    /** Writes the picture and opens the crop screen on it as CropHelper does for the given aspect. */
    private Activity crop(int width, int height, int aspectX, int aspectY) throws IOException {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CropHelper.cropImage(host, Uri.fromFile(picture), aspectX, aspectY);
        return Robolectric.buildActivity(CropImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void confirmWritesTheCroppedPictureBackAtTheScreenWidth() throws IOException {
        Activity activity = crop(400, 400, 3, 2);
        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, size.outWidth);
        assertEquals(width * 2 / 3, size.outHeight);
    }

    @Test
    public void cancelOrAnEmptyPictureLeavesTheFile() throws IOException {
        Activity activity = crop(300, 200, 1, 1);
        byte[] before = Files.readAllBytes(picture.toPath());
        activity.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));

        Files.write(picture.toPath(), new byte[0]);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CropHelper.cropImage(host, Uri.fromFile(picture), 1, 1);
        Activity broken = Robolectric.buildActivity(CropImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
        assertEquals("Could not crop the picture", ShadowToast.getTextOfLatestToast());
        assertEquals(0, picture.length());
    }
}
