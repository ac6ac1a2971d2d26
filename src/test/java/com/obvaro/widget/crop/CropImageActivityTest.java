/*
 * Runs the crop screen the way CropHelper opens it. A host FragmentActivity calls CropHelper, and
 * the intent it started is built into a live CropImageActivity. The tests check that confirm
 * overwrites the picture with a crop at screen width in the chosen aspect, and that cancel or an
 * empty file leaves the file as it was. They also check that camera and gallery results which
 * cannot be read, or have no folder to go in, give null or start no crop.
 */
package com.obvaro.widget.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.obvaro.AppTestCase;
import com.obvaro.Pictures;
import com.obvaro.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CropImageActivityTest extends AppTestCase {

    /**
     * One cache file is both the input and the output: each test writes it first, then reads it
     * back after the crop screen has run.
     */
    private final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");

    /** Opens the crop screen on the picture as CropHelper does for the given aspect. */
    private Activity crop(int aspectX, int aspectY) {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CropHelper.cropImage(host, Uri.fromFile(picture), aspectX, aspectY);
        // getNextStartedActivity takes the intent CropHelper sent, and setup() carries the crop
        // screen through its start-up with that intent.
        return Robolectric.buildActivity(CropImageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void confirmWritesTheCroppedPictureBackAtTheScreenWidth() throws IOException {
        Pictures.write(picture, 400, 400);
        Activity activity = crop(3, 2);
        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The height follows from the 3:2 aspect with integer division. For example, a
        // 480-pixel-wide screen gives 480 × 320.
        assertArrayEquals(new int[] {width, width * 2 / 3}, Pictures.size(picture));
    }

    @Test
    public void cancelOrAnEmptyPictureLeavesTheFile() throws IOException {
        // The bytes are read before the screen opens, so the comparison proves cancel leaves the
        // file's contents exactly as they were.
        byte[] before = Files.readAllBytes(Pictures.write(picture, 300, 200).toPath());
        Activity activity = crop(1, 1);
        activity.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));

        // With an empty file the crop screen finishes by itself during setup and shows a toast,
        // and the file stays at zero bytes.
        Files.write(picture.toPath(), new byte[0]);
        assertTrue(crop(1, 1).isFinishing());
        assertEquals("Could not crop the picture", ShadowToast.getTextOfLatestToast());
        assertEquals(0, picture.length());
    }

    /** A screen that has just opened the camera. */
    private static FragmentActivity camera() {
        Pictures.mount();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CropHelper.openCamera(host);
        return host;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeReadOrDecodedFails() {
        FragmentActivity host = camera();
        assertNull(CropHelper.openCameraResult(host, false, 1, 1)); // the camera wrote nothing
        CropHelper.openGallery(host);
        // The data points at a child of crop.jpg that does not exist, so the gallery result cannot
        // be read.
        CropHelper.openGalleryResult(host, new Intent().setData(Uri.fromFile(new File(picture, "gone"))), true, 1, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host).getNextStartedActivity().getAction()); // no crop
    }

    @Test
    public void noFolderForThePictureFails() throws IOException {
        FragmentActivity host = camera();
        // The photo file's grandparent is the folder that is removed and then replaced by a plain
        // file.
        File folder = Pictures.takePhoto(host, 1, 1).getParentFile().getParentFile();
        // Paths are sorted in reverse so children are deleted before their folders, because a
        // folder that still holds files is not deleted.
        Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        assertTrue(folder.createNewFile()); // a file stands where the folder goes
        try {
            CropHelper.openCamera(host);
            assertNull(CropHelper.openCameraResult(host, false, 1, 1));
            // cropPhotoResult gives null too, because no folder can be made for the result.
            assertNull(CropHelper.cropPhotoResult(host));
        } finally {
            // Removing the blocking file lets later tests create the folder again.
            folder.delete();
        }
    }
}
