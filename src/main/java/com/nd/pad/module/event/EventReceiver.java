package com.nd.pad.module.event;

/**
 * Listens on EventCenterT for the events registered under its names.
 */
public interface EventReceiver {

    void onReceive(String eventName, byte[] eventData);
}
