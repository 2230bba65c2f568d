/*
 * Handles rewards in both directions. A reward command from the network is parsed into a
 * RewardRequest and checked. If its item is a known RewardType it reaches the UI as SendFlower;
 * otherwise the UI shows a low-version toast. The activity then finishes in every case. A Stuff
 * player event from the UI is built into a request with the session user as sender, validated and
 * sent over the network bridge. Each outcome goes back to the UI as a StuffCallback player event
 * with a result flag and a localized message. A CommentEnd message sends StopReward with the
 * thanks item and also finishes.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.common.ToastInfo;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.reward.RewardRequest;
import com.nd.pad.icr.model.reward.RewardType;
import com.nd.pad.icr.model.reward.StuffCallbackEventData;
import com.nd.pad.icr.model.reward.StuffEventData;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * 奖励活动层
 */
@ClassAct(actType = ActType.REWARD)
public final class RewardAct extends BaseClassAct {

    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.REWARD};

    /**
     * Created in onBeforeStart and returned for any session id.
     */
    private ICommandReceivedListener listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // One incoming command is handled and then the activity finishes. A malformed or
                // invalid body therefore also ends the activity, after checkRewardData has
                // reported it.
                String properties = message.getProperties();
                RewardRequest r = IcrJsonUtils.createFromJson(properties, RewardRequest.class);
                if (checkRewardData(r)) {
                    doProcess(r);
                }
                LogUtils.d(TAG, "RewardAct finished.");
                finish();
            }
        };
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: a null request as
     * invalid data, a count of zero or less as invalid number, then a blank item as invalid type.
     * Example: num 0 with a blank item reports only the number.
     */
    private boolean checkRewardData(RewardRequest r) {
        LogUtils.d(TAG, "checkRewardData ...");
        boolean isSuccess = false;
        if (r != null) {
            if (r.getNum() <= 0) {
                LogUtils.d(TAG, "Reward failed : num invalid");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_NUM, null, null);
            } else if (StringUtils.isBlank(r.getItem())) {
                LogUtils.d(TAG, "Reward failed : Item invalid");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_TYPE, null, null);
            } else {
                isSuccess = true;
            }
        } else {
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_DATA, null, null);
        }

        return isSuccess;
    }

    private void doProcess(RewardRequest rewardRequest) {
        String type = rewardRequest.getItem();

        // Only items that RewardType recognises reach the UI as SendFlower. For any other item the
        // UI gets a toast pinned to the top with the version warning and a timeout of 3000, and an
        // invalid-type report is filed.
        if (RewardType.isValid(type)) {
            LogUtils.d(TAG, "Reward type:" + type);
            LogUtils.dTest(LogTag.REWARD.getTag(), "进入【奖励】" + type);
            Message msg = MessageFactory.createMessage("SendFlower", rewardRequest);
            activityManager.sendMessageToUI(msg);
        } else {
            ToastInfo info = new ToastInfo();
            info.setText(AppApplication.getAppContext().getString(R.string.version_low_warn));
            info.setTop(true);
            info.setTimeOut(3000L);
            Message responseMsg = MessageFactory.createMessage("ShowToast", info);
            activityManager.sendMessageToUI(responseMsg);
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_TYPE, null, null);
            LogUtils.d(TAG, "Reward failed : unknown type");
        }
    }

    @MsgHandler(eventType = "Stuff", msgType = "PlayerEvent")
    public void onReward(Message message) {

        PlayerEvent event = MessageFactory.createFromProperties(message, PlayerEvent.class);
        // An unreadable event returns without any callback to the UI, unlike every later failure
        // in this method.
        if (event == null) {
            return;
        }
        PlayerEventData<StuffEventData> stuffData = PlayerEventFactory.getEventDataObject(event, StuffEventData.class);

        // A missing payload or payload value is answered with a failed StuffCallback and reported
        // as invalid data.
        if (stuffData == null || stuffData.getValue() == null) {
            LogUtils.d(TAG, " Stuff Data is null");
            sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_data_invalid));
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_DATA, null, null);
            return;
        }

        RewardRequest request = new RewardRequest();
        request.setItem(stuffData.getItem());
        request.setNum(stuffData.getValue().getNum());

        // The sender is the session's current user, and without one the reward is refused.
        UserInfo userInfo = ClassroomManager.getInstance().getSessionContext().getUserInfo();
        if (userInfo == null) {
            LogUtils.d(TAG, " Session UserInfo is missing");
            sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_source_invalid));
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_SOURCE, null, null);
            return;

        }
        request.setSourceUserId(userInfo.getUserId());
        request.setSourceUserName(userInfo.getNickName());

        request.setTargetUserIds(stuffData.getValue().getUserIds());
        request.setIsAnonymous(stuffData.getValue().getIsAnonymous());

        // Validation runs after the request is filled, so the item and count from the event are
        // checked the same way as network rewards. checkRewardData files its own report, so none
        // is added here.
        if (!checkRewardData(request)) {
            LogUtils.d(TAG, " Stuff Data is invalid");
            sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_data_invalid));
            return;
        }
        // Targets are checked separately because checkRewardData does not look at them. A null or
        // empty array is refused.
        if (request.getTargetUserIds() == null || request.getTargetUserIds().length == 0) {
            LogUtils.d(TAG, " No Target User");
            sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_target_invalid));
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_REWARD_TARGET, null, null);
            return;
        }

        NetworkMessage requestMessage = new NetworkMessage();
        requestMessage.setActivityType(getActivityType().getCode());
        requestMessage.setProperties(IcrJsonUtils.toJson(request));

        // The result reaches the UI later through StuffSendCallback, not from this method.
        activityManager.getNetworkBridge().sendCommand(requestMessage, new StuffSendCallback());
    }

    /**
     * Maps the send outcome to a success, failure or timeout text, each sent to the UI as a
     * StuffCallback.
     */
    private class StuffSendCallback implements IMessageSendCallback {
        @Override
        public void onSendComplete(boolean isSuccess, int errorCode) {
            if (isSuccess) {
                sendStuffCallback(true, AppApplication.getAppContext().getString(R.string.reward_success));
            } else {
                sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_fail));
            }
        }

        @Override
        public void onTimeOut() {
            sendStuffCallback(false, AppApplication.getAppContext().getString(R.string.reward_fail_timeout));
        }
    }

    /**
     * The callback payload is wrapped in PlayerEventData and JSON-encoded into the event's data
     * field before the event goes to the UI as a PlayerEvent message.
     */
    private void sendStuffCallback(boolean result, String msg) {
        PlayerEvent event = new PlayerEvent();
        event.setEventName("StuffCallback");

        PlayerEventData<StuffCallbackEventData> callback = new PlayerEventData<>();
        StuffCallbackEventData data = new StuffCallbackEventData();
        data.setResult(result);
        data.setMessage(msg);

        callback.setValue(data);
        event.setEventData(IcrJsonUtils.toJson(callback));

        Message message = MessageFactory.createMessage("PlayerEvent", event);
        activityManager.sendMessageToUI(message);
    }

    @MsgHandler(msgType = "CommentEnd")
    public void onStopReward(Message message) {
        LogUtils.d(TAG, " onStopReward");
        // The stop message carries only the thanks item, and the activity finishes right after
        // sending it.
        RewardRequest request = new RewardRequest();
        request.setItem(RewardType.THANKS.getType());

        Message msg = MessageFactory.createMessage("StopReward", request);
        activityManager.sendMessageToUI(msg);
        LogUtils.d(TAG, " onStopReward sendMessageToUI end");

        finish();
    }

}
