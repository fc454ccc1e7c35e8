package com.solsabex.framework.service.audio.listener;

/**
 * 播放器事件的监听。目前没有需要回调的事件，注册者以空实现注册。
 */
public interface PlayerEventListener {
}
