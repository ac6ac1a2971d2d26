// Stand-in for the old WeChat SDK's message: a media object with a title and a description.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries (text, a web page). */
    public interface IMediaObject {
        /** The object's content as text (the text itself, or the page's URL). */
        String content();
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
