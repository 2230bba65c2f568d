package com.nd.pad.iclassroom.writer.entity;

/**
 * Stroke data to load, Base64 encoded.
 */
public class ParseStrokeData {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
