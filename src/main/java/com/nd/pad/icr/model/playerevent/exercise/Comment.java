/*
 * Mutable holder for one comment: a requestId, the comment payload as a string, a timestamp, a
 * notSubmit flag and a list of attached file descriptions. Each field is read and written only
 * through its plain getter and setter.
 */
package com.nd.pad.icr.model.playerevent.exercise;

import com.nd.pad.icr.model.playerevent.state.FileDataDescription;

import java.util.List;

public class Comment {

    private String requestId;

    private String commentData;

    private long commentTimestamp;

    private boolean notSubmit;

    /**
     * Has no initializer, so getFiles returns null until setFiles is called; the setter keeps the
     * given list reference itself.
     */
    private List<FileDataDescription> files;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public long getCommentTimestamp() {
        return commentTimestamp;
    }

    public void setCommentTimestamp(long commentTimestamp) {
        this.commentTimestamp = commentTimestamp;
    }

    public boolean isNotSubmit() {
        return notSubmit;
    }

    public void setNotSubmit(boolean notSubmit) {
        this.notSubmit = notSubmit;
    }

    public List<FileDataDescription> getFiles() {
        return files;
    }

    public void setFiles(List<FileDataDescription> files) {
        this.files = files;
    }
}
