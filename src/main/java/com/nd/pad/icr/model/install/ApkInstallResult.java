package com.nd.pad.icr.model.install;

/**
 * Posted on EventBus when an intranet install has ended.
 */
public class ApkInstallResult {
    private boolean finish;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
