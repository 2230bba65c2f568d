/*
 * Single-method sink that MessageDispatcher hands each routed Message to.
 */
package com.nd.pad.icr.dispatcher;

public interface IMessageDispatcher {
    void process(Message msg);
}
