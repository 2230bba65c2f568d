package com.nd.pad.icr.maf.model;

/**
 * The player update server's version answer.
 */
public class PlayerVersionBean {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
