/*
 * Mutable pair of an exam id and a status string; neither value is checked, so anything passed in,
 * including null, is stored as given.
 */
package com.nd.pad.icr.model.playerevent.exercise;

/**
 * The player's exercise status report.
 */
public class StatusReport {
    private String examId;
    private String status;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
