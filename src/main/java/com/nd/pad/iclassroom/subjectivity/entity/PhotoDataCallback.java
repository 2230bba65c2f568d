package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * A photo answer: the photo, its thumbnail and its id.
 */
public class PhotoDataCallback {
    private String url;
    private String thumbnail;
    private String index;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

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
