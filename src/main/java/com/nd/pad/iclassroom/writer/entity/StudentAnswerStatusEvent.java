package com.nd.pad.iclassroom.writer.entity;

/**
 * A student's answer status (writing, committed...) in an exam.
 */
public class StudentAnswerStatusEvent {
    private String user_id;
    private String current_status;
    private String examId;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCurrent_status() {
        return current_status;
    }

    public void setCurrent_status(String current_status) {
        this.current_status = current_status;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }
}
