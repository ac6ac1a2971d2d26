// Stand-in for the Umeng social SDK's media type: what setShareMedia takes.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMediaObject {
    /** The platform this media is meant for, or null for every platform. */
    SHARE_MEDIA getTargetPlatform();
}
