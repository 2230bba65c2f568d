/*
 * Receives ExamStatusReport player events for the exercise run by its parent activity, validates
 * them, and forwards the reported status over the network bridge as a command. onAfterStart caches
 * the parent ExerciseAct, and doStatusReport and checkData then rely on it for the exercise state,
 * the target activity id and the current exam id. Rejected events finish this activity, except
 * when the parent is missing. A valid event is sent as a StatusReportRequest JSON body, and the
 * send outcome is only logged.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.exercise.StatusReportRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.StatusReport;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

/** 客户端请求上报状态
 */
@ClassAct(actType = ActType.EXERCISE_STATUS,parentActType = ActType.EXERCISE,
        parentRef = ActivityRefType.DEPENDENCY)
public class ExerciseStatusAct extends BaseClassAct {

    /**
     * Log标签
     */
    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};

    /**
     * 测验状态上报事件类型
     */
    private static final String EVENTNAME_STATUS_REPORT = "ExamStatusReport";

    /**
     * 当前活动依赖的父活动 -- ExerciseAct
     */
    private ExerciseAct parentAct;

    /**
     * The parent reference is read once the activity has started; until then parentAct stays null
     * and doStatusReport returns early without reporting.
     */
    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        //获取父活动，也即习题活动
        parentAct = (ExerciseAct) getParent();
    }

    /**
     * Dispatched for PlayerEvent messages of event type ExamStatusReport; the event name is
     * checked again after parsing because the properties may fail to parse or carry another name.
     */
    @MsgHandler(eventType = EVENTNAME_STATUS_REPORT, msgType = "PlayerEvent")
    public void doStatusReport(com.nd.pad.icr.dispatcher.Message msg){

        LogUtils.d(TAG, "上报状态");
        //创建消息对象
        PlayerEvent event = MessageFactory.createFromProperties(msg, PlayerEvent.class);
        if(event == null || !TextUtils.equals(EVENTNAME_STATUS_REPORT, event.getEventName())) {
            finish();
            return;
        }

        // Unlike the other rejections, a missing parent returns without finishing this activity.
        if (parentAct == null) {
            LogUtils.d(TAG, "父活动不存在");
            return;
        }

        /** 获取消息的值  */
        PlayerEventData<StatusReport> data = PlayerEventFactory.getEventDataObject(event, StatusReport.class);

        //检查数据
        if (!checkData(data)) {
            // checkData has already logged and submitted an exception reason for the failing
            // field, so this branch only ends the activity.
            finish();
            return;
        }

        //只有状态是“做题中”，“收卷中”才能上报状态
        if(parentAct.getState() != ExerciseState.EXAMING && parentAct.getState() != ExerciseState.HAND_IN) {
            // Reached for any parent state other than EXAMING or HAND_IN; the report is dropped
            // and the activity ends.
            LogUtils.d(TAG, "不在做题和收卷中，无法提交答案 ");
            finish();
            return;
        }

        // 把约定数据上报给自组网
        NetworkMessage networkMessage = new NetworkMessage();
        // The message carries this activity's own type code but the parent's target activity id,
        // so it is addressed under the running exercise rather than under this child activity.
        networkMessage.setActivityType(getActivityType().getCode());
        networkMessage.setActivityId(parentAct.getTargetActivityId());
        StatusReportRequest request = new StatusReportRequest();
        // Only the status string is forwarded; the examId was used only to validate against the
        // parent's lesson state.
        request.setStatus(data.getValue().getStatus());
        networkMessage.setProperties(IcrJsonUtils.toJson(request));
        // Every callback outcome is only logged; none of them retries the send or finishes this
        // activity.
        activityManager.getNetworkBridge().sendCommand(networkMessage, new IMessageSendCallback() {
            @Override
            public void onSendComplete(boolean isSendSuccess, int errorCode) {

                if( isSendSuccess) {
                    LogUtils.d(TAG, " 自组网上报成功");
                } else{
                    LogUtils.d(TAG, " 自组网上报失败");
                }
            }

            @Override
            public void onTimeOut() {
                LogUtils.d(TAG, " 超时");
            }
        });
    }

    /**
     * 检查上报状态时的消息数据的正确性
     * @param data 上报状态的消息数据
     * @return 数据是否正确
     */
    private boolean checkData(PlayerEventData<StatusReport> data){

        //data为空
        if(data == null) {
            // Each check logs, submits its own ExceptionSubmitConstant reason with null extra
            // arguments, and returns false at the first failure, so later fields are not examined.
            LogUtils.d(TAG, "消息为空");

            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_DATA_EMPTY,
                    null,
                    null);
            return false;
        }

        //type为空
        if(StringUtils.isBlank(data.getType())) {
            LogUtils.d(TAG, "type为空");

            //提交异常信息
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_TYPE_INVALID,
                    null,
                    null);
            return false;
        }

        StatusReport value = data.getValue();
        //value为空
        if(value == null) {
            LogUtils.d(TAG, "value为空");

            //提交异常信息
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_VALUE_EMPTY,
                    null,
                    null);
            return false;
        }

        //examID 为空
        if(StringUtils.isBlank(value.getExamId())) {
            LogUtils.d(TAG, "examId为空");

            //提交异常信息
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_EXAM_ID_EMPTY,
                    null,
                    null);
            return false;
        }

        //要提交的测验不是当前测验
        if(!value.getExamId().equals(parentAct.getLessonState().getExamId())) {
            // The examId must equal the examId in the parent's lesson state exactly, since
            // String.equals is case-sensitive.
            LogUtils.d(TAG, "examId非当前练习");

            //提交异常信息
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_EXAM_ID_INVALID,
                    null,
                    null);
            return false;
        }

        //status为空
        if(StringUtils.isBlank(value.getStatus())) {
            // Status is checked last, and it is the only field that doStatusReport forwards in the
            // request.
            LogUtils.d(TAG, "status为空");

            //提交异常信息
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_STATUS_REPORT_STATUS_EMPTY,
                    null,
                    null);
            return false;
        }

        return true;
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        // Only adds a log line; the result of the base class finish is returned unchanged.
        LogUtils.d(TAG, "结束");
        return super.onFinish(triggerParams);
    }
}
