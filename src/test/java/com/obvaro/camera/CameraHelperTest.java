/*
 * Checks CameraHelper's camera detection against the shadow PackageManager's FEATURE_CAMERA flag,
 * toggled off and then on, and the file it names for a new picture. That file must sit in
 * IMAGE_DIRECTORY_NAME under the public Pictures directory, which must exist afterwards. Its name
 * must be IMG_, eight digits, an underscore, six digits and .jpg.
 */
package com.obvaro.camera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.obvaro.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraHelperTest extends AppTestCase {

    @Test
    public void checksTheCameraAndNamesTheOutputFileByTime() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(CameraHelper.isDeviceSupportCamera(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(CameraHelper.isDeviceSupportCamera(app));

        File file = CameraHelper.getOutputMediaFile();
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CameraHelper.IMAGE_DIRECTORY_NAME), file.getParentFile());
        assertTrue(file.getParentFile().isDirectory());
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
    }
}
