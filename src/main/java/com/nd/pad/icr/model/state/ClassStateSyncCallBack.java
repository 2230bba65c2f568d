package com.nd.pad.icr.model.state;

/**
 * Class-state sync status for the screen: 1 waiting, 2 done, 3 failed (retry).
 */
public class ClassStateSyncCallBack {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
