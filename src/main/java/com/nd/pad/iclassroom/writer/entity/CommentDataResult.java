/*
 * Holds two CommentData values, a result and an answer, as a plain bean with getters and setters
 * and no checks of any kind.
 */
package com.nd.pad.iclassroom.writer.entity;

public class CommentDataResult {
    private CommentData result;
    private CommentData answer;

    public CommentData getResult() {
        return result;
    }

    public void setResult(CommentData result) {
        this.result = result;
    }

    public CommentData getAnswer() {
        return answer;
    }

    public void setAnswer(CommentData answer) {
        this.answer = answer;
    }

}
