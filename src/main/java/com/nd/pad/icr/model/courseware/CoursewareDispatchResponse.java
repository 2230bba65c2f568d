package com.nd.pad.icr.model.courseware;

/**
 * The teacher's answer to a courseware request: its dispatch status.
 */
public class CoursewareDispatchResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
