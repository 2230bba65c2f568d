package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * A student's answer status sent to the teacher.
 */
public class StateChangeMessage {
    private String user_id;
    private String answer_status;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAnswer_status() {
        return answer_status;
    }

    public void setAnswer_status(String answer_status) {
        this.answer_status = answer_status;
    }
}
