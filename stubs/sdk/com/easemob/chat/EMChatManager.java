// Stand-in for the Easemob chat SDK's chat manager, as an in-process chat service. The service
// side (accounts with passwords and push nicks, each account's conversations) is shared by the whole
// process; a client (getInstance() is this device's) has the logged-in account and its message
// listeners. Another client, e.g. the peer's device in a test, is made with the constructor.
// Everything is synchronous: login calls its callback on the caller's thread before returning,
// and a sent message is stored and handed to the receiver's listeners on the sender's thread.
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** Told of each message that reaches this client's logged-in account. */
    public interface EMMessageListener {
        void onMessageReceived(EMMessage message);
    }

    private static final int ERROR_NO_ACCOUNT = 1;
    private static final int ERROR_WRONG_PASSWORD = 2;

    private static final Object LOCK = new Object();
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final List<EMChatManager> CLIENTS = new CopyOnWriteArrayList<EMChatManager>();
    private static EMChatManager instance;

    private static class Account {
        final String password;
        String nick;
        /** Peer → messages, oldest first, conversations in the order they began. */
        final Map<String, List<EMMessage>> conversations = new LinkedHashMap<String, List<EMMessage>>();

        Account(String password) {
            this.password = password;
        }
    }

    private volatile String currentUser;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** A further client of the same service (another device). */
    public EMChatManager() {
        CLIENTS.add(this);
    }

    public void createAccountOnServer(String user, String password) throws EaseMobException {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            throw new EaseMobException("user name and password are required");
        }
        synchronized (LOCK) {
            if (ACCOUNTS.containsKey(user)) {
                throw new EaseMobException("user already exists: " + user);
            }
            ACCOUNTS.put(user, new Account(password));
        }
    }

    /** Checks the password and calls onSuccess or onError before returning. */
    public void login(String user, String password, EMCallBack callBack) {
        // Unlike the Easemob SDK, which logs in on its own thread and calls back from there, this
        // runs the callback on the caller's thread before login returns.
        int error = 0;
        synchronized (LOCK) {
            Account account = ACCOUNTS.get(user);
            if (account == null) {
                error = ERROR_NO_ACCOUNT;
            } else if (!account.password.equals(password)) {
                error = ERROR_WRONG_PASSWORD;
            } else {
                currentUser = user;
            }
        }
        if (error == ERROR_NO_ACCOUNT) {
            callBack.onError(error, "no such user: " + user);
        } else if (error == ERROR_WRONG_PASSWORD) {
            callBack.onError(error, "wrong password for " + user);
        } else {
            callBack.onSuccess();
        }
    }

    public void logout() {
        currentUser = null;
    }

    /** The logged-in account, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Sets the logged-in account's nick; false when nobody is logged in. */
    public boolean updateCurrentUserNick(String nick) {
        synchronized (LOCK) {
            Account account = currentUser == null ? null : ACCOUNTS.get(currentUser);
            if (account == null) {
                return false;
            }
            account.nick = nick;
            return true;
        }
    }

    /**
     * The conversations live in the service's memory, so there is nothing to read from storage:
     * this returns a copy of the logged-in account's conversations (peer → messages).
     */
    public Map<String, List<EMMessage>> loadAllConversations() {
        Map<String, List<EMMessage>> result = new LinkedHashMap<String, List<EMMessage>>();
        synchronized (LOCK) {
            Account account = currentUser == null ? null : ACCOUNTS.get(currentUser);
            if (account != null) {
                for (Map.Entry<String, List<EMMessage>> entry : account.conversations.entrySet()) {
                    result.put(entry.getKey(), new ArrayList<EMMessage>(entry.getValue()));
                }
            }
        }
        return result;
    }

    /** A copy of the logged-in account's messages with the peer, oldest first (empty if none). */
    public List<EMMessage> getConversation(String peer) {
        synchronized (LOCK) {
            Account account = currentUser == null ? null : ACCOUNTS.get(currentUser);
            List<EMMessage> messages = account == null ? null : account.conversations.get(peer);
            if (messages == null) {
                return Collections.emptyList();
            }
            return new ArrayList<EMMessage>(messages);
        }
    }

    /**
     * Sends a text message from the logged-in account: it is stored in both accounts'
     * conversations and handed to the listeners of every client logged in as the receiver.
     */
    public EMMessage sendTextMessage(String to, String text) throws EaseMobException {
        EMMessage message;
        synchronized (LOCK) {
            String from = currentUser;
            if (from == null) {
                throw new EaseMobException("not logged in");
            }
            Account receiver = ACCOUNTS.get(to);
            if (receiver == null) {
                throw new EaseMobException("no such user: " + to);
            }
            if (from.equals(to)) {
                throw new EaseMobException("cannot send a message to oneself");
            }
            message = new EMMessage(from, to, text, System.currentTimeMillis());
            conversation(ACCOUNTS.get(from), to).add(message);
            conversation(receiver, from).add(message);
        }
        for (EMChatManager client : CLIENTS) {
            if (to.equals(client.currentUser)) {
                for (EMMessageListener listener : client.listeners) {
                    listener.onMessageReceived(message);
                }
            }
        }
        return message;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private static List<EMMessage> conversation(Account account, String peer) {
        List<EMMessage> messages = account.conversations.get(peer);
        if (messages == null) {
            messages = new ArrayList<EMMessage>();
            account.conversations.put(peer, messages);
        }
        return messages;
    }
}
