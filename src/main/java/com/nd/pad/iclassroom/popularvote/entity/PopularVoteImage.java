/*
 * Each field is stored and read back unchanged through its setter and getter, with no checks, so a
 * null address or name passes straight through.
 */
package com.nd.pad.iclassroom.popularvote.entity;

/**
 * A rendered picture for a student.
 */
public class PopularVoteImage {
    private String imgUrl;
    /**
     * Reads as 0 until setIndex is called, and any int is accepted.
     */
    private int index;
    private String userName;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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
