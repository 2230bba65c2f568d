package com.nd.pad.iclassroom.writer.entity;

/**
 * A student whose thumbnail is asked for; url is filled with the thumbnail file.
 */
public class ThumbEntity {
    private String studentId;
    private String url;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
