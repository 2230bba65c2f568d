package com.nd.pad.icr.model.exercise;

/**
 * Exercise status report to the teacher (act 308).
 */
public class StatusReportRequest {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
