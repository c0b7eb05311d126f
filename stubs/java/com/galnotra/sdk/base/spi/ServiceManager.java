// Stand-in for the publisher SDK's core: the registry SDK parts find each other's services in.
package com.galnotra.sdk.base.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /** The service registered for the type, or null. */
    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }

    /** Registers (or replaces) the service for the type. */
    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }
}
