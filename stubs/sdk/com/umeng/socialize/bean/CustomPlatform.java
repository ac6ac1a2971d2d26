// Stand-in for the Umeng social SDK's custom share-panel entry: a keyword, the text shown in the
// panel, an icon, and the listener run when the entry is picked.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {
    public final String mKeyWord;
    public final String mShowWord;
    public final int mIcon;
    public SocializeListeners.OnSnsPlatformClickListener mClickListener;

    public CustomPlatform(String keyword, String showWord, int icon) {
        mKeyWord = keyword;
        mShowWord = showWord;
        mIcon = icon;
    }
}
