/*
 * Handles a teacher's hand-in (stop) command for an exercise that runs under a parent ExerciseAct.
 * onBeforeStart refuses to start while the class is in HANDLE state, or while RESTORING unless the
 * trigger is a state-sync create; only an accepted start builds the listener that
 * getCommandReceivedListener hands out. onAfterStart caches the parent, which doHandIn reads for
 * the target activity id and lesson state. doHandIn checks the command's activity id and payload,
 * moves the parent to HAND_IN, stores the stop timestamp, updates local state and sends a "stop"
 * ExamCallback player event; every path ends in finish().
 */
package com.nd.pad.icr.model.activities.exercise;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseHandInRequest;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.ExamCallback;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 *收题活动
 */
@ClassAct(actType = ActType.EXERCISE_HAND_IN, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public final class ExerciseHandInAct extends BaseClassAct {
    /**
     * Event type written into the ExamCallback event data by createSubmitForceRequestMessage.
     */
    private static final String TYPE_STOP = "stop";

    private static final LogTag LOG_TAGS[] = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};

    private ExerciseAct parentAct;

    /**
     * Assigned only when onBeforeStart accepts the start; otherwise it stays null and
     * getCommandReceivedListener returns null.
     */
    private ICommandReceivedListener listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        boolean shouldStart = false;

        // HANDLE always refuses; RESTORING accepts only a STATE_SYNC_CREATE trigger, so a
        // RESTORING start from any other trigger type returns false.
        if (activityManager.getCurrentState() == ClassState.HANDLE) {
            LogUtils.d(LOG_TAGS, "挂起状态下不允许进入");
        } else if (activityManager.getCurrentState() == ClassState.RESTORING && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(LOG_TAGS, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
        } else {
            shouldStart = true;
            listener = new ICommandReceivedListener() {
                @Override
                public void onMessageReceived(long sessionId, NetworkMessage networkMessage) {
                    doHandIn(networkMessage);
                }
            };
        }

        return shouldStart;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        parentAct = (ExerciseAct) getParent();
    }

    /**
     *收题
     */
    public void doHandIn(NetworkMessage message) {
        LogUtils.d(LOG_TAGS, "hand in ...");

        // A blank id or one that differs from the parent's target id falls through to the else
        // branch, which reports EXERCISE_STOP_EXAM_ID_INVALID, yet the activity still finishes
        // below.
        if (StringUtils.isNotBlank(message.getActivityId()) &&
                message.getActivityId().equals(parentAct.getTargetActivityId())) {
            ExerciseHandInRequest exam = message.getPropertiesObject(ExerciseHandInRequest.class);

            if (checkHandInRequest(exam)) {
                // State and stop timestamp are changed before updateLocalState so the state update
                // that follows already contains HAND_IN and the timestamp.
                parentAct.changeState(ExerciseState.HAND_IN);
                parentAct.getLessonState().setStopTimestamp(exam.getStopTimestamp());

                activityManager.updateLocalState();

                Message requestMessage = createSubmitForceRequestMessage(exam);
                activityManager.sendMessageToActivity(requestMessage);
            } else {
                LogUtils.d(LOG_TAGS, "收题消息不完整，取消本次收题");
            }
        } else {
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_STOP_EXAM_ID_INVALID, null, null);
            LogUtils.d(LOG_TAGS, "指令不属于当前活动，当前活动id："
                    + parentAct.getTargetActivityId() + "指令id：" + message.getActivityId());
        }

        LogUtils.d(LOG_TAGS, "hand in finished.");

        // Reached on success and on every rejection, so the activity handles at most one hand-in
        // command.
        finish();
    }

    /**
     * Valid only for a non-null request with a positive stop timestamp; for example a timestamp of
     * 0 reports EXERCISE_STOP_TIMESTAMP_INVALID and returns false. Each failure is logged and
     * reported to ExceptionSubmitter.
     */
    private boolean checkHandInRequest(ExerciseHandInRequest exerciseHandInRequest) {
        boolean isValid = false;

        if (exerciseHandInRequest == null) {

            LogUtils.d(LOG_TAGS, "收题消息为空");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_STOP_DATA_EMPTY, null, null);
        } else if (exerciseHandInRequest.getStopTimestamp() <= 0) {

            LogUtils.d(LOG_TAGS, "收题时间戳错误");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_STOP_TIMESTAMP_INVALID, null, null);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Wraps an ExamCallback with result true, the parent's target id as exam id and the request's
     * stop timestamp into an "ExamCallback" player event, then into an "ActivityPlayerEvent"
     * message for activityManager.
     */
    private Message createSubmitForceRequestMessage(ExerciseHandInRequest exerciseHandInRequest) {
        PlayerEventData<ExamCallback> eventData = new PlayerEventData<ExamCallback>();
        ExamCallback callback = new ExamCallback();
        eventData.setType(TYPE_STOP);
        callback.setResult(true);
        ExerciseAct act = (ExerciseAct) getParent();
        callback.getData().setExamId(act.getTargetActivityId());
        callback.getData().setStopTimestamp(exerciseHandInRequest.getStopTimestamp());
        eventData.setValue(callback);

        PlayerEvent playerEvent = PlayerEventFactory.createPlayerEvent("ExamCallback", eventData, null);
        return MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }
}
