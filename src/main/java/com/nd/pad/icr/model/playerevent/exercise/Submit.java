/*
 * Holds one answer submission as three independent fields with no validation or cross-checks
 * between them.
 */
package com.nd.pad.icr.model.playerevent.exercise;

/**
 * The player's answer submission.
 */
public class Submit {
    private String answer;
    private String state;
    /**
     * Primitive long, so an unset timestamp reads as 0 rather than null.
     */
    private long submitTimestamp;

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

    public long getSubmitTimestamp() {
        return submitTimestamp;
    }

    public void setSubmitTimestamp(long submitTimestamp) {
        this.submitTimestamp = submitTimestamp;
    }
}
