/*
 * Carries one mutable boolean, needShow, read by isNeedShow and written by setNeedShow.
 */
package com.nd.pad.iclassroom.makeword.entity;

public class GetStrokeData {
    private boolean needShow;

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }
}
