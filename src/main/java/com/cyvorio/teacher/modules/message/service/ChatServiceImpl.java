/*
 * Wraps the Hyphenate EMClient: connection events and login results from the client are forwarded
 * to one EMChatObserver, where the app registers its listeners. The constructor registers the
 * connection listener, so each instance of this class adds its own listener to the shared client.
 */
package com.cyvorio.teacher.modules.message.service;

import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.common.UserCache;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;

/**
 * The chat service on the Hyphenate client. The chat account is the teacher's user id with the
 * session token as password; with nobody logged in, login does nothing.
 */
public class ChatServiceImpl implements EMChatService {

    private final EMChatObserver observer = new EMChatObserver();

    public ChatServiceImpl() {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                observer.notifyConnected();
            }

            @Override
            public void onDisconnected(int error) {
                observer.notifyDisconnected(error);
            }
        });
    }

    @Override
    public void login() {
        UserItem user = UserCache.getUser();
        // Without a user or a user id, login returns before contacting the client, so observer
        // listeners hear neither success nor error.
        if (user == null || user.userId == null) {
            return;
        }
        // The callback only forwards success and error to the observer; progress reports are
        // ignored.
        EMClient.getInstance().login(user.userId, user.token, new EMCallBack() {
            @Override
            public void onSuccess() {
                observer.notifyLoginSuccess();
            }

            @Override
            public void onError(int code, String error) {
                observer.notifyLoginError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public void logout() {
        EMClient.getInstance().logout(true, null);
    }

    @Override
    public EMChatObserver getEMChatObserver() {
        return observer;
    }
}
