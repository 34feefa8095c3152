// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMClient, written from the app's callers.
// Works without init; login always succeeds (the app's backend has checked the password before) and makes
// the given user the current one, whose conversations the chat manager then serves.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The user of the last login, or null while nobody has logged in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }
}
