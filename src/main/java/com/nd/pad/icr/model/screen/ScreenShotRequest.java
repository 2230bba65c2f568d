package com.nd.pad.icr.model.screen;

/**
 * Request for the pushed screen (act 208), with why it is asked again (0 none).
 */
public class ScreenShotRequest {
    private int errorCode;

    public ScreenShotRequest() {
    }

    public ScreenShotRequest(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
