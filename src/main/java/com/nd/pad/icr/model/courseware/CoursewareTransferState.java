package com.nd.pad.icr.model.courseware;

/**
 * Transfer state of one courseware package for the student panel: 0 waiting, 1 received,
 * otherwise failed.
 */
public class CoursewareTransferState {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
