package com.nd.pad.icr.model.screen;

/**
 * Answer to the player's screenShot call: the task id, or the reason it failed.
 */
public class JsScreenShotResult {
    private String taskId;
    private String reason;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
