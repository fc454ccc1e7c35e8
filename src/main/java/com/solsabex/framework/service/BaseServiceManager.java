package com.solsabex.framework.service;

import com.solsabex.framework.service.audio.PlayerBusServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务管理：按名字注册和查找服务。子类在构造时调用 initServices() 注册框架自带的服务，再注册自己的服务。
 */
public class BaseServiceManager implements ServiceLocator {

    /** 音频播放总线 */
    public static final String SERVICE_PLAYER_BUS = "player_bus";

    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    /**
     * Registers the framework's own services.
     */
    public void initServices() {
        registerService(SERVICE_PLAYER_BUS, new PlayerBusServiceImpl());
    }

    /**
     * A later registration under the same name replaces the earlier one.
     */
    public void registerService(String name, Object service) {
        if (name == null || service == null) {
            return;
        }
        services.put(name, service);
    }

    @Override
    public Object getService(String name) {
        if (name == null) {
            return null;
        }
        return services.get(name);
    }

    /**
     * Stops the player bus and forgets every service.
     */
    public void releaseServices() {
        Object playerBus = services.get(SERVICE_PLAYER_BUS);
        if (playerBus instanceof PlayerBusServiceImpl) {
            ((PlayerBusServiceImpl) playerBus).release();
        }
        services.clear();
    }
}
