/*
 * Carries how an activity was started: the trigger kind fixed at construction, plus the triggering
 * activity, its type, and any network or internal message. The rule engine fills the activity
 * fields when it starts a parent or follow-on activity.
 */
package com.nd.pad.icr.model.activities.common;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.NetworkMessage;

/**
 * 描述： 定义一个数据传输类型，代表活动经何种方式触发
 */
public class TriggerParams {
    private TriggerType type;

    /**
     * 触发本活动的活动
     */
    private BaseClassAct triggerActivity;
    private ActType triggerActivityType;
    private NetworkMessage triggerNetworkMessage;
    private Message triggerMessage;

    public TriggerParams(TriggerType type) {
        this.type = type;
    }

    public TriggerType getType() {
        return type;
    }

    public BaseClassAct getTriggerActivity() {
        return triggerActivity;
    }

    /**
     * A non-null activity also overwrites the stored trigger type with its own type, so a type set
     * earlier through setTriggerActivityType is replaced. A null activity leaves the type as it
     * was.
     */
    public void setTriggerActivity(BaseClassAct triggerActivity) {
        this.triggerActivity = triggerActivity;
        if(this.triggerActivity!=null){
            setTriggerActivityType(triggerActivity.getActivityType());
        }
    }

    public NetworkMessage getTriggerNetworkMessage() {
        return triggerNetworkMessage;
    }

    public void setTriggerNetworkMessage(NetworkMessage triggerNetworkMessage) {
        this.triggerNetworkMessage = triggerNetworkMessage;
    }

    public Message getTriggerMessage() {
        return triggerMessage;
    }

    public void setTriggerMessage(Message triggerMessage) {
        this.triggerMessage = triggerMessage;
    }

    public ActType getTriggerActivityType() {
        return triggerActivityType;
    }

    public void setTriggerActivityType(ActType triggerActivityType) {
        this.triggerActivityType = triggerActivityType;
    }

    @Override
    public String toString() {
        return "【触发条件{" +
                "type=" + type +
                '}'+'】';
    }
}
