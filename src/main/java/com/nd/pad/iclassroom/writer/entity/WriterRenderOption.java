package com.nd.pad.iclassroom.writer.entity;

/**
 * Where the player renders the writer: a non-zero left selects the compound layout.
 */
public class WriterRenderOption {
    private int left;
    private int width;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
