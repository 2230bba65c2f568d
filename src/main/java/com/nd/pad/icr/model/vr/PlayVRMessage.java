package com.nd.pad.icr.model.vr;

/**
 * VR command from the teacher; op "play" starts a VR class.
 */
public class PlayVRMessage {
    private String op;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }
}
