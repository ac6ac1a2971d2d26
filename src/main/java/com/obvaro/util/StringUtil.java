/*
 * Input checks: blank detection for strings and TextViews, and a classifier that tells an email
 * address from a phone number by regex.
 */
package com.obvaro.util;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.regex.Pattern;

public final class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * An optional leading + and then 6 to 15 digits; spaces or dashes fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^\\+?\\d{6,15}$");

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 文本框没有输入内容（只有空白也算）
     */
    public static boolean textViewIsNull(TextView textView) {
        return textView == null || isNull(textView.getText().toString());
    }

    /**
     * @return 1为邮箱，0为手机号，-1两者都不是
     */
    public static int isMobileOrEmail(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        // Email is tested first. The input is not trimmed, so surrounding spaces give -1.
        if (EMAIL.matcher(str).matches()) {
            return 1;
        }
        if (MOBILE.matcher(str).matches()) {
            return 0;
        }
        return -1;
    }
}
