// Stand-in for the Easemob EaseUI constants the app uses (com.chat.Constant extends it).
package com.easemob.easeui;

public class EaseConstant {
    /** Intent extra: the chat name of the peer a chat screen talks to. */
    public static final String EXTRA_USER_ID = "userId";
}
