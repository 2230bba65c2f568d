/*
 * Holds a request to install the package file at path and start serviceName, together with the
 * session id that the reply must echo. Subscribers read these values through the getters.
 */
package com.nd.pad.nett.simpleassistant.event;

public class InstallAndStartServiceEvent extends Event {
    String path;
    String serviceName;
    long sessionId;

    public InstallAndStartServiceEvent(String path, String serviceName, long sessionid) {
        this.path = path;
        this.serviceName = serviceName;
        this.sessionId = sessionid;
    }

    public String getPath() {
        return path;
    }

    public String getServiceName() {
        return serviceName;
    }

    public long getSessionId() {
        return sessionId;
    }
}
