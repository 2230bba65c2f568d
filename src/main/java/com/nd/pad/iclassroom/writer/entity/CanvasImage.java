package com.nd.pad.iclassroom.writer.entity;

/**
 * An image placed on the canvas: a local file path and its top-left position.
 */
public class CanvasImage {
    private String url;
    private int left;
    private int top;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
