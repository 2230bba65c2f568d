/*
 * Drives the random roll-call pop-up. A pushed "notice" tells the UI this device was picked, and
 * finishing the activity tells the UI to hide it again. Both UI messages are named
 * "RandomRollCall" and carry a RandomRollCallResponse JSON body whose type is 1 to show and 0 to
 * hide. The command listener drops repeats of the same activity id and reports unknown types or
 * unparsable data to ExceptionSubmitter. State restore replays a "notice" without that dedupe and
 * returns FAIL only when parsing fails. onInit must run first so the listener exists.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.randomrollcall.RandomRollCallInfo;
import com.nd.pad.icr.model.randomrollcall.RandomRollCallResponse;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

@ClassAct(actType = ActType.RANDOM_ROLL_CALL)
public class RandomRollCallAct extends BaseClassAct implements IStatefulActivity {
    /**
     * Log tags for the d, w and e calls; the dTest calls use only the roll-call tag string.
     */
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.RANDOM_ROLL_CALL};

    private ICommandReceivedListener listener;
    /**
     * Activity id of the last accepted push, compared against each new push. It is not reset in
     * onFinish, so the same id arriving after a restart is still ignored.
     */
    private String mLastActivityId;

    @Override
    public void onInit() {
        LogUtils.d(TAG, "onInit");
        listener = new RandomRollCallCmdReceivedListener();
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        LogUtils.d(TAG, "onBeforeStart");
        return true;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        super.onAfterStart(triggerParams);
        // super runs first so the base class's start handling is unchanged; the test-level log
        // then marks entry.
        LogUtils.dTest(LogTag.RANDOM_ROLL_CALL.getTag(), "进入【随机抽人】");
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(TAG, "onFinish");
        // Sends the type 0 message so the UI hides the pop-up whenever the activity finishes, even
        // if no notice was shown.
        rollCallNoticeFinish();
        LogUtils.dTest(LogTag.RANDOM_ROLL_CALL.getTag(), "退出【随机抽人】");
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    @Override
    public void informState() {
        // The activity keeps no reportable state, so this only logs.
        LogUtils.d(TAG, "informState");
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        LogUtils.d(TAG, "onSyncState");
        NetworkMessage msg = stateInfo.transToNetworkMessage();
        // Restored properties are parsed the same way as a live push.
        RandomRollCallInfo info = IcrJsonUtils.createFromJson(msg.getProperties(), RandomRollCallInfo.class);
        SyncStateResult result = SyncStateResult.SUCCESS;

        if (info != null) {
            // Only "notice" triggers the UI; other types log a warning but still count as a
            // successful sync.
            if (info.getType().equals("notice")) {
                rollCallNotice();
            } else {
                LogUtils.w(TAG, "未实现随机点名类型:" + info.getType());
                result = SyncStateResult.SUCCESS;
            }
        } else {
            LogUtils.e(TAG, "随机点名数据解析错误");
            // FAIL is returned only when the properties can't be parsed into RandomRollCallInfo.
            result = SyncStateResult.FAIL;
        }
        return result;
    }

    @Override
    public void onLostState() {
        // Losing state only logs, and the activity stays as it is.
        LogUtils.d(TAG, "onLostState");
    }

    /**
     * 随机点名开启
     */
    private void rollCallNotice() {
        LogUtils.dTest(LogTag.RANDOM_ROLL_CALL.getTag(), "收到 随机抽人消息");
        LogUtils.d(TAG, "被抽取到");
        RandomRollCallResponse eventBean = new RandomRollCallResponse();
        // Type 1 tells the UI to show that this device was picked; rollCallNoticeFinish sends 0 to
        // hide it.
        eventBean.setType(1);
        // The message is created with no binary payload, and the JSON body goes into its
        // properties.
        Message msg = MessageFactory.createMessage("RandomRollCall", (byte[][]) null);
        msg.setProperties(IcrJsonUtils.toJson(eventBean));
        activityManager.sendMessageToUI(msg);
    }

    /**
     * 随机点名退出
     */
    private void rollCallNoticeFinish() {
        LogUtils.d(TAG, "隐藏随机抽取");
        RandomRollCallResponse eventBean = new RandomRollCallResponse();
        eventBean.setType(0);
        Message msg = MessageFactory.createMessage("RandomRollCall", (byte[][]) null);
        msg.setProperties(IcrJsonUtils.toJson(eventBean));
        activityManager.sendMessageToUI(msg);
    }

    private class RandomRollCallCmdReceivedListener implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            LogUtils.d(TAG, "收到随机点名消息");

            RandomRollCallInfo info = IcrJsonUtils.createFromJson(message.getProperties(), RandomRollCallInfo.class);

            if (info != null) {
                // 同一个随机点名活动去重处理
                if (mLastActivityId != null && mLastActivityId.equals(message.getActivityId())) {
                    LogUtils.d(TAG, "该随机点名活动已被处理过了，忽视");
                } else {
                    // The id is recorded before the type is checked, so an unknown type also marks
                    // that id as handled.
                    mLastActivityId = message.getActivityId();
                    if (info.getType().equals("notice")) {
                        rollCallNotice();
                    } else {
                        LogUtils.w(TAG, "未实现随机点名类型:" + info.getType());
                        // Unknown types are reported with only the reason code and no extra
                        // detail.
                        ExceptionSubmitter.getInstance().submitException(
                                ExceptionSubmitConstant.Reason.RANDOM_ROLL_CALL_TYPE_INVALID, null, null);
                    }
                }
            } else {
                LogUtils.e(TAG, "随机点名数据解析错误");
                // A parse failure leaves mLastActivityId unchanged, so a valid retry with the same
                // id is still handled.
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.RANDOM_ROLL_CALL_MESSAGE_DATA_INVALID, null, null);
            }
        }
    }
}
