/*
 * Keeps two listener lists and fans chat events out to them. ChatServiceImpl calls the
 * package-private notify methods, while other code only adds and removes listeners. Both lists are
 * CopyOnWriteArrayList, so each notify loop runs over a snapshot: a listener added or removed
 * during a callback takes effect from the next event, and no ConcurrentModificationException is
 * thrown.
 */
package com.cyvorio.teacher.modules.message.service;

import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the chat login listeners and connection listeners and tells them what happened. The lists
 * may change during a callback (MainActivity logs in again from onError).
 */
public class EMChatObserver {

    private final List<EMChatLoginListener> loginListeners = new CopyOnWriteArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public void addEMChatLoginListener(EMChatLoginListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per event.
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public void removeEMChatLoginListener(EMChatLoginListener listener) {
        // Removing a listener that was never registered leaves the list unchanged.
        loginListeners.remove(listener);
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    void notifyLoginSuccess() {
        for (EMChatLoginListener listener : loginListeners) {
            listener.onSuccess();
        }
    }

    void notifyLoginError(int code, String message) {
        for (EMChatLoginListener listener : loginListeners) {
            listener.onError(code, message);
        }
    }

    void notifyConnected() {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    void notifyDisconnected(int error) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(error);
        }
    }
}
