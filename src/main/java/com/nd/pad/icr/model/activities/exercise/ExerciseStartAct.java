/*
 * Starts an in-class exercise from a network request in one of two ways. A plain command goes
 * through CmdListener to doStartExercise, which checks the request, records it in the parent's
 * lesson state and sends an "ActivityPlayerEvent" at once. A request with attached data goes
 * through DataReceivedListener. onBegin validates the request, keeps it in requestWithFiles,
 * switches the class into the exercise and cancels any restore. onSuccess passes the bytes to
 * ExerciseFilesHandle, whose extraction callbacks mark file descriptions ready, and
 * tryToSendPlayerEvent sends the event once none is left unready. The parent act, the stored
 * request and the handler's file descriptions are shared across these callbacks.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityRefType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseStartRequest;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.ExamCallback;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 随堂练习-进入
 */
@ClassAct(
        actType = ActType.EXERCISE_START,
        parentActType = ActType.EXERCISE,
        parentRef = ActivityRefType.CREATE)
public final class ExerciseStartAct extends BaseClassAct {
    private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY, LogTag.EXERCISE };

    private ExerciseAct parentAct;
    private ICommandReceivedListener cmdListener;
    private IDataReceivedListener dataListener;
    /**
     * Parsed in onBegin and read later by onSuccess and sendPlayerEvent; it stays null until a
     * data transfer begins.
     */
    private ExerciseStartRequest requestWithFiles;

    /**
     * On error the whole parent exercise is finished, not just this act; on success the readiness
     * check is run again.
     */
    private ExerciseFilesHandle mExerciseFilesHandle = new ExerciseFilesHandle(new ExerciseFilesHandle.HandleCallBack() {
        @Override
        public void onError() {
            parentAct.finish();
        }

        @Override
        public void onSuccess() {
            tryToSendPlayerEvent();
        }
    });


    /**
     * Called once per extracted archive. The archive is matched to a description by URL, and
     * status 1 marks that description ready.
     */
    private ExtractQuestionCallBack mExtractFinishCallBack = new ExtractQuestionCallBack() {

        @Override
        public void onFinishExtract(ExtractQuestionFileInfo extractQuestionFileInfo) {
            LogUtils.d(LOG_TAGS, "文件：" + extractQuestionFileInfo.getZipFilePath() + "解压完成");
            boolean isFound = false;
            for (FileDataDescription fileDataDescription : mExerciseFilesHandle.getDataRecFiles()) {
                // The break stops at the first match, so if two descriptions share a URL only the
                // first is marked.
                if (fileDataDescription.getUrl().equals(extractQuestionFileInfo.getFileDataDescription().getUrl())) {
                    fileDataDescription.setStatus(1);
                    isFound = true;
                    break;
                }
            }
            // An archive with no matching description never triggers a send.
            if (isFound) {
                tryToSendPlayerEvent();
            } else {
                LogUtils.d(LOG_TAGS, "文件：" + extractQuestionFileInfo.getZipFilePath() + "未找到对应文件描述信息，不尝试发送playerevent");
            }
        }

        @Override
        public void onError() {
            LogUtils.d(LOG_TAGS, "解压出现异常，结束活动");
            parentAct.finish();
        }
    };

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        boolean continueStart = false;
        if (activityManager.getCurrentState() == ClassState.HANDLE) {
            LogUtils.d(LOG_TAGS, "挂起状态下不允许进入");
        } else if (activityManager.getCurrentState() == ClassState.RESTORING
                && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(LOG_TAGS, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
        } else {
            // Both listeners exist only after an accepted start; otherwise the getters below
            // return null.
            cmdListener = new CmdListener();
            dataListener = new DataReceivedListener();
            continueStart = true;
        }
        return continueStart;
    }

    /**
     * 尝试发送PlayerEvent
     */
    private void tryToSendPlayerEvent() {
        // Starts true, so an empty description list sends at once. A status of 0 means not ready,
        // and any other value counts as ready. For example, statuses [1, 0, 1] stop at the second
        // entry and nothing is sent; [1, 1] sends.
        boolean allReady = true;
        for (FileDataDescription fileDataDescription : mExerciseFilesHandle.getDataRecFiles()) {
            if (fileDataDescription.getStatus() == 0) {
                allReady = false;
                LogUtils.d(LOG_TAGS, "文件：" + fileDataDescription.getUrl() + " 未准备就绪");
                break;
            }
        }
        if (allReady) {
            LogUtils.d(LOG_TAGS, "所有文件准备就绪");
            sendPlayerEvent();
        }
    }

    /**
     * 发送player event
     */
    private void sendPlayerEvent() {
        // Extraction completes asynchronously, so the class state is checked again at send time;
        // outside EXERCISING this only logs.
        if (activityManager.getCurrentState() == ClassState.EXERCISING) {
            // The request stored in onBegin is validated again before it is used.
            if (checkStartData(requestWithFiles)) {
                parentAct.changeExamState(ExerciseState.EXAMING);
                if (mExerciseFilesHandle != null && mExerciseFilesHandle.getDataRecFiles() != null) {
                    LogUtils.d(LOG_TAGS, "FileDataDescription：" + IcrJsonUtils.toJson(mExerciseFilesHandle.getDataRecFiles()));
                }
                if (mExerciseFilesHandle != null && mExerciseFilesHandle.getDataRecFiles() != null) {
                    // With files present their descriptions are stored in the lesson state; with
                    // null the overload skips the file list.
                    setExerciseLesson(requestWithFiles, mExerciseFilesHandle.getDataRecFiles());
                } else {
                    setExerciseLesson(requestWithFiles, null);
                }

                // The lesson state and local state are already updated at this point, so the data
                // is kept even when only the toast is shown.
                if (ClassroomManager.getInstance().getSessionContext().isCoursewareLoaded()) {
                    Message msg = createStartRequestMessage(requestWithFiles, mExerciseFilesHandle.getDataRecFiles());
                    activityManager.sendMessageToActivity(msg);
                    LogUtils.d(LOG_TAGS, "已向act发出 ACT_PLAYER_EVENT 消息");
                } else {
                    ActivityUtils.showToast(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.teacher_already_start_exam));
                    LogUtils.d(LOG_TAGS, "已收到发题指令，等待课件加载完成后显示。");
                }
            }
        } else {
            LogUtils.d(LOG_TAGS, "当前课堂状态不是随堂练习");
        }
        // Runs on every branch, so the act ends after its one attempt to send.
        finish();
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        // The listeners and callbacks dereference parentAct, so they depend on this assignment.
        parentAct = (ExerciseAct)getParent();
        LogUtils.dTest("进入【随堂练习】");
    }

    /**
     * Handles a start command that carries no file data. The target id is set before validation.
     * Invalid data only submits the exception: the class does not enter the exercise and no
     * restore is cancelled, as when data with files is rejected.
     */
    private void doStartExercise(NetworkMessage message) {
        LogUtils.d(LOG_TAGS, " start..");
        // The state check comes before anything else, so a refused start leaves the parent's
        // target id unchanged.
        if (activityManager.getCurrentState().canStartExercise()) {
            parentAct.setTargetActivityId(message.getActivityId());

            ExerciseStartRequest esr = message.getPropertiesObject(ExerciseStartRequest.class);
            if (checkStartData(esr)) {
                // Order here is exam state, lesson state, player message, then class state and
                // restore cancel. On the data path, class state and cancel happen in onBegin,
                // before any file arrives.
                parentAct.changeExamState(ExerciseState.EXAMING);
                setExerciseLesson(esr);
                if (ClassroomManager.getInstance().getSessionContext().isCoursewareLoaded()) {
                    // No data payload on this path, so no file descriptions are sent.
                    Message msg = createStartRequestMessage(esr, null);
                    activityManager.sendMessageToActivity(msg);
                    LogUtils.d(LOG_TAGS, "已向act发出 ACT_PLAYER_EVENT 消息");
                } else {
                    ActivityUtils.showToast(AppApplication.getAppContext(), AppApplication.getAppContext().getString(R.string.teacher_already_start_exam));
                    LogUtils.d(LOG_TAGS, "已收到发题指令，等待课件加载完成后显示。");
                }
                activityManager.getCurrentState().startExercise();

                // CLASS_STATE_SYNC_CANCEL
                cancelSync();
            } else {
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.EXERCISE_START_DATA_INVALID, null, null);
            }
        } else {
            // buildInfo with null starts a new map; the second call passes that same map to add
            // the method name.
            Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                    ExceptionSubmitConstant.InfoKey.CLASS_STATE.name(),
                    activityManager.getCurrentState().getStateName());
            ExceptionSubmitter.buildInfo(info,
                    ExceptionSubmitConstant.InfoKey.EXCEPTION_METHOD.name(),
                    "doStartExercise");

            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.EXERCISE_START_DISALLOWED, info);

            LogUtils.d(LOG_TAGS, "当前课堂状态不能切换到随堂练习");
        }

        // Ends the act after one command, whether it was accepted, invalid or refused.
        finish();
    }

    // CLASS_STATE_SYNC_CANCEL
    private void cancelSync() {
        LogUtils.d(LOG_TAGS, "取消状态恢复（如果有的话）");
        // A message built from its name alone, with no payload.
        Message cancelSyncMessage = MessageFactory.createMessage("ClassStateSyncCancel");
        activityManager.sendMessageToActivity(cancelSyncMessage);
    }

    /**
     * Leaves the lesson state's file list as it was; only the data-path overload sets files.
     */
    private void setExerciseLesson(ExerciseStartRequest esr) {
        parentAct.getLessonState().setStartTimestamp(esr.getStartTimestamp());
        parentAct.getLessonState().setQuestionId(esr.getPageName());
        parentAct.getLessonState().setExamId(parentAct.getTargetActivityId());
        parentAct.getLessonState().setExtendData(esr.getExtendData());
        activityManager.updateLocalState();
    }

    private void setExerciseLesson(ExerciseStartRequest esr, ArrayList<FileDataDescription> files) {
        parentAct.getLessonState().setStartTimestamp(esr.getStartTimestamp());
        parentAct.getLessonState().setQuestionId(esr.getPageName());
        parentAct.getLessonState().setExamId(parentAct.getTargetActivityId());
        parentAct.getLessonState().setExtendData(esr.getExtendData());
        if (null != files) {
            // A new list, so adding or removing elements in the handler's list later does not
            // change the lesson state.
            parentAct.getLessonState().setFiles(new ArrayList<FileDataDescription>(files));
        }
        activityManager.updateLocalState();
    }

    private Message createStartRequestMessage(ExerciseStartRequest esr, ArrayList<FileDataDescription> files) {
        PlayerEventData<ExamCallback> data = new PlayerEventData<>();
        ExamCallback examCallback = new ExamCallback();
        // The type has passed checkStartData, so it is non-blank. The page name serves both as the
        // question id and as the factory's page argument.
        data.setType(esr.getType());
        examCallback.getData().setExamId(parentAct.getTargetActivityId());
        examCallback.getData().setQuestionId(esr.getPageName());
        examCallback.getData().setStartTimestamp(esr.getStartTimestamp());
        examCallback.getData().setExtendData(esr.getExtendData());
        // May be null on the plain command path.
        examCallback.getData().setFiles(files);
        examCallback.setResult(true);
        data.setValue(examCallback);
        PlayerEvent event = PlayerEventFactory.createPlayerEvent(
                "ExamCallback", data, esr.getPageName());

        return MessageFactory.createMessage("ActivityPlayerEvent", event);
    }

    /**
     * Valid means non-null, a non-blank type and a timestamp above zero. For example, type "x"
     * with timestamp 0 is rejected.
     */
    private boolean checkStartData(ExerciseStartRequest esr) {
        boolean isValid = false;
        if (esr == null) {
            LogUtils.d(LOG_TAGS, "ExerciseStartRequest is null..");
        } else if (StringUtils.isBlank(esr.getType())) {
            LogUtils.d(LOG_TAGS, "ExerciseStartRequest type is null..");
        } else if (esr.getStartTimestamp() <= 0 ) {
            LogUtils.d(LOG_TAGS, "ExerciseStartRequest startTimestamp is null..");
        } else {
            isValid = true;
        }
        return isValid;
    }


    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return cmdListener;
    }

    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return dataListener;
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(LOG_TAGS, "finished.");
        // The file handler is cleared on every finish before the base class handles the trigger.
        mExerciseFilesHandle.clear();
        return super.onFinish(triggerParams);
    }

    public class CmdListener implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            // State is checked again for each message, since it can change after start. Unlike
            // onBeforeStart, every command is ignored while RESTORING.
            if (activityManager.getCurrentState() == ClassState.HANDLE ) {  //挂起状态
                LogUtils.d(LOG_TAGS, "挂起状态不做处理");
            } else if (activityManager.getCurrentState() == ClassState.RESTORING) {  //状态恢复中
                LogUtils.d(LOG_TAGS, "状态恢复中不做处理");
            } else {
                doStartExercise(message);
            }
        }
    }

    public class DataReceivedListener implements IDataReceivedListener {

        /**
         * Used only to log the receive time in onSuccess.
         */
        private long startTimestamp;

        @Override
        public int onBegin(long sessionId, NetworkMessage dataInfo, int dataSize) {
            int resultCode;
            LogUtils.d(LOG_TAGS, "有文件的开始练习消息 begin..");
            startTimestamp = SystemTimeUtil.getUserTime();
            // A refused state returns an error code, and a failed check returns
            // ERROR_INVALID_DATAINFO without switching class state.
            if (activityManager.getCurrentState().canStartExercise()) {
                parentAct.setTargetActivityId(dataInfo.getActivityId());
                LogUtils.d(LOG_TAGS, "targetID " + dataInfo.getActivityId());
                requestWithFiles = dataInfo.getPropertiesObject(ExerciseStartRequest.class);

                if (checkStartData(requestWithFiles)) {
                    activityManager.getCurrentState().startExercise();

                    // CLASS_STATE_SYNC_CANCEL
                    cancelSync();
                    resultCode = DataReceiveCode.ACCEPT.getCode();
                } else {
                    resultCode = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
                }
            } else {
                LogUtils.d(LOG_TAGS, "当前课堂状态不能切换到随堂练习");
                // When the class cannot start, a request for a different activity finishes the
                // parent exercise, while one with the current target id leaves it running.
                // TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(parentAct.getTargetActivityId(), dataInfo.getActivityId())) {
                    parentAct.finish();
                }
                resultCode = DataReceiveCode.ERROR_REC_FILE_LESSON_INFO_NULL.getCode();
            }
            return resultCode;
        }

        @Override
        public void onProgress(long sessionId, int allSize, int recSize) {
        }

        @Override
        public void onSuccess(long sessionId, byte[] data) {
            LogUtils.d(LOG_TAGS, "有文件的开始练习消息 success..");
            // The stored request's file list, the extraction callback and the raw bytes go to the
            // handler; sending waits for the extraction callbacks.
            mExerciseFilesHandle.handle(requestWithFiles.getFiles(), mExtractFinishCallBack, data, requestWithFiles, null);
            LogUtils.dTest("收到耗时 " + (SystemTimeUtil.getUserTime() - startTimestamp) + " ms");
        }

        @Override
        public void onFail(long sessionId) {
            // A failure only logs; it neither finishes this act nor the parent.
            LogUtils.d(LOG_TAGS, "接收数据失败 sessionId:" + sessionId);
        }

        @Override
        public void onCancel(long sessionId) {
            LogUtils.d(LOG_TAGS, "接收数据取消");
            // A cancelled transfer ends the whole parent exercise.
            parentAct.finish();
        }
    }

}
