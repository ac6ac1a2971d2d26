/*
 * Base for the app's screens: each one gets its own NetWorkRequest in onCreate and a single
 * reusable loading dialog, shown and hidden around requests.
 */
package com.obvaro.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obvaro.network.NetWorkRequest;

/**
 * 所有界面的基类：网络请求和加载框
 */
public class BaseActivity extends FragmentActivity {

    protected NetWorkRequest netWorkRequest;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkRequest = new NetWorkRequest(this);
    }

    public void showProgress() {
        // The dialog is built on first use and then reused, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
        // Skipped while the activity is finishing, since its window may already be going away.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
