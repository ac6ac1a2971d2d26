/*
 * Checks that uploadFile, given a file that does not exist, reports through onFaile and not
 * onSuccess.
 */
package com.obvaro.network;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.AppTestCase;
import com.obvaro.model.CommonReturnTemple;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class NetWorkRequestTest extends AppTestCase {

    @Test
    public void anUnreadableFileFailsItsUpload() {
        HashMap<String, File> files = new HashMap<>();
        // A relative path that names no existing file.
        files.put("userPhoto", new File("missing.png"));
        // Each callback appends its own word. Waiting for any text and then requiring exactly
        // failed shows that the failure callback ran and the success callback had not run by then.
        StringBuilder result = new StringBuilder();
        new NetWorkRequest(RuntimeEnvironment.getApplication()).uploadFile(NetWorkHelper.UPLOAD_FILE, files,
                new TypeReference<CommonReturnTemple>() {
                }, new NetWorkCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        result.append("sent");
                    }

                    @Override
                    public void onFaile(VolleyError error) {
                        result.append("failed");
                    }
                });
        await(() -> result.length() > 0);
        assertEquals("failed", result.toString());
    }
}
