package com.nd.pad.iclassroom.makeword.entity;

/**
 * The strokes sent back to the player: the stroke file bytes, the action, whether to show them and
 * the input mode.
 */
public class GetStrokeDataCallback {
    private byte[] data;
    private String action;
    private boolean needShow;
    private boolean writeModel;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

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

    public boolean isWriteModel() {
        return writeModel;
    }

    public void setWriteModel(boolean writeModel) {
        this.writeModel = writeModel;
    }
}
