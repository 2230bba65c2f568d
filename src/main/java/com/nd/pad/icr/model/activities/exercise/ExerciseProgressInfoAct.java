/*
 * Answers a teacher's request for students' answer progress in an exercise run by a parent
 * ExerciseAct. The command listener, built only when onBeforeStart accepts the start, passes
 * requests to onRequestExerciseInfo, which keeps the request in mTeacherRequest and either
 * forwards an "ExamProgress" request to the loaded courseware or replies at once with code UNLOAD.
 * The courseware's answer arrives through doExerciseInfoReport, which validates it and lets
 * parseData build a report of per-entry MD5 and size plus a byte payload of the changed entries.
 * mTeacherRequest is shared by both halves: each report is compared against the latest stored
 * request.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExamProgressData;
import com.nd.pad.icr.model.exercise.ExamProgressDataInfo;
import com.nd.pad.icr.model.exercise.ExerciseProgressInfoReport;
import com.nd.pad.icr.model.exercise.ExerciseProgressInfoRequest;
import com.nd.pad.icr.model.exercise.ExerciseProgressInfoResponse;
import com.nd.pad.icr.model.exercise.ExerciseProgressInfoTeacherRequest;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.ArrayUtils;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ClassAct(actType = ActType.EXERCISE_PROGRESS, parentActType = ActType.EXERCISE, parentRef = ActivityRefType.DEPENDENCY)
public final class ExerciseProgressInfoAct extends BaseClassAct {
    private ExerciseAct parentAct;
    private static final LogTag[] LOG_TAG = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE};
    private ICommandReceivedListener listener;
    /**
     * Latest request whose activity id matched; written before validation, so a payload that
     * parses to null clears any earlier request and the next report then finishes the activity.
     */
    private ExerciseProgressInfoTeacherRequest mTeacherRequest;

    @Override
    protected boolean onBeforeStart(TriggerParams params) {
        boolean canStart = false;

        // Same start gate as the hand-in activity: HANDLE refuses, RESTORING accepts only
        // STATE_SYNC_CREATE.
        if (activityManager.getCurrentState() == ClassState.HANDLE) {
            LogUtils.d(LOG_TAG, "挂起状态下不允许进入");
        } else if (activityManager.getCurrentState() == ClassState.RESTORING && params.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(LOG_TAG, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
        } else {
            listener = new ICommandReceivedListener() {

                @Override
                public void onMessageReceived(long sessionId, NetworkMessage networkMessage) {
                    onRequestExerciseInfo(networkMessage);
                }
            };
            canStart = true;
        }
        return canStart;
    }

    @Override
    protected void onAfterStart(TriggerParams params) {
        this.parentAct = (ExerciseAct) this.getParent();
    }

    private void onRequestExerciseInfo(NetworkMessage message) {
        LogUtils.d(LOG_TAG, "请求获取作答信息...");
        // Null or blank-id messages are dropped without finishing, unlike mismatched ids in the
        // hand-in activity.
        if (message == null || StringUtils.isBlank(message.getActivityId())) {
            LogUtils.d(LOG_TAG, "getActivityId is  null");
            return;
        }
        if (message.getActivityId().equals(parentAct.getTargetActivityId())) {
            mTeacherRequest = message.getPropertiesObject(ExerciseProgressInfoTeacherRequest.class);
            if (checkRequest(mTeacherRequest)) {
                final Message requestMessage = createRequestMessage(mTeacherRequest);
                SessionContext context = ClassroomManager.getInstance().getSessionContext();
                boolean isCoursewareLoaded = context.isCoursewareLoaded();
                // When courseware is not loaded, the teacher gets an UNLOAD report straight away;
                // passing null data makes sendInfoToTeacher use sendCommand with no binary
                // payload.
                if (isCoursewareLoaded) {
                    activityManager.sendMessageToActivity(requestMessage);
                    LogUtils.w(LOG_TAG, "发送给module Summary:" + mTeacherRequest.getSummary());
                } else {
                    ExerciseProgressInfoReport report = new ExerciseProgressInfoReport();
                    report.setCode(ExerciseProgressInfoReport.UNLOAD);
                    NetworkMessage networkMessage = new NetworkMessage();
                    networkMessage.setActivityType(getActivityType().getCode());
                    networkMessage.setActivityId(parentAct.getTargetActivityId());
                    networkMessage.setProperties(IcrJsonUtils.toJson(report));
                    sendInfoToTeacher(networkMessage, null);
                    LogUtils.w(LOG_TAG, "课件未加载");
                }
            } else {
                LogUtils.w(LOG_TAG, "消息不完整，取消获取答题情况请求");
            }
        } else {
            LogUtils.w(LOG_TAG, "指令不属于当前活动，当前活动id："
                    + parentAct.getTargetActivityId() + "指令id：" + message.getActivityId());
        }
    }

    /**
     * Only rejects a null request; summary, params and dataInfo may be absent, and parseData
     * guards the missing dataInfo case.
     */
    private boolean checkRequest(ExerciseProgressInfoTeacherRequest exerciseTeacherRequest) {
        boolean checkResult = true;
        if (exerciseTeacherRequest == null) {
            LogUtils.d(LOG_TAG, "消息为空");
            checkResult = false;
        }
        return checkResult;
    }

    /**
     * The courseware request carries the parent's target id as exam id, the teacher's summary as
     * history summary and the teacher's params unchanged; the player event is tagged with the
     * lesson's question id.
     */
    private Message createRequestMessage(ExerciseProgressInfoTeacherRequest exerciseTeacherRequest) {
        PlayerEventData<ExerciseProgressInfoRequest> eventData = new PlayerEventData<ExerciseProgressInfoRequest>();
        ExerciseProgressInfoRequest exerciseInfoRequest = new ExerciseProgressInfoRequest();
        ExerciseAct act = (ExerciseAct) getParent();
        exerciseInfoRequest.setExamId(act.getTargetActivityId());
        exerciseInfoRequest.setHistorySummary(exerciseTeacherRequest.getSummary());
        exerciseInfoRequest.setParams(exerciseTeacherRequest.getParams());
        eventData.setValue(exerciseInfoRequest);
        eventData.setType("request");
        PlayerEvent playerEvent = PlayerEventFactory.createPlayerEvent("ExamProgress", eventData, act.getLessonState().getQuestionId());
        return MessageFactory.createMessage("ActivityPlayerEvent", playerEvent);
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return listener;
    }

    /**
     * Courseware reply to the request sent by onRequestExerciseInfo. A missing stored request or
     * failed checkData finishes the activity, while a missing parent only returns; a successful
     * report does not finish, so further requests can be served.
     */
    @MsgHandler(eventType = "ExamProgress", msgType = "PlayerEvent")
    public void doExerciseInfoReport(Message msg) {
        LogUtils.d(LOG_TAG, "上报答题情况" + msg);
        PlayerEvent playerEvent = MessageFactory
                .createFromProperties(msg, PlayerEvent.class);

        if (mTeacherRequest == null) {
            LogUtils.d(LOG_TAG, "mTeacherRequest is null");
            finish();
            return;
        }
        if (parentAct == null) {
            LogUtils.d(LOG_TAG, "父活动不存在");
            return;
        }
        PlayerEventData<ExerciseProgressInfoResponse> data = PlayerEventFactory.getEventDataObject(
                playerEvent, ExerciseProgressInfoResponse.class);

        if (!checkData(data)) {
            finish();
            return;
        }
        ExerciseProgressInfoResponse valueInfo = data.getValue();
        //处理信息
        ExerciseProgressInfoReport exerciseReport = new ExerciseProgressInfoReport();
        //处理 data 数据并组装上报数据
        final byte[] dataSet = parseData(valueInfo, exerciseReport);
        //设置参数响应代码
        exerciseReport.setCode(ExerciseProgressInfoReport.SUCCESS);
        NetworkMessage networkMessage = new NetworkMessage();
        networkMessage.setActivityType(getActivityType().getCode());
        networkMessage.setActivityId(parentAct.getTargetActivityId());
        //设置数据为 ExerciseReport 的json
        networkMessage.setProperties(IcrJsonUtils.toJson(exerciseReport));
        LogUtils.d(LOG_TAG, "上报Summary" + exerciseReport.getSummary());
        // dataSet stays null when the summary matched, dataInfo was missing or no entry had new
        // bytes, and then only the JSON report is sent; otherwise the concatenated bytes travel
        // with it.
        sendInfoToTeacher(networkMessage, dataSet);
    }

    /**
     * 处理发送给teacher的data
     */
    private byte[] parseData(ExerciseProgressInfoResponse valueInfo, ExerciseProgressInfoReport exerciseReport) {
        //根据老师下发的json 组装数据data
        byte[] dataSet = null;
        // Builds the report by comparing each courseware entry's content MD5 with the MD5s the
        // teacher already holds, and returns the bytes of the entries the teacher lacks.
        List<ExamProgressData> dataInfo = valueInfo.getDataInfo();
        exerciseReport.setSummary(valueInfo.getSummary());
        // A non-empty summary equal to the teacher's history summary means nothing changed: the
        // report keeps only the summary and no dataInfo, and no bytes are returned.
        if (!TextUtils.isEmpty(exerciseReport.getSummary()) && TextUtils.equals(mTeacherRequest.getSummary(), exerciseReport.getSummary())) {
            return dataSet;
        }
        if (dataInfo == null) {
            LogUtils.d(LOG_TAG, "dataInfo 空");
            return dataSet;
        }
        ExamProgressDataInfo examProgressDataInfo = new ExamProgressDataInfo();
        List<ExamProgressData> dataList = new ArrayList<ExamProgressData>();
        //取出老师下发的md5集合
        Set<String> dataMd5Set = new HashSet<String>();
        // MD5s the teacher already has; empty when the teacher sent none, so every readable entry
        // then counts as new.
        if (mTeacherRequest.getDataInfo() != null && mTeacherRequest.getDataInfo().getData() != null && mTeacherRequest.getDataInfo().getData().size() > 0) {
            List<ExamProgressData> teacherDataList = mTeacherRequest.getDataInfo().getData();
            String subDataMd5;
            for (ExamProgressData subData : teacherDataList) {
                subDataMd5 = subData.getMd5();
                dataMd5Set.add(subDataMd5);
            }
        }

        ExamProgressData examProgressData;
        String type;
        String data;
        String url;
        for (int i = 0; i < dataInfo.size(); i++) {
            try {
                //获取作答数据的类型
                examProgressData = dataInfo.get(i);
                type = examProgressData.getType();
                data = examProgressData.getData();
                url = examProgressData.getUrl();
                byte[] dataByte = null;
                //获取data 或者url中的数据
                if (url != null && !TextUtils.isEmpty(url)) {
                    dataByte = FileUtils.readFromFileByteArray(url);
                } else if (data != null) {
                    dataByte = data.getBytes();
                }
                //封装 ExamProgressData
                ExamProgressData examProgressDataSet = new ExamProgressData();
                examProgressDataSet.setType(type);
                // Nothing to read gives size 0 and an empty MD5, which the teacher cannot match
                // against a stored entry.
                if (dataByte == null) {
                    //url 读取结果为空或者 data 为空
                    examProgressDataSet.setSize(0);
                    examProgressDataSet.setMd5("");
                    LogUtils.w(LOG_TAG, "数据读取为空");
                } else {
                    String md5 = MD5Util.bytes2MD5(dataByte);
                    LogUtils.d(LOG_TAG, "换算 md5：" + md5);
                    examProgressDataSet.setMd5(md5);
                    // Known content is reported with size 0 and adds no bytes; new content reports
                    // its length and is appended. Example: entries of 10, 20 and 30 bytes where
                    // only the second MD5 is known give sizes 10, 0, 30 and a 40-byte payload,
                    // with the third entry starting at offset 10, so the sizes in entry order mark
                    // each span.
                    if (dataMd5Set.contains(md5)) {
                        //md5 一致的情况
                        examProgressDataSet.setSize(0);
                        LogUtils.d(LOG_TAG, "一致数据 设置 size 0 url：" + url);
                    } else {
                        //md5 不一致的情况
                        LogUtils.d(LOG_TAG, "新增修改数据 设置 实际size " + dataByte.length + "url" + url);
                        examProgressDataSet.setSize(dataByte.length);
                        //set data
                        dataSet = ArrayUtils.addAll(dataSet, dataByte);
                    }
                }
                dataList.add(examProgressDataSet);
            } catch (IOException e) {
                // A read error affects only this entry. It is reported like unreadable content,
                // with size 0 and an empty MD5, and the remaining entries are still processed.
                LogUtils.w(LOG_TAG, "数据读取异常 中断处理");
                ExamProgressData failedDataSet = new ExamProgressData();
                failedDataSet.setType(dataInfo.get(i).getType());
                failedDataSet.setSize(0);
                failedDataSet.setMd5("");
                dataList.add(failedDataSet);
            }
        }
        // The list holds one entry per courseware entry, in the same order, including failed
        // reads.
        examProgressDataInfo.setData(dataList);
        exerciseReport.setDataInfo(examProgressDataInfo);
        return dataSet;
    }

    /**
     * Chooses sendCommand for a report without payload and sendData when bytes are attached; both
     * callbacks only log the outcome and nothing is retried.
     */
    private void sendInfoToTeacher(NetworkMessage networkMessage, byte[] data) {
        if (data == null) {
            LogUtils.d(LOG_TAG, "sendCommand ");
            activityManager.getNetworkBridge().sendCommand(networkMessage, new IMessageSendCallback() {

                @Override
                public void onTimeOut() {
                    LogUtils.d(LOG_TAG, " 超时");
                }

                @Override
                public void onSendComplete(boolean isSuccess, int errorCode) {
                    if (!isSuccess) {
                        LogUtils.d(LOG_TAG, " 自组网上报失败");
                    } else {
                        LogUtils.d(LOG_TAG, " 自组网上报成功");
                    }
                }
            });
        } else {
            LogUtils.d(LOG_TAG, "sendData ");
            activityManager.getNetworkBridge().sendData(networkMessage, data, new IMessageSendCallback() {

                @Override
                public void onTimeOut() {
                    LogUtils.d(LOG_TAG, " 超时");
                }

                @Override
                public void onSendComplete(boolean isSuccess, int errorCode) {
                    if (!isSuccess) {
                        LogUtils.d(LOG_TAG, " 自组网上报失败");
                    } else {
                        LogUtils.d(LOG_TAG, " 自组网上报成功");
                    }
                }
            });
        }
    }

    /**
     * Accepts only data with a non-blank type and a value whose non-blank exam id equals the
     * parent lesson state's exam id; the type's content itself is not checked.
     */
    private boolean checkData(PlayerEventData<ExerciseProgressInfoResponse> data) {
        boolean result = false;
        if (data == null) {
            LogUtils.d(LOG_TAG, "消息为空");
        } else if (StringUtils.isBlank(data.getType())) {
            LogUtils.d(LOG_TAG, "type为空");
        } else {
            ExerciseProgressInfoResponse exerciseReportValue = data.getValue();
            if (exerciseReportValue == null) {
                LogUtils.d(LOG_TAG, "value为空");
            } else if (StringUtils.isBlank(exerciseReportValue.getExamId())) {
                LogUtils.d(LOG_TAG, "examId为空");
            } else if (!exerciseReportValue.getExamId().equals(parentAct.getLessonState().getExamId())) {
                LogUtils.d(LOG_TAG, "examId非当前练习");
            } else {
                result = true;
            }
        }
        return result;
    }
}
