package com.nd.pad.icr.model.playerevent.state;

/**
 * A received exercise file for the player: local url, status (0 not ready, 1 ready) and
 * source.
 */
public class FileDataDescription {
    private String url;
    private int status;
    private String source;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
