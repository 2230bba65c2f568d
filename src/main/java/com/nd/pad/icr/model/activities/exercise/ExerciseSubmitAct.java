/*
 * Runs the answer-submission step of an exercise: it takes a "Submit" player event from the
 * courseware player, validates it, and forwards either the answer or a "not submitted" notice to
 * the teacher side over the network bridge. onBeforeStart builds the command listener and
 * onAfterStart stores the parent ExerciseAct; doSubmit and every message builder read that
 * parent's target activity id, so doSubmit does nothing useful before start. A submitted answer is
 * guarded by a 10-second timeout. The teacher reply, a send failure or the timeout all end in
 * pushSubmitCallback, which returns a SubmitCallback to the player and finishes, but only while
 * the activity is still active.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.os.Handler;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.InfoKey;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.Reason;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.exercise.SubmitDataRequest;
import com.nd.pad.icr.model.exercise.SubmitMessageResponse;
import com.nd.pad.icr.model.exercise.SubmitRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.Submit;
import com.nd.pad.icr.model.playerevent.exercise.SubmitCallback;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 习题的提交答案节。
 */
@ClassAct(actType = ActType.EXERCISE_SUBMIT, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public class ExerciseSubmitAct extends BaseClassAct {

    /** 成功标志 **/
    private static final int SUCCESS_CODE = 0;

    /** 活动id不存在 **/
    private static final int FAIL_CODE_ACT_NOT_EXIST = 1000;

    /** 活动已结束 **/
    private static final int FAIL_CODE_ACT_END = 1001;

    /** 用户id不存在 **/
    private static final int FAIL_CODE_USER_ID_NOT_EXIST = 1002;

    /** 数据错误 **/
    private static final int FAIL_CODE_DATA_ERR = 1003;

    // 数据格式异常
    private static final int FAIL_CODE_DATA_EXCEPTION = 1004;

    // 教师端出现异常
    private static final int FAIL_CODE_TEACHER_EXCEPTION = 1099;

    /** 提交答案 */
    private static final String ITEM_SUBMIT = "submit";

    /** 未提交答案 */
    private static final String ITEM_NO_SUBMIT = "nosubmit";

    /** 提交答案的事件名 */
    private static final String EVENTNAME_SUBMIT = "Submit";

    /**
     * Bytes per kilobyte, used to report the answer body size in KB in the logs.
     */
    private static final int KILO_NUMBER = 1024;

    /**
     * Decimal places kept when converting the body size to KB.
     */
    private static final int DIGITS = 2;

    /**
     * User time at which the answer send starts; the send callback and the success reply both log
     * elapsed milliseconds against it.
     */
    private long startTimestamp;

    private static final LogTag[] LOG_TAGS = new LogTag[] {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};

    /**
     * Set in onAfterStart and read when building every network message, to match replies and to
     * check the exercise state.
     */
    private ExerciseAct parentAct;

    /**
     * Created in onBeforeStart and handed to the framework through getCommandReceivedListener;
     * replies reach submitResponseHandler through it.
     */
    private ICommandReceivedListener listener;

    /**
     * Handle returned by sendData for the answer send. The completion callback sets it back to 0,
     * so the timeout only cancels a send that is still in progress.
     */
    private long sessionId;

    /**
     * Delay in milliseconds for postDelayed, so the teacher reply must arrive within 10 seconds.
     */
    private static final int MAX_SUBMIT_OUT_TIME = 10000;

    /** 声明handler **/
    private Handler mHandler = AsyncProcessor.getInstance().getHandler();

    /**
     * Posted on the shared AsyncProcessor handler when an answer is sent. It is removed on a
     * matching reply, on a send failure and in onFinish.
     */
    private Runnable submitTimeOut = new Runnable() {
        @Override
        public void run() {

            submitTimeOutProcess();
        }
    };

    /**
     * A failed nosubmit send is retried while resendAttemptCount is below this value. Failures
     * seen at counts 0, 1 and 2 resend, and a failure seen at 3 gives up.
     */
    private static final int RESEND_MAX_COUNT = 3;

    /**
     * Starts at 0 and is only ever incremented in the shown code.
     */
    private int resendAttemptCount;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // The sessionId parameter shadows the field and is not used. Replies are recognised only
        // by activity id.
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                // A reply counts only if its activity id equals the parent's target id, the same
                // id that createRequestMessageWithoutProperties puts on outgoing requests.
                if (StringUtils.isNotBlank(message.getActivityId())
                        && message.getActivityId().equals(ExerciseSubmitAct.this.parentAct.getTargetActivityId())) {
                    // The timeout is cancelled before parsing, so even a reply that fails to parse
                    // ends through submitResponseHandler's failure path rather than through the
                    // timeout.
                    cancelTimeoutProcessor();
                    String properties = message.getProperties();
                    SubmitMessageResponse resp = IcrJsonUtils.createFromJson(properties, SubmitMessageResponse.class);
                    submitResponseHandler(resp);
                } else {
                    // A mismatched reply is reported and logged, and otherwise ignored. The
                    // timeout keeps running, so the send can still fail by timeout.
                    Map<String, String> info = null;
                    // The three branches tell a null id, an empty id and a foreign id apart in the
                    // report.
                    if(message.getActivityId() == null){
                        info = ExceptionSubmitter.buildInfo(null, InfoKey.ACTIVITY_ID.name(), "null");
                    }else if(TextUtils.isEmpty(message.getActivityId())){
                        info = ExceptionSubmitter.buildInfo(null, InfoKey.ACTIVITY_ID.name(), "");
                    }else{
                        info = ExceptionSubmitter.buildInfo(null, InfoKey.ACTIVITY_ID.name(), "invalid");
                    }
                    ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_SUCCESS_ACT_ID_INVALID,info);
                    LogUtils.d(LOG_TAGS, "收到的消息id不属于本次父活动");
                }
            }
        };
        // Start always proceeds.
        return true;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        // The cast assumes the parent is an ExerciseAct, as the ClassAct annotation declares.
        parentAct = (ExerciseAct) getParent();
    }

    /**
     * 提交答案后，处理自组网服务器反馈
     */
    public void submitResponseHandler(SubmitMessageResponse resp) {

        // Defaults cover a null response and any unknown result code: the outcome is failure with
        // the generic server-failure text.
        boolean result = false;
        String msg = AppApplication.getAppContext().getString(R.string.submit_server_fail);
        if (resp != null) {

            // Only 0 means success. Codes 1000 and 1001 just pick a message, 1002 also reports an
            // invalid user, and 1003, 1004 and 1099 all report the same data-invalid reason.
            switch (resp.getResultCode()) {
                case SUCCESS_CODE:
                    LogUtils.d(LOG_TAGS, "[测试提交答案耗时] 收到老师端反馈提交成功 ,耗时 " + (SystemTimeUtil.getUserTime() - startTimestamp)
                            + " ms");
                    LogUtils.dTest("提交耗时 " + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");
                    result = true;
                    msg = AppApplication.getAppContext().getString(R.string.submit_success);
                    break;
                case FAIL_CODE_ACT_NOT_EXIST:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_act_no_exist);
                    break;
                case FAIL_CODE_ACT_END:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_act_end);
                    break;
                case FAIL_CODE_USER_ID_NOT_EXIST:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_user_id_no_exist);
                    ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_SUCCESS_USER_INVALID, null, null);
                    break;
                case FAIL_CODE_DATA_ERR:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_data_err);
                    ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_SUCCESS_DATA_INVALID, null, null);
                    break;
                case FAIL_CODE_DATA_EXCEPTION:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_data_exception);
                    ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_SUCCESS_DATA_INVALID, null, null);
                    break;
                case FAIL_CODE_TEACHER_EXCEPTION:
                    msg = AppApplication.getAppContext().getString(R.string.submit_fail_teacher_exception);
                    ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_SUCCESS_DATA_INVALID, null, null);
                    break;
                default:
                    break;
            }

        }
        // Every path, success or not, ends here, which also finishes the activity.
        pushSubmitCallback(result, msg);
    }

    /**
     * Returns the same listener for any session id. Before onBeforeStart has run it is null.
     */
    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    @MsgHandler(msgType = "PlayerEvent", eventType = EVENTNAME_SUBMIT)
    public void doSubmit(Message msg) {
        LogUtils.d(LOG_TAGS, "ExerciseSubmit ...");

        // Events whose name is not "Submit" finish the activity without any reply to the player.
        PlayerEvent playerEvent = MessageFactory.createFromProperties(msg, PlayerEvent.class);
        if (playerEvent != null && TextUtils.equals(EVENTNAME_SUBMIT, playerEvent.getEventName())) {

            // Returns without finishing, so the activity stays open.
            if (parentAct == null) {
                LogUtils.d(LOG_TAGS, "父活动不存在");
                return;
            }
            PlayerEventData<Submit> eventData = PlayerEventFactory.getEventDataObject(playerEvent, Submit.class);

            // checkSubmitData fills this callback with the failure text, and it is sent back to
            // the player before finishing.
            SubmitCallback response = new SubmitCallback();
            // 检查提交的数据
            if (!checkSubmitData(eventData, response)) {
                Message message = createSubmitResponseMessage(response);
                activityManager.sendMessageToActivity(message);
                LogUtils.d(LOG_TAGS, "提交数据不正确");
                finish();
                return;
            }

            // Validation runs before the state check. Bad input therefore always gets a callback,
            // while a wrong exercise state finishes silently.
            if (parentAct.getState() != ExerciseState.EXAMING && parentAct.getState() != ExerciseState.HAND_IN) {
                LogUtils.d(LOG_TAGS, "不在做题和收卷中，无法提交答案 ");
                finish();
                return;
            }
            // 处理提交数据
            Submit submit;
            // Answer path: the body carries answer and state, and the header carries the timestamp
            // and an MD5 of answer and state joined as strings.
            if (ITEM_SUBMIT.equals(eventData.getItem())) {
                byte[] bodyData = createSubmitRequestMessageData(eventData);
                submit = eventData.getValue();
                String md5 = MD5Util.string2MD5(submit.getAnswer() + submit.getState());
                LogUtils.d(LOG_TAGS, "submitDataMd5:" + md5);

                // The size is rounded up to 2 decimals. For example, a 1500-byte body gives
                // 1500/1024 = 1.4648…, reported as 1.47 KB, and 1536 bytes gives 1.50 KB.
                BigDecimal decimalLength = new BigDecimal(bodyData.length);
                BigDecimal kilo = new BigDecimal(KILO_NUMBER);
                float res = decimalLength.divide(kilo, DIGITS, BigDecimal.ROUND_UP).floatValue();

                startTimestamp = SystemTimeUtil.getUserTime();
                LogUtils.d(LOG_TAGS, "[测试提交答案耗时] ，准备从自组网发出 。答案大小：" + res + "KB");
                LogUtils.dTest("提交数据大小：" + decimalLength.toString() + "B = " + res + "KB");
                // The timeout is armed before sendData, so a send that never reports completion
                // still ends through submitTimeOut.
                startSubmitTimeOutHandler();
                sessionId = activityManager.getNetworkBridge().sendData(createSubmitRequestMessage(eventData, md5),
                        bodyData, new IMessageSendCallback() {

                            @Override
                            public void onTimeOut() {
                            }

                            @Override
                            public void onSendComplete(boolean rst, int errorCode) {
                                // Completion clears the session, so a later timeout does not
                                // cancel an already finished send.
                                sessionId = 0;
                                // On success the activity stays open and waits for the teacher
                                // reply or the timeout.
                                if (!rst) {
                                    LogUtils.d(LOG_TAGS, "学生端发送答题失败");
                                    // The callback is pushed before the timeout is cancelled.
                                    // pushSubmitCallback finishes the activity, and onFinish also
                                    // removes the timeout.
                                    pushSubmitCallback(false, AppApplication.getAppContext().getString(R.string.submit_fail));
                                    cancelTimeoutProcessor();
                                } else {
                                    LogUtils.d(LOG_TAGS, "[测试提交答案耗时] 提交答案从自组网发送成功 ," + "耗时 "
                                            + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");
                                }

                            }
                        });
            } else if (ITEM_NO_SUBMIT.equals(eventData.getItem())) {
                // Any item other than submit or nosubmit was already rejected by checkSubmitData.
                sendNoSubmitMessage();
            }

        } else {
            finish();
            return;
        }
    }

    /**
     * Sends the header-only "not submitted" request. It retries itself from its own failure
     * callback and finishes either on success or once retries run out.
     */
    private void sendNoSubmitMessage() {
        activityManager.getNetworkBridge().sendCommand(createSubmitRequestMessage(), new IMessageSendCallback() {
            @Override
            public void onTimeOut() {
            }

            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                if (!isSuccess) {
                    LogUtils.d(LOG_TAGS, "学生端发送nosubmit失败");
                    if (resendAttemptCount < RESEND_MAX_COUNT) {
                        LogUtils.d(LOG_TAGS, "向老师端重发notSubmit消息:" + resendAttemptCount);
                        sendNoSubmitMessage();
                        resendAttemptCount++;
                    } else {
                        LogUtils.d(LOG_TAGS, "已向老师重发" + RESEND_MAX_COUNT + "次notSubmit失败，放弃");
                        finish();
                    }
                } else {
                    LogUtils.d(LOG_TAGS, "nosubmit从自组网发送成功,取消超时");
                    // This path never arms the timeout, and removing a runnable that was never
                    // posted is harmless for Handler.
                    mHandler.removeCallbacks(submitTimeOut);
                    finish();
                }
            }
        });
    }

    /**
     * Wraps the result as a "SubmitCallback" player event with item "submit" and this activity as
     * source, addressed to the player activity.
     */
    private Message createSubmitResponseMessage(SubmitCallback response) {
        PlayerEventData<SubmitCallback> eventData = new PlayerEventData<SubmitCallback>();
        eventData.setItem(ITEM_SUBMIT);
        eventData.setSource(getActivityId());
        eventData.setValue(response);
        PlayerEvent playerEvent = PlayerEventFactory.createPlayerEvent("SubmitCallback", eventData,
                null);
        return MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
    }

    /**
     * Header for a real submission, with isSubmit set to true. The answer itself travels in the
     * separate body bytes, and the MD5 lets the receiver check them.
     */
    private NetworkMessage createSubmitRequestMessage(PlayerEventData<Submit> eventData, String md5) {
        NetworkMessage networkMessage = createRequestMessageWithoutProperties();
        SubmitRequest submit = new SubmitRequest();
        submit.setType(ITEM_SUBMIT);
        submit.setIsSubmit(true);
        submit.setSubmitTimestamp(eventData.getValue().getSubmitTimestamp());
        submit.setAnswerMd5(md5);
        networkMessage.setProperties(IcrJsonUtils.toJson(submit));
        return networkMessage;
    }

    /**
     * Header for the nosubmit case. The type is still "submit" and only isSubmit=false marks it,
     * with no timestamp or MD5.
     */
    private NetworkMessage createSubmitRequestMessage() {
        NetworkMessage networkMessage = createRequestMessageWithoutProperties();
        SubmitRequest submit = new SubmitRequest();
        submit.setType(ITEM_SUBMIT);
        submit.setIsSubmit(false);
        networkMessage.setProperties(IcrJsonUtils.toJson(submit));
        return networkMessage;
    }

    /**
     * Stamps this act's type and the parent's target activity id. Incoming replies are matched
     * against that same id.
     */
    private NetworkMessage createRequestMessageWithoutProperties() {
        NetworkMessage networkMessage = new NetworkMessage();
        networkMessage.setActivityType(getActivityType().getCode());
        networkMessage.setActivityId(parentAct.getTargetActivityId());
        return networkMessage;
    }

    /**
     * The JSON holds only answer and state, and the MD5 in the header is computed from these same
     * two values.
     */
    private byte[] createSubmitRequestMessageData(PlayerEventData<Submit> eventData) {
        SubmitDataRequest submit = new SubmitDataRequest();
        submit.setAnswer(eventData.getValue().getAnswer());
        submit.setState(eventData.getValue().getState());
        return StringUtils.getBytes(IcrJsonUtils.toJson(submit));
    }

    /**
     * Returns true only for a usable event. On false, response already holds the failure text and
     * an exception has been reported.
     */
    private boolean checkSubmitData(PlayerEventData<Submit> eventData, SubmitCallback response) {
        boolean result = false;
        if (eventData == null) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.input_error));
            ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_DATA_EMPTY, null, null);
            return result;
        }
        // The item is checked before any equals call, so a null or blank item is rejected here.
        if (StringUtils.isBlank(eventData.getItem())) {
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.input_error));
            ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_ITEM_INVALID, null, null);
            return result;
        }

        // "submit" needs a value with a non-blank answer and a timestamp above 0, checked in that
        // order, and the first failure wins.
        if (eventData.getItem().equals(ITEM_SUBMIT)) {
            Submit submit = eventData.getValue();
            if (submit == null) {
                response.setResult(false);
                response.setMessage(AppApplication.getAppContext().getString(R.string.input_error));
                ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_DATA_EMPTY, null, null);
                return result;
            }
            if (StringUtils.isBlank(submit.getAnswer())) {
                response.setResult(false);
                response.setMessage(AppApplication.getAppContext().getString(R.string.input_answer_error));
                ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_ANSWER_EMPTY, null, null);
                return result;
            }
            if (submit.getSubmitTimestamp() <= 0) {
                response.setResult(false);
                response.setMessage(AppApplication.getAppContext().getString(R.string.input_submit_timestamp_error));
                ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_TIMESTAMP_EMPTY, null, null);
                return result;
            }

        } else if (eventData.getItem().equals(ITEM_NO_SUBMIT)) {
        } else {
            // Any other item string is rejected with the same reason as a blank item.
            response.setResult(false);
            response.setMessage(AppApplication.getAppContext().getString(R.string.input_error));
            ExceptionSubmitter.getInstance().submitException(Reason.EXERCISE_SUBMIT_ITEM_INVALID, null, null);
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Once the activity is inactive, nothing more is sent. A late reply or a timeout after one
     * outcome has been delivered therefore produces no second callback.
     */
    private void pushSubmitCallback(boolean result, String msg) {
        if (!isActive()) {
            // 活动不在激活状态，不做处理
            LogUtils.d(LOG_TAGS, " 活动不是激活状态，不做处理，不再向h5层发送信息");
            return;
        }
        SubmitCallback response = new SubmitCallback();
        response.setResult(result);
        response.setMessage(msg);
        Message message = createSubmitResponseMessage(response);
        activityManager.sendMessageToActivity(message);
        LogUtils.d(LOG_TAGS, "向课件播放活动发送数据" + msg);
        // Finishing triggers onFinish, which removes any pending timeout.
        finish();
    }

    /**
     * Clearing the runnable here keeps a pending timeout from pushing a failure after the activity
     * has ended by any path.
     */
    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(LOG_TAGS, "结束时取消学生提交超时");
        mHandler.removeCallbacks(submitTimeOut);
        LogUtils.d(LOG_TAGS, "finished.");
        return true;
    }

    /**
     * 开启学生提交超时处理
     */
    private synchronized void startSubmitTimeOutHandler() {
        // Posted on the AsyncProcessor handler, so submitTimeOutProcess runs on that handler's
        // thread after MAX_SUBMIT_OUT_TIME ms.
        mHandler.postDelayed(submitTimeOut, MAX_SUBMIT_OUT_TIME);
        LogUtils.d(LOG_TAGS, "开启学生端提交超时处理");
    }

    /**
     * 取消提交超时处理器
     */
    private synchronized void cancelTimeoutProcessor() {
        // submitTimeOut is assigned at construction and never reassigned, so removeCallbacks runs
        // on every call.
        if (submitTimeOut != null) {
            LogUtils.d(LOG_TAGS, "取消学生提交超时");
            mHandler.removeCallbacks(submitTimeOut);
        }
    }

    /**
     * 学生提交超时处理
     */
    private synchronized void submitTimeOutProcess() {
        LogUtils.d(LOG_TAGS, "学生提交超时");
        // The failure is pushed before the send is cancelled. If the send already completed,
        // sessionId is 0 and only a log line follows.
        cancelTimeoutProcessor();
        pushSubmitCallback(false, AppApplication.getAppContext().getString(R.string.submit_fail));
        if (sessionId > 0) {
            activityManager.getNetworkBridge().cancelSend(sessionId);
        } else {
            LogUtils.d(LOG_TAGS, "无效的sessionID：" + sessionId);
        }
    }

}
