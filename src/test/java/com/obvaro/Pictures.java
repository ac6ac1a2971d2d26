package com.obvaro;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** Pictures as the camera and the gallery hand them to the app. */
public final class Pictures {

    private Pictures() {
    }

    /**
     * Mounts external storage and puts up the media store as far as a camera intent needs it: for a
     * targetSdk below 30 the platform has it scan the file:// output Uri; the file's own Uri comes back.
     */
    public static void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under the media store authority, so calls the camera flow makes
        // there reach it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    /** Writes a width x height JPEG to the file. */
    public static File write(File file, int width, int height) throws IOException {
        // file needs a parent directory; it is created if missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank picture: only its size matters. The data is always JPEG, whatever the file's
            // extension.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** {width, height} of the picture in the file. */
    public static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header. If the file cannot be decoded, both sizes come back as -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[] {options.outWidth, options.outHeight};
    }

    /** Answers the camera the activity just opened with a width x height photo; returns its file. */
    public static File takePhoto(Activity activity, int width, int height) throws IOException {
        // Consumes the next started activity. It must be a camera intent whose EXTRA_OUTPUT is a
        // file Uri.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        File photo = write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), width, height);
        // The photo is already at the output Uri, so the result carries no data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Answers every call, whatever the method, with the file Uri of the path in arg. The other
     * operations do nothing.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
