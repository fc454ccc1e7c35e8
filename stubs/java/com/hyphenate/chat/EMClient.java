/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMClient, which cannot be had
 * from Maven Central and whose chat server is not served. It opens no connection and uses no
 * network: every login fails with EMError.SERVER_NOT_REACHABLE on a background thread, as the real
 * client does when its server cannot be reached, and no connection is ever established. Only the
 * members this project calls.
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

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(EMError.SERVER_NOT_REACHABLE, "chat server not reachable");
                }
            }
        }).start();
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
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
