package com.nd.pad.nett.simpleassistant.event;

/**
 * A change of the intranet update state (received, progress 1000+percent, ready, installed or a
 * negative failure code), handed to the bound client by MainService.
 */
public class UpdateStateChangeEvent extends Event {
    private int state;
    private String msg;

    public UpdateStateChangeEvent(int state) {
        this.state = state;
    }

    public UpdateStateChangeEvent(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
