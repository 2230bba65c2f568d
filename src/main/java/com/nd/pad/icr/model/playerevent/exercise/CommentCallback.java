/*
 * Plain mutable bean whose fields are filled one by one through setters and read back unchanged;
 * no method depends on another, and any field never set keeps its Java default (false, 0 or null).
 * Which fields matter depends on the request type, so a reader must not treat a false boolean or a
 * 0 code as a value that was actually sent.
 */
package com.nd.pad.icr.model.playerevent.exercise;

import com.nd.pad.icr.model.playerevent.state.FileDataDescription;
import java.util.List;

/**
 * Comment event for the player (act 311), filled per request type.
 */
public class CommentCallback {
    private String requestId;
    private boolean result;
    /**
     * A primitive int, so an unset code reads as 0 and cannot be told apart from an explicit 0.
     */
    private int resultCode;
    /**
     * Primitive long defaulting to 0 when unset; its unit is not fixed by this class.
     */
    private long startTimestamp;
    private String targetUserId;
    private String targetUserName;
    private boolean anonymous;
    private String data;
    private boolean denied;
    private String reason;
    private String sourceUserId;
    private String sourceUserName;
    private String commentData;
    private boolean notSubmit;
    private List<FileDataDescription> files;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The accessors are named getIsDenied/setIsDenied rather than isDenied/setDenied, so a
     * bean-style JSON mapper such as Jackson derives the property name "isDenied", not "denied";
     * renaming them changes the serialized key.
     */
    public boolean getIsDenied() {
        return denied;
    }

    public void setIsDenied(boolean denied) {
        this.denied = denied;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }

    public boolean isNotSubmit() {
        return notSubmit;
    }

    public void setNotSubmit(boolean notSubmit) {
        this.notSubmit = notSubmit;
    }

    /**
     * Returns the same list that was passed to setFiles, not a copy, so changes through either
     * reference are seen by both; it is null until set.
     */
    public List<FileDataDescription> getFiles() {
        return files;
    }

    public void setFiles(List<FileDataDescription> files) {
        this.files = files;
    }
}
