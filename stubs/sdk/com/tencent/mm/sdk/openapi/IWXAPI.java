// Stand-in for the old WeChat SDK's API handle (made by WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    /** Keeps the app id; true when it is not empty. */
    boolean registerApp(String appId);

    /** Whether WeChat's package is installed. */
    boolean isWXAppInstalled();

    /** Hands the message to WeChat; false when not registered or WeChat can't take it. */
    boolean sendReq(SendMessageToWX.Req req);
}
