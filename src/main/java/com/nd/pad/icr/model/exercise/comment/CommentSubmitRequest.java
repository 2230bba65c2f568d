/*
 * Carries the data for submitting a comment: the type string, submit timestamp, MD5 and size of
 * the comment data, a not-submit flag, a request id and the attached files. It is a plain holder
 * with no validation, so any checks on these values must happen in the code that fills or reads
 * it.
 */
package com.nd.pad.icr.model.exercise.comment;

import com.nd.pad.icr.model.exercise.FileData;

import java.util.List;

public class CommentSubmitRequest {

    /**
     * Same meaning as the field of the same name in CommentRequest, but nothing here requires it
     * to be set.
     */
    private String commentDataMd5;

    // 请求类型
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Stays 0 until set, since no default is given.
     */
    private long submitTimestamp;
    private int commentDataSize;
    private boolean notSubmit;
    private String requestId;
    private List<FileData> files;


    public long getSubmitTimestamp() {
        return submitTimestamp;
    }

    public void setSubmitTimestamp(long submitTimestamp) {
        this.submitTimestamp = submitTimestamp;
    }

    public String getCommentDataMd5() {
        return commentDataMd5;
    }

    public void setCommentDataMd5(String commentDataMd5) {
        this.commentDataMd5 = commentDataMd5;
    }

    public boolean isNotSubmit() {
        return notSubmit;
    }

    public void setNotSubmit(boolean notSubmit) {
        this.notSubmit = notSubmit;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getCommentDataSize() {
        return commentDataSize;
    }

    public void setCommentDataSize(int commentDataSize) {
        this.commentDataSize = commentDataSize;
    }

    public List<FileData> getFiles() {
        return files;
    }

    public void setFiles(List<FileData> files) {
        this.files = files;
    }

}
