/*
 * Holds the player bus's listeners in two copy-on-write lists, so a listener can be added or
 * removed while a notification loop runs; that loop walks the snapshot it started with. The bus
 * calls the package-private notifyStatusChange on each state change.
 */
package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.PlayerEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理播放总线的监听
 */
public class PlayerBusObserver {

    private final List<PlayStatusChangeListener> statusListeners = new CopyOnWriteArrayList<PlayStatusChangeListener>();
    private final List<PlayerEventListener> eventListeners = new CopyOnWriteArrayList<PlayerEventListener>();

    public void addStatusListener(PlayStatusChangeListener listener) {
        // Null and an already registered listener (by equals) are ignored, so each listener hears
        // a change at most once.
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(PlayStatusChangeListener listener) {
        statusListeners.remove(listener);
    }

    public void addPlayerEventListener(PlayerEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removePlayerEventListener(PlayerEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread in registration order; an exception from one listener keeps the
     * later ones from hearing this change.
     */
    void notifyStatusChange(Song song, int state) {
        for (PlayStatusChangeListener listener : statusListeners) {
            listener.onStatusChange(song, state);
        }
    }
}
