// Stand-in for the old WeChat SDK's "send a message to WeChat" request.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** Send to a chat (as opposed to Moments). */
        public static final int WXSceneSession = 0;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
