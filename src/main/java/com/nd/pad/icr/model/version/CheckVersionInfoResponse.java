package com.nd.pad.icr.model.version;

/**
 * Version check reply: type "notify" with a message, or "result" with a VersionInfoCallback
 * JSON as content.
 */
public class CheckVersionInfoResponse {
    private String type;
    private String message;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
