package com.nd.pad.icr.model.message;

/**
 * Properties every class message carries: the class session it belongs to.
 */
public class BaseMessage {
    private String classSessionId;

    public String getClassSessionId() {
        return classSessionId;
    }

    public void setClassSessionId(String classSessionId) {
        this.classSessionId = classSessionId;
    }
}
