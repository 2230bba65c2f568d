package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * A recorded answer: the audio file and its id.
 */
public class AudioDataCallback {
    private String url;
    private String index;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
