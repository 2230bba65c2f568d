/*
 * Forwards messages and events to the shared MessageManager singleton, so that subclasses send
 * through one common channel without reaching the manager themselves.
 */
package com.nd.pad.iclassroom.subjectivity.service;

import com.nd.pad.iclassroom.message.MessageManager;
import com.nd.pad.module.service.network.MessageCallback;

public class BaseService {

    public void sendMessage(String mode, String messageCode, String content, MessageCallback messageCallback) {
        MessageManager.getInstance().sendMessage(mode, messageCode, content, messageCallback);
    }

    public void sendEvent(String eventName, String message) {
        MessageManager.getInstance().sendEvent(eventName, message);
    }
}
