// Stand-in for the Umeng social SDK's share service: keeps what to share and opens the share
// panel. The panel is an AlertDialog listing the configured platforms, then the custom entries.
// A custom entry runs its click listener with the service's entity (its text read at click
// time). The SDK platforms can't be reached from here: picking one calls the post listener's
// onStart() and then onComplete(platform, 503, entity), never 200. Clicks arrive on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.List;

public class UMSocialService {
    /** Status given for a platform whose service can't be reached. */
    private static final int ST_UNREACHABLE = 503;

    private final SocializeEntity entity = new SocializeEntity();

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        entity.setShareContent(content);
    }

    public void setShareMedia(UMediaObject media) {
        entity.setShareMedia(media);
    }

    public void openShare(final Activity activity, final SocializeListeners.SnsPostListener listener) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        final List<CustomPlatform> customs = getConfig().getCustomPlatforms();
        String[] items = new String[platforms.size() + customs.size()];
        for (int i = 0; i < platforms.size(); i++) {
            items[i] = platforms.get(i).getShowWord();
        }
        for (int i = 0; i < customs.size(); i++) {
            items[platforms.size() + i] = customs.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which < platforms.size()) {
                    if (listener != null) {
                        listener.onStart();
                        // Nothing is posted here, unlike the SDK, which shares to the chosen
                        // platform.
                        listener.onComplete(platforms.get(which), ST_UNREACHABLE, entity);
                    }
                } else {
                    CustomPlatform custom = customs.get(which - platforms.size());
                    if (custom.mClickListener != null) {
                        custom.mClickListener.onClick(activity, entity, listener);
                    }
                }
            }
        }).show();
    }
}
