package com.nd.pad.icr.model.exercise;

/**
 * Exercise hand-in (act 303): when the teacher stopped it.
 */
public class ExerciseHandInRequest {
    private long stopTimestamp;

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }
}
