/*
 * Contract for UI handlers that UIManager calls with each message of a type they registered for.
 */
package com.nd.pad.icr.view.common;

import com.nd.pad.icr.dispatcher.Message;

public interface IUIProcessor {
    public void process(Message message);
}
