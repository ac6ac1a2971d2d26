/*
 * Switches the app's resource locale, remembers it in a cache file, and keeps a static flag saying
 * whether the language is Chinese. initLanguage reapplies a cached Locale through setLanguage, or,
 * when none is cached, only sets the flag from the current configuration. The flag is true until
 * one of these methods runs.
 */
package com.obvaro.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obvaro.cache.CacheManager;

import java.util.Locale;

public final class SettingUtil {
    private static boolean isChinese = true;

    private static final String LANGUAGE_CACHE_FILENAME = "language.pro";

    /*** 设置语言 */
    public static final void setLanguage(Context context, Locale l) {
        // Exceptions are only printed; if updateConfiguration throws, the flag has already changed
        // but the locale is not saved.
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.locale = l;
            // Only the language code is compared, so any "zh" locale counts as Chinese whatever
            // its country.
            if ("zh".equals(l.getLanguage())) {
                isChinese = true;
            } else {
                isChinese = false;
            }
            resources.updateConfiguration(configuration, displayMetrics);
            // initLanguage reads this cached Locale back and applies it again.
            CacheManager.writeObject(l, LANGUAGE_CACHE_FILENAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*** 初始化语言 */
    public static final void initLanguage(Context context) {
        Object object = CacheManager.readObject(LANGUAGE_CACHE_FILENAME);
        if (object != null && object instanceof Locale) {
            Locale l = (Locale) object;
            setLanguage(context, l);
        } else {
            // With no cached locale, nothing is applied; the flag just follows the current
            // configuration.
            isChinese = "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
        }
    }

    public static boolean isChinese() {
        return isChinese;
    }
}
