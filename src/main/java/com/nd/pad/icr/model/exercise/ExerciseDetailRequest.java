package com.nd.pad.icr.model.exercise;

/**
 * The teacher's answer-detail request (act 307): type get_detail/pause/resume, its id and
 * extra data handed to the player.
 */
public class ExerciseDetailRequest {
    private String type;
    private String requestId;
    private Object extra;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
