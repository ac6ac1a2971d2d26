// Stand-in for the old WeChat SDK's web page object.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String content() {
        return webpageUrl;
    }
}
