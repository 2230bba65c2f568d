package com.nd.pad.icr.model.exercise;

/**
 * The teacher's answer data description: resultCode 0 and the answer's md5.
 */
public class SyncAnswerResponse {
    private int resultCode;
    private String answerMd5;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getAnswerMd5() {
        return answerMd5;
    }

    public void setAnswerMd5(String answerMd5) {
        this.answerMd5 = answerMd5;
    }
}
