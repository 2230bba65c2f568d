package com.nd.pad.icr.model.randomrollcall;

/**
 * Random roll call for the screens: 1 show, 0 hide.
 */
public class RandomRollCallResponse {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
