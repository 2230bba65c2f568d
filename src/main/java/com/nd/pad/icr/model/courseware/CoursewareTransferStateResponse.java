package com.nd.pad.icr.model.courseware;

/**
 * Courseware transfer state for the screens: 1 started, 2 failed, 3 in progress (progress in
 * percent), 4 done.
 */
public class CoursewareTransferStateResponse {
    private int state;
    private int progress;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
