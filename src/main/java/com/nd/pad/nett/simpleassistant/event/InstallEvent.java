/*
 * Holds an install request for the package file at path, plus the session id to echo in the reply.
 * post() publishes it on the default EventBus, just as the base class does.
 */
package com.nd.pad.nett.simpleassistant.event;

import de.greenrobot.event.EventBus;

public class InstallEvent extends Event {
    private String path;
    private long sessionId;

    public InstallEvent(String path, long sessionId) {
        this.path = path;
        this.sessionId = sessionId;
    }

    @Override
    public void post() {
        EventBus.getDefault().post(this);
    }

    public String getPath() {
        return path;
    }

    public long getSessionId() {
        return sessionId;
    }
}
