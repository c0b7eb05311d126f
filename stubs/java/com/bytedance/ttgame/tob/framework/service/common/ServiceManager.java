// Stand-in for ByteDance's game SDK core: the registry its modules find each other's services in.
package com.bytedance.ttgame.tob.framework.service.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /** The service registered for the type, or null. */
    public static <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    /** Registers (or replaces) the service for the type; the SDK core does this at its start. */
    public static <T> void registerService(Class<T> type, T service) {
        services.put(type, service);
    }
}
