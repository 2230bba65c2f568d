package com.nd.pad.icr.model.courseware;

/**
 * Courseware extract state for the screens, with the string resource id of the failure
 * reason (0 for none).
 */
public class CoursewareExtractStateResponse {
    private int state;
    private int progress;
    private int reasonResId;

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

    public int getReasonResId() {
        return reasonResId;
    }

    public void setReasonResId(int reasonResId) {
        this.reasonResId = reasonResId;
    }
}
