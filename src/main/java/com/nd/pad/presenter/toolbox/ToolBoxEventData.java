/*
 * Carries the type and item of the tapped toolbox button as two plain fields, both null until set.
 */
package com.nd.pad.presenter.toolbox;

/**
 * The toolbox button a student tapped.
 */
public class ToolBoxEventData {
    private String type;
    private String item;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
