/*
 * Application base class. onCreate stores the instance for global context access and sets up
 * ImageLoader. getSystemService checks the framework's locator before the system's own services.
 */
package com.solsabex.framework.utils;

import android.app.Application;
import android.content.Context;

import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

/**
 * 应用基类：提供全局 Context，并让 getSystemService 也能取到框架注册的服务
 */
public class BaseApp extends Application {

    private static BaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Before this line getInstance and getAppContext return null; it must come before
        // ImageLoader.getInstance, which reads the app context.
        instance = this;
        // 先准备好图片加载器，直接使用 Universal-Image-Loader 的页面也能用
        ImageLoader.getInstance();
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Services registered with the framework's locator come first, then the system's.
     */
    @Override
    public Object getSystemService(String name) {
        // While no locator is set, or it has no service by this name, the system lookup answers; a
        // framework service under a system name hides the system one.
        ServiceLocator locator = Framework.getInstance().getServiceLocator();
        if (locator != null) {
            Object service = locator.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }
}
