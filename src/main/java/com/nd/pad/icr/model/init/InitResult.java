package com.nd.pad.icr.model.init;

/**
 * Posted on EventBus when the app's init ends.
 */
public class InitResult {
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
