package com.nd.pad.icr.model.exercise;

/**
 * A request to the teacher that only has a type (e.g. "query", "files").
 */
public class SendRequest {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
