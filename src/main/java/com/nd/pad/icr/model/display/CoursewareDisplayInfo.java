package com.nd.pad.icr.model.display;

/**
 * The player page to load.
 */
public class CoursewareDisplayInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
