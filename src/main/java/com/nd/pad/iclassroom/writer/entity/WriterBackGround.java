package com.nd.pad.iclassroom.writer.entity;

/**
 * A background image for the canvas. type picks the placement (0 and 2 inset by
 * left/top/right/bottom, 3 centred, 4 full height, other values tiled); width/height are the image
 * size and writer_width/writer_height the canvas size it was made for.
 */
public class WriterBackGround {
    private String url;
    private int type;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int width;
    private int height;
    private int writer_width;
    private int writer_height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWriter_width() {
        return writer_width;
    }

    public void setWriter_width(int writer_width) {
        this.writer_width = writer_width;
    }

    public int getWriter_height() {
        return writer_height;
    }

    public void setWriter_height(int writer_height) {
        this.writer_height = writer_height;
    }
}
