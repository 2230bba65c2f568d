package com.nd.pad.module.service.network;

import java.util.Set;

/**
 * The result of a message sent through NetworkService.
 */
public interface MessageCallback {

    /** The users that got the message, and those that did not. */
    void onCallback(Set<String> successList, Set<String> failedList);

    void onTimeOut();
}
