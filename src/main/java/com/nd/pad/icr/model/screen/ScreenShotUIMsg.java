package com.nd.pad.icr.model.screen;

/**
 * Pushed screen for the screens: type 0 hide, 1 lock, 2 show the image with this md5.
 */
public class ScreenShotUIMsg {
    private int type;
    private String md5;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
