/*
 * Runs the student side of a quick-answer round. A network listener reads ResponderInfo commands
 * of type start, update or end, hands each to the ResponderState held in state, and pushes a
 * RespondInit, RespondUpdate or RespondEnd message to the UI. When the user answers, the Respond
 * message from the UI becomes an update command sent to the teacher, with resends on failure. Each
 * incoming id is compared with the round id kept in the state, so updates and results from another
 * round are reported and dropped. After a reconnect, onSyncState rebuilds the round from a restore
 * record, and a lost state finishes the activity.
 */
package com.nd.pad.icr.model.activities;

import android.text.TextUtils;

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
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.responder.ResponderInfo;
import com.nd.pad.icr.model.responder.ResponderState;
import com.nd.pad.icr.model.responder.StudentRank;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.model.user.UserInfo;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.List;
import java.util.Map;

@ClassAct(actType = ActType.RESPONDER)
public class ResponderAct extends BaseClassAct implements IStatefulActivity {
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.RESPONDER};

    /**
     * Built in onBeforeStart and returned for every session id by getCommandReceivedListener, so
     * it stays null until onBeforeStart has run.
     */
    private ICommandReceivedListener listener;
    /**
     * Resends left for the current answer. It is reset to 2 at each round start in onInitRespond
     * and drops by one for each failed send that is retried.
     */
    private int mRetryCount = 2;
    // 抢答结束重复发送标志
    private boolean isRepeat;

    @Override
    public void onInit() {
        // Each init puts the state back to INIT and clears the duplicate-end flag before the base
        // initialisation runs.
        state = ResponderState.INIT;
        isRepeat = false;
        super.onInit();
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // One listener serves all three command types. Each command first passes
        // checkResponderInfo, so a null body or an empty id is reported as invalid data and
        // ignored.
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                LogUtils.d(TAG, "接收消息 sessionId:" + sessionId);
                ResponderInfo response = message.getPropertiesObject(ResponderInfo.class);
                if (!checkResponderInfo(response)) {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RESPONDER_INVALID_DATA, null, null);
                    return;
                }
                String responderId = response.getId();
                // A start command records the new round id through the state object and then works
                // out the local countdown.
                if (ResponderState.START.getStateName().equals(response.getType())) {
                    ((ResponderState) state).responderStart(ResponderAct.this, responderId);
                    onInitRespond(response);
                } else if (ResponderState.UPDATE.getStateName().equals(response.getType())) {
                    // An update is accepted only when it carries the current round id and the
                    // local state is already UPDATE. Otherwise it is logged, reported with the
                    // reason and dropped.
                    String curId = ((ResponderState) state).getId();
                    String id = response.getId();
                    if (!TextUtils.equals(id, curId)) {
                        LogUtils.d(TAG, "抛弃无效id：" + id + ",当前id：" + curId);
                        ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_ID_RESPONDER_UPDATE, null, null);
                        return;
                    }
                    if (state != ResponderState.UPDATE) {
                        LogUtils.d(TAG, "无效状态 抛弃id：" + id + ",state:" + state);
                        Map<String, String> info = ExceptionSubmitter.buildInfo(null, ExceptionSubmitConstant.InfoKey.RESPONDER_STATE.name(), state.getStateName());
                        ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_STATE_RESPONDER_UPDATE, info);
                        return;
                    }
                    // The UI is told about the update first, and only then does the state object
                    // end the round.
                    pushRespondMessageToUI("RespondUpdate", response);
                    ((ResponderState) state).responderEnd(ResponderAct.this);
                } else if (ResponderState.END.getStateName().equals(response.getType())) {
                    // Both the round id and the state are checked inside showResponderResult, not
                    // here.
                    showResponderResult(response);
                } else {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RESPONDER_INVALID_DATA, null, null);
                    LogUtils.w(TAG, "消息格式有误，无效类型为：" + response.getType());
                }
            }
        };
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    @MsgHandler(msgType = "Respond")
    public void onRespond(Message message) {
        // Only a round in START can be answered; any other state is just logged. The state object
        // is asked to move to the update step with the current id before the request is built.
        if (state == ResponderState.START) {
            String id = ((ResponderState) state).getId();
            ((ResponderState) state).responderUpdate(this, id);
            final NetworkMessage respondRequest = new NetworkMessage();
            respondRequest.setActivityType(getActivityType().getCode());
            ResponderInfo responderInfo = new ResponderInfo();
            // The request reuses the round id now held by the state and carries the update type
            // name, which is the same form the listener accepts for updates.
            responderInfo.setId(((ResponderState) state).getId());
            responderInfo.setType(ResponderState.UPDATE.getStateName());
            respondRequest.setProperties(IcrJsonUtils.toJson(responderInfo));
            sendRespondToTeacher(respondRequest);
        } else {
            LogUtils.e(TAG, "状态不符无法抢答 state:" + state);
        }
    }

    private void sendRespondToTeacher(final NetworkMessage respondRequest) {
        LogUtils.d(TAG, "发送");
        activityManager.getNetworkBridge().sendCommand(respondRequest, new IMessageSendCallback() {

            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {

                if (isSuccess) {
                    LogUtils.d(TAG, "发送成功");
                } else {
                    LogUtils.d(TAG, "发送失败");
                    // A failed send is retried only while the classroom is not signed off, handled
                    // or ended, and while the round is still in UPDATE. If either check fails, the
                    // answer is dropped with only a log line.
                    ClassState classState = activityManager.getCurrentState();
                    if (ClassState.SIGN_OFF == classState || ClassState.HANDLE == classState
                            || ClassState.CLASS_END == classState) {
                        LogUtils.e(TAG, "状态无效，当前课堂状态是" + classState);
                        return;
                    }
                    if (state != ResponderState.UPDATE) {
                        LogUtils.d(TAG, "当前非抢答中");
                        return;
                    }
                    // 重新发送
                    if (mRetryCount > 0) {
                        --mRetryCount;
                        sendRespondToTeacher(respondRequest);
                    } else {
                        ResponderInfo responderInfo = new ResponderInfo();
                        responderInfo.setIndex(-1);
                        pushRespondMessageToUI("RespondUpdate", responderInfo);
                    }
                }
            }

            // A timeout causes neither a retry nor a UI message.
            @Override
            public void onTimeOut() {
            }
        });

    }

    /**
     * Each start clears the duplicate-end flag and restores the retry budget. It then shrinks the
     * 3000 ms countdown by the command's delay, measured as local user time minus the teacher's
     * timestamp.
     */
    private void onInitRespond(ResponderInfo response) {
        isRepeat = false;
        mRetryCount = 2;
        int countdown = (int) 3000;

        long teacherTime = response.getTimestamp();
        long curTime = SystemTimeUtil.getUserTime();
        long difTime = curTime - teacherTime;
        // Example: a teacher stamp of 10000 and a local time of 10800 give a difference of 800 and
        // a countdown of 2200. A difference of 3000 or more gives 0, and a zero or negative
        // difference keeps the full 3000 and is only logged.
        if ((difTime) > 0) {
            if ((difTime) < countdown) {
                countdown -= difTime;
            } else {
                countdown = 0;
            }
        } else {
            LogUtils.d(TAG, "时间差异常");
        }

        // The timestamp field is overwritten with the remaining countdown instead of a clock time.
        // actTimestamp records the local wall-clock moment of this calculation, so the UI message
        // carries both values.
        response.setTimestamp(countdown);
        long actTimestamp = System.currentTimeMillis();
        response.setActTimestamp(actTimestamp);

        LogUtils.d(TAG, "倒计时：" + countdown);
        LogUtils.d(TAG, "初始化 id:" + response.getId());
        LogUtils.d(TAG, "活动层当前时间戳:" + String.valueOf(actTimestamp));
        pushRespondMessageToUI("RespondInit", response);
    }

    /**
     * Wraps the info in a message of the given type and hands it to the activity manager for
     * delivery to the UI.
     */
    private void pushRespondMessageToUI(String type, ResponderInfo responderInfo) {
        LogUtils.d(TAG, "ResponderInfo id :" + responderInfo.getId() + " type:" + responderInfo.getType());
        Message responseMsg = MessageFactory.createMessage(type, responderInfo);
        activityManager.sendMessageToUI(responseMsg);
    }

    private void showResponderResult(ResponderInfo responderInfo) {
        LogUtils.d(TAG, "抢答结束 ,responderInfo id:" + responderInfo.getId());
        String id = responderInfo.getId();
        String curId = ((ResponderState) state).getId();
        boolean idValid = TextUtils.equals(id, curId);
        // A result is accepted only for the current round id while the round has not yet ended.
        // The state is ended, and the user's own place is taken from the ranking. The place
        // defaults to index -1 when the list is null, empty or has no entry for this user.
        if (state != ResponderState.END && idValid) {
            ((ResponderState) state).responderEnd(this);
            List<StudentRank> student = responderInfo.getStudent();
            responderInfo.setIndex(-1);
            if (student != null && student.size() != 0) {
                UserInfo userInfo = ClassroomManager.getInstance().getSessionContext().getUserInfo();
                // With no session user the round is already ended here, but no RespondEnd reaches
                // the UI.
                if (userInfo == null) {
                    LogUtils.w(TAG, "userInfo: null");
                    return;
                }
                String curUserId = userInfo.getUserId();
                // Every entry is scanned, so if the same user id appears twice, the later entry's
                // index wins.
                for (StudentRank rankInfo : student) {
                    String userId = rankInfo.getUserId();
                    if (TextUtils.equals(userId, curUserId)) {
                        int rankIndex = rankInfo.getIndex();
                        responderInfo.setIndex(rankIndex);
                    }
                }
            } else {
                LogUtils.d(TAG, "student is null ");
            }

            pushRespondMessageToUI("RespondEnd", responderInfo);
        } else {
            // A repeat result for an ended round is tolerated once, which only sets isRepeat. The
            // second and later repeats are reported along with whether their id matched. A result
            // with a different id before the round has ended is reported as an invalid id.
            if (state == ResponderState.END) {
                if (isRepeat) {
                    Map<String, String> info = ExceptionSubmitter.buildInfo(null, ExceptionSubmitConstant.InfoKey.RESPONDER_ID_IS_VALID.name(), String.valueOf(idValid));
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RESPONDER_REPEAT_END, info);
                } else {
                    isRepeat = true;
                }

            } else {
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_ID_RESPONDER_END, null, null);
            }

            LogUtils.d(TAG, "不处理结果 :" + state + ",responderInfo id:" + responderInfo.getId());
        }
    }

    /**
     * Rejects only a null body or an empty id and leaves the type to each caller to check.
     */
    private boolean checkResponderInfo(ResponderInfo response) {
        if (response == null) {
            LogUtils.w(TAG, "消息格式有误，无法处理。response is null");
            return false;
        }
        String responderId = response.getId();
        if (TextUtils.isEmpty(responderId)) {
            LogUtils.w(TAG, "id is null，无法处理");
            return false;
        }

        return true;
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        // A sync record must exist, pass checkResponderInfo and carry the restore type. Any other
        // case returns FAIL and files a report.
        if (stateInfo == null) {
            LogUtils.e(TAG, "状态恢复 stateInfo is null");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EMPTY_RESPONDER_STATE_SYNC_DATA, null, null);
            return SyncStateResult.FAIL;
        }
        LogUtils.w(TAG, "状态恢复" + stateInfo.getData());
        NetworkMessage message = stateInfo.transToNetworkMessage();
        ResponderInfo response = message.getPropertiesObject(ResponderInfo.class);
        if (!checkResponderInfo(response)) {
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_RESPONDER_STATE_SYNC_DATA, null, null);
            return SyncStateResult.FAIL;
        }
        if (ResponderState.RESTORE.getStateName().equals(response.getType())) {
            String responderId = response.getId();
            int index = response.getIndex();
            // Index 0 restarts the countdown just as a start command would. Any other index is
            // pushed to the UI as an update and then ends the round.
            switch (index) {
                case 0:
                    ((ResponderState) state).responderStart(this, responderId);
                    onInitRespond(response);
                    break;
                default:
                    LogUtils.w(TAG, "index为：" + index);
                    pushRespondMessageToUI("RespondUpdate", response);
                    ((ResponderState) state).responderEnd(this);
                    break;
            }
            return SyncStateResult.SUCCESS;
        } else {
            LogUtils.w(TAG, "消息格式有误，无效类型为：" + response.getType());
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_RESPONDER_STATE_SYNC_DATA, null, null);
            return SyncStateResult.FAIL;
        }
    }

    @Override
    public void onLostState() {
        // A lost synced state finishes the activity instead of keeping a partial round.
        finish();
    }

}
