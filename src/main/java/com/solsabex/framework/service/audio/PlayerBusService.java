package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;

/**
 * 音频播放总线（服务名 "player_bus"）：同一时间只播放一首，状态通过 observer 通知
 */
public interface PlayerBusService {

    /**
     * Stops whatever is playing and plays this song.
     */
    void play(Song song);

    void pause();

    void resume();

    PlayerBusObserver getObserver();
}
