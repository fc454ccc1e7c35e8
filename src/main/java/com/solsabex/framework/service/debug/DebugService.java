package com.solsabex.framework.service.debug;

/**
 * debug服务：开启后收集日志，供debug面板显示
 */
public interface DebugService {

    DebugObserver getObserver();

    void setDebugEnabled(boolean enabled);

    boolean isDebugEnabled();

    /**
     * Appends one line to the log; ignored while debug is off.
     */
    void log(String line);

    void clearLog();
}
