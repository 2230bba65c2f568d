/*
 * Holds the quality and the x, y, width and height of a screenshot region as plain int properties,
 * with a getter and setter for each.
 */
package com.nd.pad.icr.model.screen;

/**
 * javascript截屏信息模型
 */
public class JsScreenShotInfo {
    /**
     * 截屏质量
     */
    private int quality;
    /**
     * 截屏区域横坐标
     */
    private int screenshotX;
    /**
     * 截屏区域纵坐标
     */
    private int screenshotY;
    /**
     * 截屏区域宽度
     */
    private int screenshotWidth;
    /**
     * 截屏区域高度
     */
    private int screenshotHeight;

    public int getQuality() {
        return quality;
    }

    /**
     * No setter checks its range, so zero, negative or oversized values are stored as given and
     * whoever reads them must handle such values.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getScreenshotX() {
        return screenshotX;
    }

    public void setScreenshotX(int screenshotX) {
        this.screenshotX = screenshotX;
    }

    public int getScreenshotY() {
        return screenshotY;
    }

    public void setScreenshotY(int screenshotY) {
        this.screenshotY = screenshotY;
    }

    public int getScreenshotWidth() {
        return screenshotWidth;
    }

    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    public int getScreenshotHeight() {
        return screenshotHeight;
    }

    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

}
