/*
 * Wraps an outgoing JSON string; posting it hands the text to bus subscribers such as
 * CommunicationModule, which sends it on.
 */
package com.nd.pad.nett.simpleassistant.event;

public class MessageEvent extends Event {
    private String string;

    public MessageEvent(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
