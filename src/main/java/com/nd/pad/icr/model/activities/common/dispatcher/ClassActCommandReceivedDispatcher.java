/*
 * Receives network commands and forwards each one to every active class activity that the shared
 * message dispatcher selects for the message's activity type code. Each selected activity is asked
 * for its own command listener for the sender, and the command is passed on unchanged. Activities
 * that return no listener are logged and skipped. No state is kept between messages, so init has
 * nothing to reset.
 */
package com.nd.pad.icr.model.activities.common.dispatcher;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.ClassActMsgDispatcher;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.List;

/**
 * 将网络层收到的命令分发给激活的课堂活动
 */
public class ClassActCommandReceivedDispatcher implements ICommandReceivedListener{

    private static final LogTag[] TAGS = {LogTag.CLASS_ACTIVITY, LogTag.ACT_MSG_DISPATCH};

    private ClassActMsgDispatcher msgDispatcher;

    public ClassActCommandReceivedDispatcher(ClassActMsgDispatcher msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public void init() {

    }

    @Override
    public void onMessageReceived(long senderID, NetworkMessage dataInfo) {
        if (dataInfo == null) {
            LogUtils.d(TAGS, "收到的网络层消息为空");
            return;
        }

        int actTypeCode = dataInfo.getActivityType();
        ActType actType = ActType.getActTypeByCode(actTypeCode);

        // A null or empty result ends handling with only a debug log, so an unmatched command is
        // silently dropped.
        List<BaseClassAct> willReceiverActivities = msgDispatcher.filterActivitiesForNetworkMessage(dataInfo, actType, true);
        if (willReceiverActivities == null || willReceiverActivities.isEmpty()) {
            LogUtils.d(TAGS, "当前没有激活的活动" + actType + "来处理消息");
            return;
        }

        // Unlike data messages, commands go to all selected activities, not just the first one
        // that answers.
        for (BaseClassAct activity : willReceiverActivities) {
            ICommandReceivedListener commandReceivedListener = activity.getCommandReceivedListener(senderID);
            if (commandReceivedListener == null) {
                LogUtils.e(TAGS, "当前激活的活动" + actType + "返回的命令监听器为空，无法处理自组网发来的命令");
                continue;
            }

            commandReceivedListener.onMessageReceived(senderID, dataInfo);
        }
    }
}
