package com.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.log.ChatLogPrint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 当前聊天用户的资料（昵称、头像），按聊天用户名存在 SharedPreferences 里。
 * The current chat user is DemoHelper's current user name; with none set there is no profile to
 * keep, and the setters only pass the nick on to the chat service.
 */
public class UserProfileManager {

    private static final String PREFS_NAME = "chat_user_profile";
    private static final String KEY_NICK = ".nick";
    private static final String KEY_AVATAR = ".avatar";

    private final Context appContext;
    private final SharedPreferences preferences;

    UserProfileManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void updateCurrentUserNickName(String nickName) {
        put(KEY_NICK, nickName);
        EMChatManager.getInstance().updateCurrentUserNick(nickName);
    }

    /**
     * The profile is kept on this device; the chat service holds only the push nick, which
     * UserManager sets to the chat user name, so there is nothing to fetch into the profile.
     */
    public void asyncGetCurrentUserInfo() {
    }

    public void setCurrentUserAvatar(String avatarUrl) {
        put(KEY_AVATAR, avatarUrl);
    }

    /**
     * Stores the picture as the current user's avatar file in the app's files dir and makes that
     * file the avatar. Returns the file's URI, or null when there is no data, no current user, or
     * the file can't be written.
     */
    public String uploadUserAvatar(byte[] data) {
        String user = currentUser();
        if (data == null || user == null) {
            return null;
        }
        File file = new File(appContext.getFilesDir(), "avatar_" + user.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ChatLogPrint.e("uploadUserAvatar: " + e);
            return null;
        }
        String avatar = Uri.fromFile(file).toString();
        setCurrentUserAvatar(avatar);
        return avatar;
    }

    public String getCurrentUserNick() {
        return get(KEY_NICK);
    }

    public String getCurrentUserAvatar() {
        return get(KEY_AVATAR);
    }

    private String currentUser() {
        return DemoHelper.getInstance().getCurrentUserName();
    }

    private void put(String key, String value) {
        String user = currentUser();
        if (user != null) {
            preferences.edit().putString(user + key, value).apply();
        }
    }

    private String get(String key) {
        String user = currentUser();
        return user == null ? null : preferences.getString(user + key, null);
    }
}
