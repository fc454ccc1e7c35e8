package com.solsabex.framework.service.debug;

/**
 * debug日志的监听
 */
public interface DebugListener {

    /**
     * The whole log as it reads now (empty after a clear).
     */
    void onDebugMessage(String message);

    /**
     * The debug panel should be shown or hidden.
     */
    void onDebugPanelVisible(boolean show);
}
