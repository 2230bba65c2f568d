/*
 * Moves the shared classroom state into teaching, either when the activity is started by a trigger
 * or when a server state sync arrives. onBeforeStart installs a command listener and then calls
 * onTeachingStart, unless the class is in HANDLE or RESTORING and the trigger is not a state-sync
 * creation. onSyncState accepts the sync when canStartTeach holds or the class is already
 * TEACHING; it then calls updateLocalState and informState, which pushes a restore event to the
 * UI. onLostState simply finishes the activity.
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
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.state.Lesson;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.Map;

@ClassAct(actType = ActType.TEACHING)
public final class TeachingAct extends BaseClassAct implements IStatefulActivity {
    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.TEACHING};

    /**
     * Type and item of the player event built by informState, which sends them to the UI as a
     * state-restore push for the teaching view.
     */
    private static final String RESTORE_TYPE = "restore";
    private static final String STATE_TEACHING = "STATE_TEACHING";

    /**
     * Created in onBeforeStart and returned by getCommandReceivedListener for every session id, so
     * it is null until onBeforeStart has run.
     */
    private ICommandReceivedListener mICommandReceivedListener;

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        LogUtils.d(TAG, "TeachingAct syncState");
        // Read first so the branches below can tell a permitted transition apart from a class that
        // is already teaching; both of those cases end in SUCCESS.
        boolean result = activityManager.getCurrentState().canStartTeach();

        ClassState classState = activityManager.getCurrentState();

        SyncStateResult syncResult;

        if (result) {
            //同步状态成功
            activityManager.getCurrentState().startTeach();
            activityManager.updateLocalState();
            informState();
            syncResult = SyncStateResult.SUCCESS;
        } else if (classState.equals(ClassState.TEACHING)){
            //当前就是teaching状态 也是同步成功
            activityManager.getCurrentState().startTeach();
            activityManager.updateLocalState();
            informState();
            syncResult = SyncStateResult.SUCCESS;
        }else {
            //状态机前置条件不符，不允许进入讲解状态
            LogUtils.e(TAG, "状态机前置条件不符，不允许进入讲解状态。当前课堂状态：" + activityManager.getCurrentState());
            // The rejected path submits the exception with no extra info, leaves the class state
            // as it was and returns FAIL to the caller.
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.TEACHING_SYNC_DISALLOWED_TEACHING_STATE, null, null);
            syncResult = SyncStateResult.FAIL;
        }

        return syncResult;
    }

    @Override
    public void onLostState() {
        LogUtils.d(TAG, "onLostState 结束活动");
        finish();
    }

    @Override
    public void informState() {
        LogUtils.d(TAG, "informState");
        PlayerEventData<Lesson> playerEventData = new PlayerEventData<>();
        playerEventData.setType(RESTORE_TYPE);
        playerEventData.setItem(STATE_TEACHING);
        // A "Lesson" player event is wrapped in an "ActivityPlayerEvent" message and handed to the
        // activity manager for delivery.
        PlayerEvent playerEvent = PlayerEventFactory.createPlayerEvent("Lesson", playerEventData, null);
        Message message =  MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
        activityManager.sendMessageToActivity(message);
        LogUtils.d(TAG,"向ui推送状态恢复");
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        boolean success = false;
        LogUtils.d(TAG, "TeachingAct onBeforeStart");
        // The listener never starts teaching by itself; for each incoming command it only cancels
        // a pending state-sync wait, and only when the class is neither in HANDLE nor in
        // RESTORING.
        mICommandReceivedListener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                LogUtils.d(TAG,"TeachingAct onBeforeStart- onMessageReceived");

                ClassState currentState = activityManager.getCurrentState();
                if(currentState==ClassState.HANDLE){
                    LogUtils.d(TAG,"挂起状态下禁止进入");
                }else if(currentState==ClassState.RESTORING){

                    LogUtils.d(TAG,"处于“状态恢复”状态时 禁止进入");

                }else {
                    //只要有讲解类的信令 就停止之前的 状态同步等待
                    LogUtils.d(TAG,"取消状态恢复（如果有的话）");
                    Message msg = MessageFactory.createMessage("ClassStateSyncCancel");
                    activityManager.sendMessageToActivity(msg);
                }
            }
        };
        ClassState currentState = activityManager.getCurrentState();
        // In HANDLE or RESTORING, only a STATE_SYNC_CREATE trigger may go on to onTeachingStart;
        // any other trigger leaves success false and the start is refused.
        if(currentState==ClassState.HANDLE&&triggerParams.getType()!=TriggerType.STATE_SYNC_CREATE){

            LogUtils.d(TAG,"挂起状态下只有服务端状态恢复允许进入，否则禁止");
        } else if(currentState==ClassState.RESTORING&&triggerParams.getType()!=TriggerType.STATE_SYNC_CREATE){

            LogUtils.d(TAG,"处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");

        }else {
            success = onTeachingStart();
        }
        return success;
    }

    /**
     * Returns true only when startTeach accepts the transition. On failure it reports the current
     * state's name under the CLASS_STATE key and skips updateLocalState.
     */
    private boolean onTeachingStart() {
        boolean success = false;
        //更新状态为讲解状态
        boolean result = activityManager.getCurrentState().startTeach();
        if (!result) {
            //状态机前置条件不符，不允许进入讲解状态
            LogUtils.e(TAG, "状态机前置条件不符，不允许进入讲解状态。当前课堂状态：" + activityManager.getCurrentState());
            Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                    ExceptionSubmitConstant.InfoKey.CLASS_STATE.name(), activityManager.getCurrentState().getStateName());
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.TEACHING_CURRENT_STATE_INVALID, info);
        } else {
            // Runs only after startTeach succeeded, so a refused transition is never written back
            // as local state.
            activityManager.updateLocalState();
            success = true;
        }

        return success;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return mICommandReceivedListener;
    }
}
