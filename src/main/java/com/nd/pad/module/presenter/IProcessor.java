package com.nd.pad.module.presenter;

/**
 * Receives the events that presenters send back to the player.
 */
public interface IProcessor {

    void sendMessage(String eventName, String eventData);
}
