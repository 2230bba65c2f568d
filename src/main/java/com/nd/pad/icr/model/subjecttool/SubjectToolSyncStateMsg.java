/*
 * Data holder carrying a sync id and a type string for a subject-tool sync state; neither setter
 * checks its value.
 */
package com.nd.pad.icr.model.subjecttool;

/**
 * 学科工具同步状态消息
 */
public class SubjectToolSyncStateMsg {
    /**同步ID*/
    private String syncId;
    /**类型*/
    private String type;

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
