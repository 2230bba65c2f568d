package com.nd.pad.icr.model.state;

import com.nd.pad.icr.dispatcher.NetworkMessage;

/**
 * The state of one act, as the teacher's class-state sync sends it and as the local state
 * store keeps it. resultCode 1002 means the student's version is too low for the act.
 */
public class ActivityStateInfo {
    private String activityId;
    private int activityType;
    private String data;
    private int resultCode;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The state as the network message the act would have received: its type, id and the state
     * data as properties.
     */
    public NetworkMessage transToNetworkMessage() {
        NetworkMessage message = new NetworkMessage();
        message.setActivityType(activityType);
        message.setActivityId(activityId);
        message.setProperties(data);
        return message;
    }
}
