// Stand-in for the Umeng social SDK's platform enum: the platforms the share panel can list.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信", false),
    WEIXIN_CIRCLE("微信朋友圈", false),
    QQ("QQ", false),
    SINA("新浪微博", true),
    QZONE("QQ空间", true),
    TENCENT("腾讯微博", true),
    RENREN("人人网", true),
    DOUBAN("豆瓣", true);

    private final String showWord;
    /** Listed without a handler being added (the others need their SSO handler added). */
    final boolean builtIn;

    SHARE_MEDIA(String showWord, boolean builtIn) {
        this.showWord = showWord;
        this.builtIn = builtIn;
    }

    public String getShowWord() {
        return showWord;
    }
}
