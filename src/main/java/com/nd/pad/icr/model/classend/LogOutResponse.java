/*
 * Holds the logout reply's single restart-needed flag, which stays false until the setter runs.
 */
package com.nd.pad.icr.model.classend;

/**
 * 登出后服务器返回信息
 */
public class LogOutResponse {
    /**
     * 是否需要重启
     */
    private boolean needToReset;

    public boolean getNeedToReset() {
        return needToReset;
    }

    public void setNeedToReset(boolean needToReset) {
        this.needToReset = needToReset;
    }
}
