// Stand-in for the Umeng social SDK's share image: a picture by URL or path, or by resource id.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMImage implements UMediaObject {
    private final Context context;
    private final String url;
    private final int resId;

    /**
     * Only keeps the URL; the SDK loads the picture.
     */
    public UMImage(Context context, String url) {
        this.context = context;
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.url = null;
        this.resId = resId;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return null;
    }
}
