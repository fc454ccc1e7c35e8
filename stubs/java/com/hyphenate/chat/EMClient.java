/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMClient, which cannot be had
 * from Maven Central and whose chat server is not served. A small working replacement with no
 * network: on a background thread, as the real client answers, a login with a non-empty user name
 * and password succeeds (the callback's onSuccess, then every connection listener's onConnected);
 * an empty name or password fails with EMError.INVALID_USER_NAME or EMError.INVALID_PASSWORD.
 * Logout ends the connection: onSuccess, then, if it was connected, every connection listener's
 * onDisconnected with EMError.EM_NO_ERROR. Only the members this project calls.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    /** The logged-in user while connected, else null. */
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty()) {
                    if (callback != null) {
                        callback.onError(EMError.INVALID_USER_NAME, "user name is empty");
                    }
                    return;
                }
                if (password == null || password.isEmpty()) {
                    if (callback != null) {
                        callback.onError(EMError.INVALID_PASSWORD, "password is empty");
                    }
                    return;
                }
                currentUser = userName;
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        }).start();
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean wasConnected = currentUser != null;
                currentUser = null;
                if (callback != null) {
                    callback.onSuccess();
                }
                if (wasConnected) {
                    for (EMConnectionListener listener : connectionListeners) {
                        listener.onDisconnected(EMError.EM_NO_ERROR);
                    }
                }
            }
        }).start();
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }
}
