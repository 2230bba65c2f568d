package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * A text answer and how the panel was left ("save" or "back").
 */
public class TextInputCallback {
    private String text;
    private String type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
