/*
 * Uploads a student's detailed exercise answers to the teacher side under a parent exercise
 * activity. Teacher commands arrive through the listener built in onBeforeStart. They are filtered
 * by the parent's target activity id and routed to detailRequestHandler, which tracks the current
 * requestId and pauses or resumes the active upload. A "get_detail" command makes
 * pushGetDetailMessage ask the player for answers; its "SubmitDetail" reply reaches doSubmit,
 * which reads the answer files, joins their bytes and starts sendData. sessionId, requestId and
 * isPause are shared by these paths, saved by getStateData, reloaded by restoreLocalState, and a
 * paused upload is cancelled in onFinish.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseDetailRequest;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.exercise.SubmitDetailRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.SubmitDetail;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.IOException;

@ClassAct(actType = ActType.EXERCISE_SUBMIT_DETAIL, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public class ExerciseSubmitDetailAct extends BaseClassAct {

    private static final LogTag[] LOG_TAGS = { LogTag.CLASS_ACTIVITY, LogTag.EXERCISE };

    /**
     * Assigned from getParent in onAfterStart and null before that; doSubmit checks for null, but
     * the listener and pushGetDetailMessage use it directly.
     */
    private ExerciseAct               parentAct;

    /**
     * Id returned by sendData for the upload in flight; 0 means no upload, and it is reset to 0 on
     * completion, on cancel and in onFinish.
     */
    private long                      sessionId;

    /**
     * Request id of the latest accepted get_detail command; a submit carrying a different
     * non-blank id is dropped.
     */
    private String                    requestId;

    /**
     * Remembers a pause command so that an upload started later in doSubmit is paused right after
     * it begins.
     */
    private boolean                   isPause;

    /**
     * User time of the latest get_detail, used to log how long the upload took.
     */
    private long                      startTimestamp;

    /**
     * "get" and "submit" are the type values of player event data, while the request types below
     * are the type values of teacher commands and of the submit request.
     */
    private static final String       EVENT_TYPE_GET_DETAIL   = "get";
    private static final String       EVENT_TYPE_SUBMIT       = "submit";
    private static final String       REQUEST_TYPE_SUBMIT_DETAIL    = "submit_detail";
    private static final String       REQUEST_TYPE_GET_DETAIL = "get_detail";
    private static final String       REQUEST_TYPE_RESUME     = "resume";
    private static final String       REQUEST_TYPE_PAUSE      = "pause";

    private ICommandReceivedListener  listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {

        // Reset at each start so a get_detail from an earlier run counts as a new request.
        sessionId = 0;
        requestId = "";
        listener = new ICommandReceivedListener() {
            @Override
            public void onMessageReceived(long sessionId, NetworkMessage message) {
                String activityId = message.getActivityId();
                // Needs onAfterStart to have set parentAct; messages for another exercise are only
                // logged.
                if (TextUtils.equals(activityId, parentAct.getTargetActivityId())) {
                    String properties = message.getProperties();
                    // A null parse result is logged and dropped by detailRequestHandler.
                    ExerciseDetailRequest r = IcrJsonUtils.createFromJson(properties, ExerciseDetailRequest.class);
                    detailRequestHandler(r);
                } else {
                    LogUtils.d(LOG_TAGS, "收到的消息id不属于本次父活动");
                }
            }

        };
        return true;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        parentAct = (ExerciseAct) getParent();
    }

    private void detailRequestHandler(ExerciseDetailRequest r) {
        if (r == null || StringUtils.isBlank(r.getType())) {
            LogUtils.d(LOG_TAGS, "收到教师端请求数据为空");
        } else {
            // Types other than get_detail, pause and resume fall through to default and are
            // ignored.
            switch (r.getType()) {
                case REQUEST_TYPE_GET_DETAIL:
                    // Set on every get_detail, repeats included, so the logged upload time counts
                    // from the latest request.
                    startTimestamp = SystemTimeUtil.getUserTime();
                    LogUtils.d(LOG_TAGS, "收到" + REQUEST_TYPE_GET_DETAIL);
                    
                    if (StringUtils.isBlank(r.getRequestId())) {
                        LogUtils.d(LOG_TAGS, "缺少   RequestId");
                    } else {
                        // A repeated id keeps the current upload and only resends the get event.
                        if (TextUtils.equals(requestId, r.getRequestId())) {
                            LogUtils.d(LOG_TAGS, requestId + "已请求过数据。重复再发一次");
                        } else {
                            // A new request id cancels any upload still running for the old
                            // request and clears the pause flag, since that data belongs to a
                            // superseded request.
                            if (sessionId != 0) {
                                // 取消可能存在的session
                                LogUtils.d(LOG_TAGS, "取消存在可能未完成的sessionId:" + sessionId);
                                activityManager.getNetworkBridge().cancelSend(sessionId);
                                isPause = false;
                                sessionId = 0;
                            }
                            requestId = r.getRequestId();
                        }
                    }

                    // Sent even when the request id is blank or repeated; with a blank id
                    // requestId is left unchanged.
                    pushGetDetailMessage(r);
                    break;

                case REQUEST_TYPE_PAUSE:
                    LogUtils.d(LOG_TAGS, "收到" + REQUEST_TYPE_PAUSE);
                    // Set even with no session, so doSubmit can pause an upload that starts later.
                    isPause = true;
                    if (0 != sessionId) {
                        activityManager.getNetworkBridge().pauseSession(sessionId);
                        LogUtils.d(LOG_TAGS, "暂停session：" + sessionId);
                    } else {
                        LogUtils.d(LOG_TAGS, "收到暂停指令，但是sessionId不存在或还未开始发送");
                    }
                    break;

                case REQUEST_TYPE_RESUME:
                    LogUtils.d(LOG_TAGS, "收到" + REQUEST_TYPE_RESUME);
                    // The flag is cleared even with no session yet, so a later upload is not
                    // paused by an earlier pause.
                    isPause = false;
                    if (0 != sessionId) {
                        activityManager.getNetworkBridge().resumeSession(sessionId);
                        LogUtils.d(LOG_TAGS, "恢复session：" + sessionId);
                    } else {
                        LogUtils.d(LOG_TAGS, "收到继续指令，但是sessionId不存在");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds a "get" SubmitDetail with the exam id, extra and request id, wraps it as a
     * "SubmitDetail" player event for the current question, and nests its JSON inside a
     * "DispatcherH5" event sent to the activity.
     */
    private void pushGetDetailMessage(ExerciseDetailRequest r) {
        PlayerEventData<SubmitDetail> data = new PlayerEventData<SubmitDetail>();
        data.setType(EVENT_TYPE_GET_DETAIL);
        SubmitDetail sd = new SubmitDetail();
        sd.setExamId(parentAct.getTargetActivityId());
        sd.setExtra(r.getExtra());
        sd.setRequestId(r.getRequestId());
        data.setValue(sd);
        PlayerEvent dispatcherEvent = PlayerEventFactory.createPlayerEvent("SubmitDetail", data,
                parentAct.getLessonState().getQuestionId());
        PlayerEvent event = new PlayerEvent();
        event.setEventName("DispatcherH5");
        event.setEventData(IcrJsonUtils.toJson(dispatcherEvent));
        activityManager.sendMessageToActivity(MessageFactory.createMessage("ActivityPlayerEvent", event));
    }

    /**
     * Checks the event, the parent state and the request id, then sends one request listing each
     * answer file's metadata together with all file bytes in the same order.
     */
    @MsgHandler(eventType = "SubmitDetail", msgType = "PlayerEvent")
    public void doSubmit(Message msg) {
        LogUtils.d(LOG_TAGS, "ExerciseSubmitDetail 提交详细答案 ...");

        PlayerEvent event = MessageFactory.createFromProperties(msg, PlayerEvent.class);
        if (event != null) {
            if (parentAct == null) {
                LogUtils.d(LOG_TAGS, "父活动不存在");
            } else {
                PlayerEventData<SubmitDetail> data = PlayerEventFactory.getEventDataObject(event, SubmitDetail.class);
                if (checkSubmitData(data)) {
                    ExerciseState state = (ExerciseState) parentAct.getState();
                    // Uploads only in EXAMING, HAND_IN or RESULT_PUBLISHED; in any other state the
                    // submit is dropped without a log.
                    if (state == ExerciseState.EXAMING || state == ExerciseState.HAND_IN
                            || state == ExerciseState.RESULT_PUBLISHED) {
                        SubmitDetailRequest request = new SubmitDetailRequest();
                        request.setType(REQUEST_TYPE_SUBMIT_DETAIL);

                        String sendRequestId = data.getValue().getRequestId();
                        // A blank request id is only logged and the upload still goes ahead; a
                        // non-blank one must equal requestId.
                        if (StringUtils.isBlank(sendRequestId)) {
                            LogUtils.d(LOG_TAGS, "提交的数据没有requestId");
                        } else {
                            if (!TextUtils.equals(requestId, sendRequestId)) {
                                LogUtils.d(LOG_TAGS, "提交requestId：" + sendRequestId + "与当前requestId：" + requestId
                                        + "不符，不作处理");
                                return;
                            }
                        }

                        // Holds all files joined in list order, and the sizes in
                        // request.getData(), in the same order, mark where each file ends: files
                        // of 100 and 50 bytes give a 150-byte payload with sizes 100 and 50.
                        byte[] bytes = null;
                        for (SubmitDetail.FileData f : data.getValue().getAnswerFiles()) {
                            String fileName = f.getUrl();
                            LogUtils.d(LOG_TAGS, "文件路径：" + fileName);
                            byte[] bytes2;
                            try {
                                bytes2 = FileUtils.readFromFileByteArray(fileName);
                            } catch (IOException e) {
                                LogUtils.d(LOG_TAGS, "读取文件出错");
                                e.printStackTrace();
                                // One unreadable file aborts the whole submit, so nothing is sent
                                // and sessionId is unchanged.
                                return;
                            }

                            SubmitDetailRequest.FileRequest fr = new SubmitDetailRequest.FileRequest();
                            fr.setType(f.getType());
                            fr.setMd5(MD5Util.bytes2MD5(bytes2));
                            fr.setExtra(f.getExtra());
                            fr.setMeta(f.getMeta());
                            fr.setSize(bytes2.length);

                            if (bytes == null) {
                                bytes = bytes2;
                            } else {
                                // Each append copies everything gathered so far into a new array.
                                bytes = append(bytes, bytes2);
                            }
                            request.getData().add(fr);
                        }

                        NetworkMessage submitMessage = createRequestMessageWithoutProperties();
                        submitMessage.setProperties(IcrJsonUtils.toJson(request));
                        int dataLength = 0;
                        // With no answer files, bytes stays null and is passed to sendData as null
                        // with length 0.
                        if (bytes == null) {
                            dataLength = 0;
                        } else {
                            dataLength = bytes.length;
                        }
                        LogUtils.d(LOG_TAGS, "开始sendData，Data长度" + dataLength);
                        LogUtils.dTest("上传答案大小：" + dataLength + "B ");

                        // The returned id becomes the target of later pause, resume and cancel
                        // calls.
                        sessionId = activityManager.getNetworkBridge().sendData(submitMessage, bytes,
                                new IMessageSendCallback() {

                                    @Override
                                    public void onTimeOut() {
                                    }

                                    @Override
                                    public void onSendComplete(boolean bResult, int nResult) {
                                        // Cleared on both success and failure, so later pause or
                                        // resume commands are only logged.
                                        sessionId = 0;
                                        if (!bResult) {
                                            LogUtils.d(LOG_TAGS, "学生端发送答题失败");
                                        } else {
                                            LogUtils.d(LOG_TAGS, "提交答案从自组网发送成功");
                                            LogUtils.dTest("上传答案耗时 "
                                                    + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");

                                        }
                                    }
                                });

                        // Applies a pause that arrived before this upload began.
                        if (isPause) {
                            LogUtils.d(LOG_TAGS, "立刻暂停");
                            activityManager.getNetworkBridge().pauseSession(sessionId);

                        }

                    }
                } else {
                    LogUtils.d(LOG_TAGS, "消息解析出错");
                }
            }

        }

    }

    /**
     * The message carries this activity's type code and the parent's target activity id; the
     * caller fills in the properties.
     */
    private NetworkMessage createRequestMessageWithoutProperties() {
        NetworkMessage requestMessage = new NetworkMessage();
        requestMessage.setActivityType(getActivityType().getCode());
        requestMessage.setActivityId(parentAct.getTargetActivityId());
        return requestMessage;
    }

    /**
     * 检查提交详细答案数据是否齐全正确
     */
    private boolean checkSubmitData(PlayerEventData<SubmitDetail> data) {
        boolean legal = false;
        if (data == null) {
            LogUtils.d(LOG_TAGS, "数据为空");
        } else if (!TextUtils.equals(data.getType(), EVENT_TYPE_SUBMIT)) {
            LogUtils.d(LOG_TAGS, "数据type不正确");

        } else {
            SubmitDetail submit = data.getValue();
            if (submit == null) {
                LogUtils.d(LOG_TAGS, "数据value为空");
            } else {
                // A missing request id is only logged; the data still counts as legal.
                if (StringUtils.isBlank(submit.getRequestId())) {
                    LogUtils.d(LOG_TAGS, "数据requestId为空");
                }
                legal = true;
            }
        }

        return legal;
    }

    /**
     * Returns a new array with appended placed after original: 3 bytes plus 2 bytes give 5, with
     * appended starting at index 3.
     */
    private static byte[] append(byte[] original, byte[] appended) {
        byte[] newByte = new byte[original.length + appended.length]; // 新分配数组
        System.arraycopy(original, 0, newByte, 0, original.length); // 复制original数组的数据
        System.arraycopy(appended, 0, newByte, original.length, appended.length); // 复制appended数组的数据
        return newByte;
    }

    /**
     * Saves the upload state as JSON so that restoreLocalState can bring back control of the
     * session.
     */
    @Override
    public String getStateData() {
        StateData sd = new StateData();
        sd.setSessionId(sessionId);
        sd.setIsPause(isPause);
        sd.setRequestId(requestId);
        return IcrJsonUtils.toJson(sd);
    }

    /**
     * JSON shape written by getStateData and read by restoreLocalState.
     */
    public static class StateData {
        private String  requestId;
        private long    sessionId;
        private boolean isPause;

        public String getRequestId() {
            return requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public boolean getIsPause() {
            return isPause;
        }

        public void setIsPause(boolean isPause) {
            this.isPause = isPause;
        }
    }

    @Override
    public void restoreLocalState(ActivityStateInfo stateInfo) {
        StateData sd = IcrJsonUtils.createFromJson(stateInfo.getData(), StateData.class);
        // Restores only when a nonzero session was saved; otherwise the fields are left as they
        // are.
        if (sd == null || sd.getSessionId() == 0) {
            // no state to restore
        } else {
            this.sessionId = sd.getSessionId();
            this.isPause = sd.getIsPause();
            requestId = sd.getRequestId();
        }

    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        // Returns the same listener for every session id, and null before onBeforeStart has run.
        return listener;
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        // Only a paused live session is resumed and then cancelled here; an upload that is not
        // paused is left running.
        if (isPause &&  sessionId > 0) {
            LogUtils.d(LOG_TAGS, "活动结束 sessionId：" + sessionId + "还处于暂停状态，手动resume并cancel");
            activityManager.getNetworkBridge().resumeSession(sessionId);
            activityManager.getNetworkBridge().cancelSend(sessionId);
            isPause = false;
            sessionId = 0;
        }
        return super.onFinish(triggerParams);
    }
}
