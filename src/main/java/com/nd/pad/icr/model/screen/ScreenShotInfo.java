package com.nd.pad.icr.model.screen;

/**
 * A pushed screen: its md5 (from the teacher's properties) and the image bytes.
 */
public class ScreenShotInfo {
    private String screenshotMd5;
    private byte[] screenShotData;

    public String getScreenshotMd5() {
        return screenshotMd5;
    }

    public void setScreenshotMd5(String screenshotMd5) {
        this.screenshotMd5 = screenshotMd5;
    }

    public byte[] getScreenShotData() {
        return screenShotData;
    }

    public void setScreenShotData(byte[] screenShotData) {
        this.screenShotData = screenShotData;
    }
}
