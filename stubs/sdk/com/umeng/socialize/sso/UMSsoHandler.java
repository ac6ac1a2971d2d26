// Stand-in for the Umeng social SDK's SSO handler base: adding a handler to the SDK lists its
// platform in the share panel; the activity that started an SSO request passes the result back
// through authorizeCallBack. Each platform has its own request code.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private static final int REQUEST_CODE_BASE = 0x5600;

    private boolean authorized;

    public abstract SHARE_MEDIA getPlatform();

    public int getRequestCode() {
        return REQUEST_CODE_BASE + getPlatform().ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** Takes the result of this handler's SSO request; authorised when the request came back OK. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // Only records the result code, unlike the SDK, which completes the login here.
        if (requestCode == getRequestCode()) {
            authorized = resultCode == Activity.RESULT_OK;
        }
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
