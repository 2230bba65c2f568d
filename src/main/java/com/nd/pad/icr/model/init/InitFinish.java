/*
 * Carries one boolean success flag, which reads false until setIsSuccess sets it true.
 */
package com.nd.pad.icr.model.init;

/**
 * Outcome of the init task.
 */
public class InitFinish {
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
