package com.solsabex.framework.service;

/**
 * 按名字查找服务
 */
public interface ServiceLocator {

    /**
     * Returns the service registered under this name, or null when there is none.
     */
    Object getService(String name);
}
