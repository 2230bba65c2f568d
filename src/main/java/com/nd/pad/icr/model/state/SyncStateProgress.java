/*
 * Data holder for one restore step, naming the restore id, the activity id and whether it
 * succeeded.
 */
package com.nd.pad.icr.model.state;

/**状态恢复进度*/
public class SyncStateProgress {
    /**状态恢复ID*/
    private String syncId;
    /**活动ID*/
    private String activityId;
    /**恢复结果*/
    private boolean result;
    /**
     * Leaves both ids null and result false until the setters are called.
     */
    public SyncStateProgress() { }
    public SyncStateProgress(String syncId, String activityId, boolean result) {
        this.syncId = syncId;
        this.activityId = activityId;
        this.result = result;
    }
    public String getSyncId() {
        return syncId;
    }
    public String getActivityId() {
        return activityId;
    }
    public boolean getResult() {
        return result;
    }
    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public void setResult(boolean result) {
        this.result = result;
    }
    @Override
    public String toString() {
        // Example: ids s1 and a1 with result true give 状态恢复进度{状态恢复ID='s1', 活动ID='a1', 恢复结果=true}.
        return "状态恢复进度{"
                + "状态恢复ID='" + syncId + '\''
                + ", 活动ID='" + activityId + '\''
                + ", 恢复结果="
                + result + '}';
    }
}
