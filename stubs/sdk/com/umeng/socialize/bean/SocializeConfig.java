// Stand-in for the Umeng social SDK's share configuration (one per process, as the SSO handlers
// add themselves to it): which platforms the panel lists, in what order, the custom entries and
// the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
    private static final SocializeConfig CONFIG = new SocializeConfig();

    private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);
    private final List<SHARE_MEDIA> order = new ArrayList<SHARE_MEDIA>();
    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    /** By keyword: adding an entry with a keyword already present replaces it in place. */
    private final Map<String, CustomPlatform> customPlatforms = new LinkedHashMap<String, CustomPlatform>();

    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    public synchronized void removePlatform(SHARE_MEDIA... platforms) {
        removed.addAll(Arrays.asList(platforms));
    }

    public synchronized void setPlatformOrder(SHARE_MEDIA... platforms) {
        order.clear();
        order.addAll(Arrays.asList(platforms));
    }

    public synchronized void addCustomPlatform(CustomPlatform platform) {
        customPlatforms.put(platform.mKeyWord, platform);
    }

    /** Registers the handler for its platform, replacing an earlier one for the same platform. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getPlatform(), handler);
    }

    /** The handler whose SSO request code this is, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    /** Built-in platforms and those with a handler, minus the removed ones; the set order first. */
    public synchronized List<SHARE_MEDIA> getPlatforms() {
        Set<SHARE_MEDIA> listed = EnumSet.noneOf(SHARE_MEDIA.class);
        for (SHARE_MEDIA platform : SHARE_MEDIA.values()) {
            if ((platform.builtIn || handlers.containsKey(platform)) && !removed.contains(platform)) {
                listed.add(platform);
            }
        }
        List<SHARE_MEDIA> result = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA platform : order) {
            if (listed.remove(platform)) {
                result.add(platform);
            }
        }
        result.addAll(listed);
        return result;
    }

    public synchronized List<CustomPlatform> getCustomPlatforms() {
        return new ArrayList<CustomPlatform>(customPlatforms.values());
    }
}
