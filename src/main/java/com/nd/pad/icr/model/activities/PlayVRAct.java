/*
 * Handles VR playback pushes for the class activity. A per-instance command listener parses each
 * pushed message's properties into a PlayVRMessage. Only an op of "play" stores it and makes the
 * UI show a localized warning. State restore follows the same path from the saved activity state,
 * so a restored session shows the same warning. Finishing clears the stored message, and losing
 * state finishes the activity. onInit must run before getCommandReceivedListener, which otherwise
 * returns null.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.model.vr.PlayVRMessage;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * VR活动
 */
@ClassAct(actType = ActType.PLAY_VR, isSingleton = true)
public class PlayVRAct extends BaseClassAct implements IStatefulActivity {
    /**
     * Tags attached to every debug and error line this class writes through LogUtils.
     */
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.PLAY_VR};

    /**
     * Created once in onInit and returned for every session id; it stays null until onInit has
     * run.
     */
    private ICommandReceivedListener listener;
    /**
     * Last accepted play message, set by a "play" push or by state restore and cleared in
     * onFinish. sendVRMessage uses it only as a non-null check.
     */
    private PlayVRMessage mPlayVRMessage;

    @Override
    public void onInit() {
        logDebug("onInit");
        listener = new PlayVRCmdListener();
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        logDebug("onBeforeStart:" + triggerParams.getType());
        // Start is never vetoed; the trigger type is only logged.
        return true;
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        logDebug("onFinish");
        // Drops the stored message so a later start doesn't carry over the previous play request.
        mPlayVRMessage = null;
        return true;
    }

    /**
     * 状态同步指令
     */
    @Override
    public void informState() {
        // The activity has no state of its own to report, so this only logs.
        logDebug("informState");
        /* 此活动没有状态，不需要进行状态同步 */
    }

    /**
     * 状态恢复指令
     */
    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        logDebug("onSyncState");
        NetworkMessage networkMessage = stateInfo.transToNetworkMessage();
        // Blank properties skip parsing and only log; the method still returns SUCCESS below.
        if (StringUtils.isNotBlank(networkMessage.getProperties())) {
            mPlayVRMessage = IcrJsonUtils.createFromJson(networkMessage.getProperties(), PlayVRMessage.class);
            if (mPlayVRMessage != null) {
                // 发送消息让UI进行提示
                sendVRMessage();
            } else {
                logError("状态恢复数据异常！");
            }
        } else {
            logError("状态恢复数据为空！");
        }

        // Success is reported whether or not the restore data parsed, so a bad payload never fails
        // the sync.
        return SyncStateResult.SUCCESS;
    }

    /**
     * 活动状态失去
     */
    @Override
    public void onLostState() {
        logDebug("onLostState");
        // Losing state ends the activity rather than leaving it open.
        finish();
    }

    /**
     * 向UI发送VR播放提示，无数据时只记录错误
     */
    private void sendVRMessage() {
        logDebug("发送VR消息提示");
        if (mPlayVRMessage != null) {
            // The warning text comes from the app string resources, and no field of the parsed
            // message is put into the UI message.
            String warnStr = AppApplication.getAppContext().getString(R.string.vr_play_warn);
            Message msg = MessageFactory.createMessage("VRClassWarn", warnStr);
            activityManager.sendMessageToUI(msg);
        } else {
            logError("数据异常，不存在包名，无法对VR进行操作");
        }
    }

    private void logDebug(String msg) {
        LogUtils.d(TAG, msg);
    }

    private void logError(String msg) {
        LogUtils.e(TAG, msg);
    }

    private class PlayVRCmdListener implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            logDebug("接收到VR推送数据:" + sessionId + "; " + message);

            // 未连接或状态恢复中时忽略推送
            if (activityManager.getCurrentState() == ClassState.HANDLE) {
                logDebug("未连接状态不做处理");
                return ;
            }
            if (activityManager.getCurrentState() == ClassState.RESTORING) {
                logDebug("状态恢复中不做处理");
                return;
            }

            if (StringUtils.isNotBlank(message.getProperties())) {
                PlayVRMessage playVRMessage = IcrJsonUtils.createFromJson(message.getProperties(), PlayVRMessage.class);
                if (playVRMessage != null) {
                    // Any op other than "play" is logged and ignored, and any previously stored
                    // message is kept.
                    if ("play".equals(playVRMessage.getOp())) {
                        mPlayVRMessage = playVRMessage;
                        sendVRMessage();
                    } else {
                        logError("op未作处理！");
                    }
                } else {
                    logError("数据解析失败！");
                }
            } else {
                logError("数据为空！");
            }
        }
    }
}
