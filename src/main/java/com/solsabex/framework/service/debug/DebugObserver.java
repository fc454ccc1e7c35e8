/*
 * Keeps debug listeners in a copy-on-write list and forwards the log text and the panel visibility
 * to each of them; DebugServiceImpl calls the package-private notify methods.
 */
package com.solsabex.framework.service.debug;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理debug监听，并把日志和面板状态通知给它们
 */
public class DebugObserver {

    private final List<DebugListener> listeners = new CopyOnWriteArrayList<DebugListener>();

    public void addDebugListener(DebugListener listener) {
        // Null and an already registered listener are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDebugListener(DebugListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread, in registration order.
     */
    void notifyDebugMessage(String message) {
        for (DebugListener listener : listeners) {
            listener.onDebugMessage(message);
        }
    }

    void notifyDebugPanelVisible(boolean show) {
        for (DebugListener listener : listeners) {
            listener.onDebugPanelVisible(show);
        }
    }
}
