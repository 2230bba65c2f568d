package com.nd.pad.icr.model.screen;

/**
 * The screen push state kept for a local restore: the md5 and the transfer status.
 */
public class LocalStoreScreenShotInfo {
    private String md5;
    private String status;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
