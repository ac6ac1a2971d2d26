// Stand-in for the old WeChat SDK's text object.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public String content() {
        return text;
    }
}
