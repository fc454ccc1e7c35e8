/*
 * Status callback of the player bus and its state codes. The bus calls onStatusChange on the main
 * thread with the song current at that moment; STOPPED carries the interrupted song.
 */
package com.solsabex.framework.service.audio.listener;

import com.solsabex.framework.audio.bean.Song;

/**
 * 播放状态的监听。回调在主线程。
 */
public interface PlayStatusChangeListener {

    /** 空闲 */
    int STATE_IDLE = 0;
    /** 正在下载到缓存 */
    int STATE_DOWNLOADING = 1;
    /** 正在准备 */
    int STATE_PREPARING = 2;
    /** 准备完成，马上开始播放 */
    int STATE_PREPARED = 3;
    /** 正在播放 */
    int STATE_PLAYING = 4;
    /** 已暂停 */
    int STATE_PAUSED = 5;
    /** 被下一首打断 */
    int STATE_STOPPED = 6;
    /** 播放结束（正常结束或出错） */
    int STATE_FINISHED = 7;

    void onStatusChange(Song song, int state);
}
