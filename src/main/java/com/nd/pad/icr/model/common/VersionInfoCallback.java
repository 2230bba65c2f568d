package com.nd.pad.icr.model.common;

/**
 * The teacher's verdict on the student's versions: 0 compatible, -1 not compatible, -2 partly
 * compatible.
 */
public class VersionInfoCallback {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
