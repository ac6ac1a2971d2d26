// Stand-in for the Umeng social SDK's share entity: what one share service would post (its text
// and its media, per platform or for every platform).
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class SocializeEntity {
    private String shareContent;
    /** Media by target platform; the null key holds media for every platform (e.g. a UMImage). */
    private final Map<SHARE_MEDIA, UMediaObject> media = new HashMap<SHARE_MEDIA, UMediaObject>();

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject object) {
        media.put(object.getTargetPlatform(), object);
    }

    /** The media a platform would post: its own if set, else the media for every platform. */
    public UMediaObject getShareMedia(SHARE_MEDIA platform) {
        UMediaObject own = media.get(platform);
        return own != null ? own : media.get(null);
    }
}
