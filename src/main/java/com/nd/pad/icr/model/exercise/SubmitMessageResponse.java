package com.nd.pad.icr.model.exercise;

/**
 * The teacher's answer to a submission; resultCode 0 is success.
 */
public class SubmitMessageResponse {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
