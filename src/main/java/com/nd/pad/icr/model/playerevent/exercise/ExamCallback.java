package com.nd.pad.icr.model.playerevent.exercise;

import com.nd.pad.icr.model.playerevent.state.Lesson;

/**
 * Exercise event for the player: the result and the exercise data (exam, question, times,
 * extend data, files).
 */
public class ExamCallback {
    private boolean result;
    private Lesson data = new Lesson();

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public Lesson getData() {
        return data;
    }

    public void setData(Lesson data) {
        this.data = data;
    }
}
