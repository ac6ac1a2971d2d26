/*
 * Holds the app-wide chat state. A single instance, made lazily and set up once from the
 * Application with the application context, keeps the current chat user name in its own
 * preferences. It also owns the UserProfileManager, which keys profile data by that name. After
 * init, registerGroupAndContactListener adds one listener to the chat service; for each incoming
 * message it may announce a new contact through a local broadcast, and it vibrates when
 * MessageSetting allows. Every accessor except isLoggedIn calls checkInit first, so any use before
 * init fails at once with IllegalStateException.
 */
package com.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.MessageSetting;

import java.util.List;

/**
 * 聊天助手：当前聊天用户名、聊天资料，以及收到消息时的处理（新联系人广播、震动提醒）。
 * init(Context) must run first (the Application does it).
 */
public class DemoHelper {

    private static final String PREFS_NAME = "chat_helper";
    private static final String KEY_CURRENT_USER = "current_user";
    /**
     * Length of each new-message vibration in milliseconds, used by both the VibrationEffect
     * branch and the older API branch.
     */
    private static final long VIBRATE_MILLIS = 200;

    private static DemoHelper instance;

    private Context appContext;
    private SharedPreferences preferences;
    private UserProfileManager userProfileManager;
    private EMChatManager.EMMessageListener messageListener;

    /**
     * Synchronized so that two threads calling at once can't each create an instance; the instance
     * holds no context until init runs.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton, its
        // preferences and its listener don't hold on to an Activity.
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        userProfileManager = new UserProfileManager(appContext);
    }

    /** Whether this device is logged in to the chat service. */
    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public void setCurrentUserName(String userName) {
        checkInit();
        preferences.edit().putString(KEY_CURRENT_USER, userName).apply();
    }

    public String getCurrentUserName() {
        checkInit();
        return preferences.getString(KEY_CURRENT_USER, null);
    }

    public UserProfileManager getUserProfileManager() {
        checkInit();
        return userProfileManager;
    }

    /**
     * Registers the message listener with the chat service once (there are no groups, so only
     * the contact side). It runs on the sender's thread: a message from a peer with no earlier
     * conversation sends ACTION_CONTACT_CHANGED as a local broadcast, and every incoming message
     * vibrates while vibration is switched on.
     */
    public synchronized void registerGroupAndContactListener() {
        checkInit();
        // A second call returns here, so the listener is added to the chat service just once and a
        // message never vibrates or broadcasts twice.
        if (messageListener != null) {
            return;
        }
        messageListener = new EMChatManager.EMMessageListener() {
            @Override
            public void onMessageReceived(EMMessage message) {
                List<EMMessage> conversation = EMChatManager.getInstance().getConversation(message.getFrom());
                if (!conversation.isEmpty() && conversation.get(0) == message) {
                    Intent intent = new Intent(Constant.ACTION_CONTACT_CHANGED);
                    intent.putExtra(Constant.EXTRA_USER_ID, message.getFrom());
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
                if (MessageSetting.isOpenViberate()) {
                    vibrate();
                }
            }
        };
        EMChatManager.getInstance().addMessageListener(messageListener);
    }

    @SuppressWarnings("deprecation")
    private void vibrate() {
        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From Android O (API 26) a one-shot VibrationEffect at the default amplitude is used;
        // older releases take the deprecated duration-only call, which the annotation above
        // allows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }

    private void checkInit() {
        // appContext is set only by init, so its null value marks the not-yet-initialised state
        // for every accessor.
        if (appContext == null) {
            throw new IllegalStateException("DemoHelper.init(Context) has not been called");
        }
    }
}
