package com.solsabex.framework.service;

/**
 * 框架入口：保存应用的服务定位器
 */
public class Framework {

    private static final Framework instance = new Framework();

    private volatile ServiceLocator serviceLocator;

    private Framework() {
    }

    public static Framework getInstance() {
        return instance;
    }

    /**
     * The application's locator; null until the application sets one.
     */
    public ServiceLocator getServiceLocator() {
        return serviceLocator;
    }

    /**
     * Called by the application once its services are registered.
     */
    public void setServiceLocator(ServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }
}
