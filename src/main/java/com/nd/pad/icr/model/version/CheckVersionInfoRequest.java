package com.nd.pad.icr.model.version;

/**
 * Version check request (act 233); type "upload" sends the versions as data.
 */
public class CheckVersionInfoRequest {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
