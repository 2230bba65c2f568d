/*
 * Holds one process-wide registry that maps service names, such as the three constants below, to
 * service objects that callers cast after getService.
 */
package com.nd.pad.module.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {

    public static final String PERSISTENCE_SERVICE = "persistence";

    public static final String NETWORK_SERVICE = "network";

    public static final String LOG_SERVICE = "log";

    private static ServiceManager sInstance = new ServiceManager();
    private final Map<String, Object> mServices = new HashMap<String, Object>();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return sInstance;
    }

    /**
     * Null names or services are ignored. Registering under an existing name replaces the previous
     * object.
     */
    public void register(String name, Object service) {
        if (name != null && service != null) {
            mServices.put(name, service);
        }
    }

    public void unRegister(String name) {
        if (name != null) {
            mServices.remove(name);
        }
    }

    public Object getService(String name) {
        return name == null ? null : mServices.get(name);
    }
}
