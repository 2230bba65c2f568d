/*
 * Plain holder of a toast's text, four position flags and a duration, each with a getter and
 * setter and no checks.
 */
package com.nd.pad.icr.model.common;

/**
 * A toast to show: its text, where (top, bottom, left, right) and for how many milliseconds.
 */
public class ToastInfo {
    private String text;
    /**
     * The four flags are separate booleans, so none, one or several may be true at once; each is
     * false until set.
     */
    private boolean top;
    private boolean bottom;
    private boolean left;
    private boolean right;
    /**
     * Stays 0 unless set; nothing here rejects a zero or negative value.
     */
    private long timeOut;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }
}
