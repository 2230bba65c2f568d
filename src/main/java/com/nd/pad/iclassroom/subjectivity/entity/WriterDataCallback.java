package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * A handwritten answer: its thumbnail and its id.
 */
public class WriterDataCallback {
    private String thumbnail;
    private String index;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
