/*
 * Snapshot of the writer's state: a string map of data, the current pen tool, thickness and
 * colour, two flags and the current page. Every field is plain storage with no validation. The
 * ints default to 0, the flags to false and the references to null until set.
 */
package com.nd.pad.iclassroom.writer.entity;

import com.nd.pad.icr.plugins.SmartHandWriting;

import java.util.Map;

public class WriterState {
    private Map<String,String> data;

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Pen, thickness and colour are stored separately, so nothing here ties a colour or thickness
     * to a given tool.
     */
    private SmartHandWriting.Tools currentPen;
    private int currentThickness;
    private int currentColor;

    /**
     * btnModel and isEdit are independent flags; nothing in this class keeps them consistent with
     * each other or with currentPen.
     */
    private boolean btnModel;
    private boolean isEdit;
    private int currentPage;

    public SmartHandWriting.Tools getCurrentPen() {
        return currentPen;
    }

    public void setCurrentPen(SmartHandWriting.Tools currentPen) {
        this.currentPen = currentPen;
    }

    public int getCurrentThickness() {
        return currentThickness;
    }

    public void setCurrentThickness(int currentThickness) {
        this.currentThickness = currentThickness;
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public boolean isBtnModel() {
        return btnModel;
    }

    public void setBtnModel(boolean btnModel) {
        this.btnModel = btnModel;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
