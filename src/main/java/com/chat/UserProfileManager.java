package com.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.log.ChatLogPrint;
import com.fasterxml.jackson.core.type.TypeReference;
import com.obvaro.model.UserVO;
import com.obvaro.network.NetWorkCallBack;
import com.obvaro.network.NetWorkHelper;
import com.obvaro.network.NetWorkRequest;
import com.obvaro.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 当前聊天用户的资料（昵称、头像），按聊天用户名存在 SharedPreferences 里。
 * The current chat user is DemoHelper's current user name; with none set there is no profile to
 * keep, and the setters only pass the nick on to the chat service.
 */
public class UserProfileManager {

    /**
     * Keys are the chat user name plus a suffix, e.g. user "u1" stores "u1.nick" and "u1.avatar",
     * so each user keeps a separate profile.
     */
    private static final String PREFS_NAME = "chat_user_profile";
    private static final String KEY_NICK = ".nick";
    private static final String KEY_AVATAR = ".avatar";

    private final Context appContext;
    private final SharedPreferences preferences;

    UserProfileManager(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With no current user the nick is not stored, but the chat service is still updated.
     */
    public void updateCurrentUserNickName(String nickName) {
        put(KEY_NICK, nickName);
        EMChatManager.getInstance().updateCurrentUserNick(nickName);
    }

    /**
     * Fetches the logged-in user's nick and head photo from the GiftSend server into the profile
     * (the head photo only while the profile has none of its own). The chat service holds only
     * the push nick, which UserManager sets to the chat user name.
     */
    public void asyncGetCurrentUserInfo() {
        UserVO user = UserManager.getUserVO();
        if (user == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", "" + user.getUserId());
        // The response can arrive after the current user has changed; put() and
        // getCurrentUserAvatar() read the user at that moment.
        new NetWorkRequest(appContext).jacksonMethodRequest(NetWorkHelper.QUERY_USERINFO, params,
                new TypeReference<UserVO>() {
                }, new NetWorkCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        UserVO info = (UserVO) response;
                        if (info.isSuccess()) {
                            put(KEY_NICK, info.getNick());
                            // An avatar already set locally is never overwritten by the server
                            // logo.
                            if (getCurrentUserAvatar() == null && !TextUtils.isEmpty(info.getLogo())) {
                                setCurrentUserAvatar(info.getLogo());
                            }
                        }
                    }

                    @Override
                    public void onFaile(VolleyError error) {
                        ChatLogPrint.e("asyncGetCurrentUserInfo: " + error);
                    }
                });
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
        // Characters other than letters, digits, '_' and '-' become '_', e.g. "a.b@c" gives
        // "avatar_a_b_c.png"; the same user always maps to the same file, which is overwritten.
        File file = new File(appContext.getFilesDir(), "avatar_" + user.replaceAll("[^A-Za-z0-9_-]", "_") + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // Closed in finally, so the stream is released even when write() fails.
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

    /**
     * Silently does nothing while no current user is set.
     */
    private void put(String key, String value) {
        String user = currentUser();
        if (user != null) {
            preferences.edit().putString(user + key, value).apply();
        }
    }

    /**
     * Returns null when there is no current user or nothing is stored.
     */
    private String get(String key) {
        String user = currentUser();
        return user == null ? null : preferences.getString(user + key, null);
    }
}
