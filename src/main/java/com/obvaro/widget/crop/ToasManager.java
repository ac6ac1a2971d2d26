/*
 * Shows long toasts through the application context kept in Configure, needing no Activity.
 */
package com.obvaro.widget.crop;

import android.widget.Toast;

import com.obvaro.util.Configure;

public class ToasManager {
    public static void showToast(String info) {
        Toast.makeText(Configure.application, info, Toast.LENGTH_LONG).show();
    }
}
