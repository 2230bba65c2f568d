package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * The answer status the player asks to send.
 */
public class StateChangeEvent {
    private String answer_status;

    public String getAnswer_status() {
        return answer_status;
    }

    public void setAnswer_status(String answer_status) {
        this.answer_status = answer_status;
    }
}
