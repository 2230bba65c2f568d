package com.nd.pad.icr.model.exercise;

/**
 * The answer sent as data with a submission: the answer and its state.
 */
public class SubmitDataRequest {
    private String answer;
    private String state;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
