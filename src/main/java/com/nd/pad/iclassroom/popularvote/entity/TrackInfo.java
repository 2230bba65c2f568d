/*
 * Setters store and getters return each field unchanged and without checks, so the stroke file
 * address and name may be null.
 */
package com.nd.pad.iclassroom.popularvote.entity;

/**
 * A student's stroke file and the student's place and name.
 */
public class TrackInfo {
    private String url;
    /**
     * Reads as 0 until setIndex is called, and no range is enforced.
     */
    private int index;
    private String userName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
