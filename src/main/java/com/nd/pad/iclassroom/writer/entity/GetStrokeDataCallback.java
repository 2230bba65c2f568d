/*
 * Carries one handwriting snapshot: stroke data keyed by string together with a second map of
 * digests, plus the pen tool, colour and thickness, the page, instance id, title, extra text, an
 * action string and two flags. Every accessor only reads or writes its field, so nothing is
 * validated. Both maps are stored as the references passed in, so a caller that changes a map
 * after setting it also changes what this object holds.
 */
package com.nd.pad.iclassroom.writer.entity;

import com.nd.pad.icr.plugins.SmartHandWriting;

import java.util.Map;

public class GetStrokeDataCallback {
    private Map<String, String> data;

    /**
     * Kept beside data, but nothing in this class checks that its keys line up with those of data.
     */
    private Map<String, String> dataMD5;

    private String action;

    private boolean needShow;

    /**
     * Pen tool from SmartHandWriting.Tools; it reads null until setPenModel is called.
     */
    private SmartHandWriting.Tools penModel;

    /**
     * Colour and thickness are plain ints; how they are encoded is decided by the code that sets
     * them.
     */
    private int penColor;

    private int penThickness;

    private int currentPage;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Declared after its accessors, which Java allows; like title and extra it starts null.
     */
    private String instanceId;

    private String title;

    private String extra;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    public void setPenModel(SmartHandWriting.Tools penModel) {
        this.penModel = penModel;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public void setPenThickness(int penThickness) {
        this.penThickness = penThickness;
    }

    public boolean isWriteModel() {
        return writeModel;
    }

    public void setWriteModel(boolean writeModel) {
        this.writeModel = writeModel;
    }

    /**
     * Defaults to false, as needShow does, until its setter runs.
     */
    private boolean writeModel;

    public String getAction() {
        return action;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public SmartHandWriting.Tools getPenModel() {
        return penModel;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getPenThickness() {
        return penThickness;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Map<String, String> getDataMD5() {
        return dataMD5;
    }

    public void setDataMD5(Map<String, String> dataMD5) {
        this.dataMD5 = dataMD5;
    }
}
