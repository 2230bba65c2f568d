/*
 * Handles the class-prepare command. Once started, any command delivered to its listener, whatever
 * its content, stops further prepare commands and finishes the act, setting exit code -2 first
 * unless the class has already ended.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ClassState;

/**
 * 上课准备任务
 */
@ClassAct(actType = ActType.CLASS_PREPARE)
public class ClassPrepareAct extends BaseClassAct {

    private ICommandReceivedListener listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // The session id and the message are ignored; receiving a command is enough to
                // trigger handling.
                onClassPrepare();
            }
        };
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    private void onClassPrepare() {
        // 暂停接收上课准备指令
        activityManager.unregisterNetworkMessageHandlerTemporary(ActType.CLASS_PREPARE);

        // The exit code is left unset only when the class is already in CLASS_END.
        if (activityManager.getCurrentState() != ClassState.CLASS_END) {
            // 当前课堂状态不为已下课时，设置退出码
            setExitCode(-2);
        }
        finish();
    }
}
