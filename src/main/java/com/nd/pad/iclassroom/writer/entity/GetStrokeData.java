package com.nd.pad.iclassroom.writer.entity;

/**
 * A request for the strokes: the callback action (a submit when absent), whether to show them, and
 * extra data passed back.
 */
public class GetStrokeData {
    private String action;
    private boolean needShow;
    private String extra;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
