/*
 * Publishes the answers of an in-class exercise. The act can start only when the class is not
 * suspended (HANDLE), and during RESTORING only for a state-sync trigger; an accepted start
 * creates the command listener. The parent ExerciseAct is fetched after start. When a command
 * arrives whose activity id matches the parent's target id, the act marks the exam
 * RESULT_PUBLISHED and sends an "ActivityPlayerEvent" message carrying a result ExamCallback. It
 * then finishes whether or not the ids matched.
 */
package com.nd.pad.icr.model.activities.exercise;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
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
 * 随堂练习-公布答案
 */
@ClassAct(
        actType = ActType.EXERCISE_RESULT,
        parentActType = ActType.EXERCISE,
        parentRef = ActivityRefType.DEPENDENCY)
public final class ExerciseResultAct extends BaseClassAct {
    /**
     * Value given to the player event data type in createResultRequestMessage.
     */
    private static final String TYPE_RESULT = "result";

    private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE };

    /**
     * Set in onAfterStart; doResult reads its target id, so the start sequence must finish before
     * any command is handled.
     */
    private ExerciseAct parentAct;
    private ICommandReceivedListener listener;

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        // The cast relies on the parent being an ExerciseAct, as declared by parentActType in the
        // annotation.
        parentAct = (ExerciseAct)getParent();
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        boolean continueStart = false;
        // Returning false here leaves listener null, so getCommandReceivedListener has nothing to
        // hand out for a refused start.
        if (activityManager.getCurrentState() == ClassState.HANDLE) {
            LogUtils.d(LOG_TAGS, "挂起状态下不允许进入");
        } else if (activityManager.getCurrentState() == ClassState.RESTORING
                && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(LOG_TAGS, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
        } else {
            // Built only on an accepted start; each received command goes straight to doResult.
            listener = new ICommandReceivedListener() {
                @Override
                public void onMessageReceived(long sessionId, NetworkMessage message) {
                    doResult(message);
                }
            };

            continueStart = true;
        }

        return continueStart;
    }

    public void doResult(NetworkMessage message) {
        LogUtils.d(LOG_TAGS, "ExerciseResult ...");

        // A blank id or a different id skips the state change and the message. For example, an id
        // of "a1" against a target of "a2" only logs and finishes.
        if (StringUtils.isNotBlank(message.getActivityId())
                && message.getActivityId().equals(parentAct.getTargetActivityId())) {
            parentAct.changeExamState(ExerciseState.RESULT_PUBLISHED);

            Message msg = createResultRequestMessage();
            activityManager.sendMessageToActivity(msg);
        }

        LogUtils.d(LOG_TAGS, "ExerciseResult finished.");
        // Runs on both branches, so the act ends after the first command it handles.
        finish();
    }

    private Message createResultRequestMessage() {
        PlayerEventData<ExamCallback> data = new PlayerEventData<>();
        ExamCallback examCallback = new ExamCallback();
        // Unlike the start message, no page name is passed to the player event factory; only the
        // exam id and the result flag are filled in.
        examCallback.setResult(true);
        data.setType(TYPE_RESULT);
        examCallback.getData().setExamId(parentAct.getTargetActivityId());
        data.setValue(examCallback);
        PlayerEvent event = PlayerEventFactory.createPlayerEvent(
                "ExamCallback", data, null);
        return MessageFactory.createMessage("ActivityPlayerEvent", event);
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }
}
