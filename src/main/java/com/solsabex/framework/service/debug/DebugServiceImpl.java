/*
 * Collects lines into one bounded buffer while debug is on, and after each append or clear sends
 * the whole buffer text to listeners. Switching debug on or off also tells them to show or hide
 * the panel. The buffer is guarded by its own monitor.
 */
package com.solsabex.framework.service.debug;

/**
 * debug服务的实现。日志只在开启时记录，超过上限时丢掉最早的行。
 */
public class DebugServiceImpl implements DebugService {

    /** 日志保留的最大字符数 */
    private static final int MAX_LOG_LENGTH = 8 * 1024;

    private final DebugObserver observer = new DebugObserver();
    private final StringBuilder logBuffer = new StringBuilder();
    private volatile boolean debugEnabled;

    @Override
    public DebugObserver getObserver() {
        return observer;
    }

    /**
     * Listeners hear about the panel only when the setting changes.
     */
    @Override
    public void setDebugEnabled(boolean enabled) {
        // Setting the same value again sends no panel notice.
        if (debugEnabled == enabled) {
            return;
        }
        debugEnabled = enabled;
        observer.notifyDebugPanelVisible(enabled);
    }

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void log(String line) {
        if (!debugEnabled) {
            return;
        }
        String text;
        synchronized (logBuffer) {
            logBuffer.append(line).append('\n');
            // Trims whole lines from the front. Example: length 8200 gives cut 8; if the first
            // newline at or after index 8 is at 20, 21 chars go, leaving 8179. With no newline
            // after cut, exactly cut chars go.
            if (logBuffer.length() > MAX_LOG_LENGTH) {
                int cut = logBuffer.length() - MAX_LOG_LENGTH;
                int lineEnd = logBuffer.indexOf("\n", cut);
                logBuffer.delete(0, lineEnd < 0 ? cut : lineEnd + 1);
            }
            // The text is copied under the lock and sent outside it, so listeners never run while
            // holding the buffer.
            text = logBuffer.toString();
        }
        observer.notifyDebugMessage(text);
    }

    @Override
    public void clearLog() {
        synchronized (logBuffer) {
            logBuffer.setLength(0);
        }
        // Listeners get an empty string even when debug is off.
        observer.notifyDebugMessage("");
    }
}
