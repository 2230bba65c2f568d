/*
 * Watches network connectivity. On start it registers a listener with the network bridge, which
 * records the connection status in the session context. The listener then processes an "Original"
 * connect or disconnect message at once, followed by the plain one. The Original handlers forward
 * the plain message to the UI. On disconnect they also temporarily register the class-begin
 * network handlers and rerun the current state's handle, unless the class has ended or is signing
 * off.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.bridge.network.IConnectionChangeListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

@ClassAct(actType = ActType.STUDENT_NETWORK_STATE)
public final class NetworkStateAct extends BaseClassAct {
    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.NETWORK_STATUS };

    private IConnectionChangeListener listener;

    @Override
    protected boolean onBeforeStart(final TriggerParams triggerParams) {
        listener = new AdHocConnectorChangeListener();
        // Each start replaces the bridge's connection listener with a new instance.
        activityManager.getNetworkBridge().setConnectionChangeListener(listener);
        return true;
    }

    @MsgHandler(msgType = "NetworkConnectedOriginal")
    public void onConnected(final Message message) {
        LogUtils.d(TAG, "onConnected original");
        activityManager.sendMessageToUI(MessageFactory.createMessage("NetworkConnected"));
    }

    @MsgHandler(msgType = "NetworkDisconnectedOriginal")
    public void onDisconnected(final Message message) {
        LogUtils.d(TAG, "onDisconnected original");
        // After class end, disconnections are ignored entirely, including the UI message.
        if (activityManager.getCurrentState() == ClassState.CLASS_END) {
            LogUtils.d(TAG, "onDisconnected 下课状态 不处理");
            return;
        }

        // 临时注册上课活动的网络消息处理
        activityManager.registerNetworkMessageHandlerTemporary(ActType.CLASS_BEGIN);
        // 如果当前状态不是签退状态则处理当前状态
        if (activityManager.getCurrentState() != ClassState.SIGN_OFF) {
            activityManager.getCurrentState().handle();
        }
        activityManager.sendMessageToUI(MessageFactory.createMessage("NetworkDisconnected"));
    }

    private class AdHocConnectorChangeListener implements IConnectionChangeListener {

        @Override
        public void onConnected(final String teacherId) {
            LogUtils.d(TAG, "onConnected:网络已经连接");
            ClassroomManager.getInstance().getSessionContext().setIsNetConnected(true);
            // Status 0 on connect and -1 on disconnect are written to the same field that
            // onNetworkCongestion compares against. A later congestion report that differs from
            // them therefore notifies the UI.
            ClassroomManager.getInstance().getSessionContext().setNetworkStatus(0);
            // Processed in this order: first the Original message, handled by onConnected in this
            // activity, then NetworkConnected for any handlers of that type.
            activityManager.processMessageRightNow(MessageFactory.createMessage("NetworkConnectedOriginal"));
            activityManager.processMessageRightNow(MessageFactory.createMessage("NetworkConnected"));
        }

        @Override
        public void onDisconnected(final String teacherId) {
            LogUtils.d(TAG, "onDisconnected:网络断开");
            ClassroomManager.getInstance().getSessionContext().setIsNetConnected(false);
            ClassroomManager.getInstance().getSessionContext().setNetworkStatus(-1);
            // Same order as on connect: first the Original message, handled by onDisconnected
            // above, then NetworkDisconnected.
            activityManager.processMessageRightNow(MessageFactory.createMessage("NetworkDisconnectedOriginal"));
            activityManager.processMessageRightNow(MessageFactory.createMessage("NetworkDisconnected"));
        }

        @Override
        public void onNetworkCongestion(int status) {
            if (ClassroomManager.getInstance().getSessionContext() != null) {
                LogUtils.d(TAG, "status :" + status);
                // 如果状态信息与之前相同则不处理，不同则通知UI
                if (ClassroomManager.getInstance().getSessionContext().getNetworkStatus() != status) {
                    ClassroomManager.getInstance().getSessionContext().setNetworkStatus(status);
                    activityManager.sendMessageToUI(MessageFactory.createMessage("NetworkState"));
                }
            } else {
                LogUtils.d("SessionContext is null!", true);
            }
        }
    }
}
