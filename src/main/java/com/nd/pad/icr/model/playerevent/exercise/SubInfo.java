/*
 * Plain holder pairing a subId with an answer string; both start null and change only through the
 * setters.
 */
package com.nd.pad.icr.model.playerevent.exercise;

public class SubInfo {

    private String subId;
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }
}
