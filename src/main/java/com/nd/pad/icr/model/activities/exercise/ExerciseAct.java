/*
 * Runs the student side of an in-class exercise as a stateful class activity. It checks the class
 * state before starting, applies exercise state synced from the teacher side into a Lesson, and
 * pushes that Lesson to the UI as a restore player event. When a sync shows that question files or
 * the submitted answer differ from what is held locally, it sends a request command and sets
 * lastSyncType, so DataReceiver sends the incoming transfer to file handling or to answer
 * checking. Files go through ExerciseFilesHandle and the extract callback, which mark each one
 * ready; once none is pending, the answer is fetched if needed, and the outcome is reported as a
 * ClassStateSyncProgress message carrying the sync id. The Lesson, exercise state and target
 * activity id are saved to and restored from JSON through StateData.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.text.TextUtils;

import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.exercise.ExerciseState;
import com.nd.pad.icr.model.exercise.ExerciseSyncState;
import com.nd.pad.icr.model.exercise.FileData;
import com.nd.pad.icr.model.exercise.SendRequest;
import com.nd.pad.icr.model.exercise.SubmitDataRequest;
import com.nd.pad.icr.model.exercise.SyncAnswerResponse;
import com.nd.pad.icr.model.playerevent.PlayerEvent;
import com.nd.pad.icr.model.playerevent.PlayerEventData;
import com.nd.pad.icr.model.playerevent.PlayerEventFactory;
import com.nd.pad.icr.model.playerevent.exercise.ExamCallback;
import com.nd.pad.icr.model.playerevent.state.FileDataDescription;
import com.nd.pad.icr.model.playerevent.state.Lesson;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.IClassState;
import com.nd.pad.icr.model.state.SyncStateProgress;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.SystemTimeUtil;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered for ActType.EXERCISE through the annotation; the state field, activityManager and the
 * target activity id come from the base class.
 */
@ClassAct(actType = ActType.EXERCISE)
public final class ExerciseAct extends BaseClassAct implements IStatefulActivity{
    //LogTag
    private static final LogTag[] LOG_TAGS = {LogTag.CLASS_ACTIVITY,LogTag.EXERCISE};
    //请求发送答案的最大次数
    private static final int REQUEST_ANSWER_MAX_COUNT = 3;
    //请求发送文件的最大次数
    private static final int REQUEST_FILES_MAX_COUNT = 3;
    /**
     * Sent as the SendRequest type and also stored in lastSyncType, so DataReceiver knows an
     * answer transfer is expected.
     */
    private static final String REQUEST_TYPE_QUERY_ANSWER = "query_student_answer";
    /**
     * Sent as the SendRequest type and stored in lastSyncType, so DataReceiver parses the next
     * descriptor as a file list.
     */
    private static final String REQUEST_TYPE_QUERY_FILE = "files";
    /**
     * Player event type sent to the UI when the activity ends.
     */
    private static final String END_TYPE = "end";
    /**
     * Player event type used when the whole Lesson is pushed to the UI.
     */
    private static final String RESTORE_TYPE = "restore";
    /**
     * 课堂状态
     */
    private Lesson lesson;
    /**
     * Created anew in onBeforeStart, so each start drops any file list or expected answer md5 held
     * from an earlier run; null until a start succeeds.
     */
    private IDataReceivedListener dataReceiver;
    /**
     * 是否需要向老师端请求答案
     */
    private boolean isNeedAnswer;
    /**
     * 是否需要向老师端请求文件
     */
    private boolean isNeedFiles;
    /**
     * Resend count for answer requests; both the send callback and retryQueryAnswer check it
     * against REQUEST_ANSWER_MAX_COUNT, so send failures and md5 mismatches share one budget.
     */
    private int requestAnswerCount;
    /**
     * Resend count for file requests, checked against REQUEST_FILES_MAX_COUNT in the same way.
     */
    private int requestFilesCount;
    /**
     * Id of the sync that returned NEED_CALLBACK; every ClassStateSyncProgress carries it so the
     * caller can match the late result.
     */
    private String lastSyncId;
    /**
     * Handles received question files; on error it reports a failed sync and ends the activity, on
     * success it checks again whether every file is ready.
     */
    private ExerciseFilesHandle mExerciseFilesHandle = new ExerciseFilesHandle(
            new ExerciseFilesHandle.HandleCallBack() {
                @Override
                public void onError() {
                    noticeSyncStateResult(false);
                    finish();
                }

                @Override
                public void onSuccess() {
                    tryToSendPlayerEvent();
                }
            }
    );
    /**
     * Runs when one archive finishes extracting: finds its entry in the received list by URL and
     * sets status 1, so tryToSendPlayerEvent can continue once no entry still has status 0.
     */
    private ExtractQuestionCallBack mExtractFinishCallBack =  new ExtractQuestionCallBack() {

        @Override
        public void onFinishExtract(ExtractQuestionFileInfo extractQuestionFileInfo) {
            LogUtils.e(LOG_TAGS,"文件："+extractQuestionFileInfo.getZipFilePath()+"解压完成");
            List<FileDataDescription> recFiles = mExerciseFilesHandle.getDataRecFiles();
            boolean isFound = false;
            for(FileDataDescription f : recFiles){
                // Matched by URL only; the first matching entry is marked and the loop stops.
                if(f.getUrl().equals(extractQuestionFileInfo.getFileDataDescription().getUrl())){
                    f.setStatus(1);
                    isFound =true;
                    break;
                }
            }
            if(isFound) {
                tryToSendPlayerEvent();
            }else{
                LogUtils.e(LOG_TAGS,"文件："+extractQuestionFileInfo.getZipFilePath()+"未找到对应文件描述信息，不尝试发送playerevent");
            }
        }

        @Override
        public void onError() {
            LogUtils.e(LOG_TAGS,"解压出现异常，结束活动");
            // Extraction failure ends the activity; this callback sends no sync result itself.
            finish();
        }
    };


    /**
     * Reacts to the outcome of sending the request command, not to the file transfer. With the
     * count starting at 0, a failed send is resent while the count is below 3, giving up to three
     * resends before failure is reported.
     */
    class SendFileMessageSendCallback implements IMessageSendCallback {
        @Override
        public void onSendComplete(boolean isSuccess, int errorCode) {
            if(!isSuccess) {
                if (requestFilesCount < REQUEST_FILES_MAX_COUNT) {
                    // The resend comes before the counter is raised, so the logged number is the
                    // attempt index counted from 0.
                    doQueryFiles();
                    LogUtils.d(LOG_TAGS,"向老师端请求发送文件:"+ requestFilesCount);
                    requestFilesCount ++;
                } else {
                    LogUtils.d(LOG_TAGS,"已向老师请求" + REQUEST_ANSWER_MAX_COUNT + "次答案文件，放弃");
                    noticeSyncStateResult(false);
                }
                LogUtils.d(LOG_TAGS,"请求教师端发送文件发送失败");
            }else {
                LogUtils.d(LOG_TAGS,"请求教师端发送文件发送成功");
            }
        }

        @Override
        public void onTimeOut() {
        }
    }
    /**
     * Same resend rule as the file callback, applied to answer requests and requestAnswerCount; a
     * successful send is not logged here.
     */
    class SendAnswerMessageSendCallback implements IMessageSendCallback {
        @Override
        public void onSendComplete(boolean isSuccess,int errorCode) {
            if(!isSuccess) {
                if (requestAnswerCount < REQUEST_ANSWER_MAX_COUNT) {
                    doQueryAnswer();
                    LogUtils.d(LOG_TAGS,"向老师端请求发送答案:"+ requestAnswerCount);
                    requestAnswerCount++;
                } else {
                    LogUtils.d(LOG_TAGS,"已向老师请求" + REQUEST_ANSWER_MAX_COUNT + "次答案失败，放弃");
                    noticeSyncStateResult(false);
                }
                LogUtils.d(LOG_TAGS,"请求教师端发送答案失败");
            }
        }

        @Override
        public void onTimeOut() {
        }
    }

    /**
     * 在Activity启动前需要做的准备工作。用户不应直接调用
     * @param params 触发参数
     * @return true 启动成功；false 启动失败
     */
    @Override
    protected boolean onBeforeStart(TriggerParams params) {
        LogUtils.d(LOG_TAGS,"onBeforeStart ..");
        boolean isOK = false;
        ClassState currState = activityManager.getCurrentState();
        // In HANDLE or RESTORING class states only a STATE_SYNC_CREATE trigger may start the
        // exercise; other triggers are refused and only logged.
        if(currState==ClassState.HANDLE&&params.getType()!= TriggerType.STATE_SYNC_CREATE){
            LogUtils.d(LOG_TAGS,"挂起状态下只有服务端状态恢复允许进入，否则禁止");
        }else if(currState==ClassState.RESTORING&&params.getType()!= TriggerType.STATE_SYNC_CREATE){
            LogUtils.d(LOG_TAGS,"处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
        }else if (!currState.canStartExercise()){
            LogUtils.e(LOG_TAGS,"状态机前置条件不符，不允许进入练习状态。当前课堂状态："+activityManager.getCurrentState());
            Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                    ExceptionSubmitConstant.InfoKey.CLASS_STATE.name(), currState.getStateName());
            ExceptionSubmitter.buildInfo(info, ExceptionSubmitConstant.InfoKey.EXCEPTION_METHOD.name(), "onBeforeStart");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_START_DISALLOWED, info);
        }else{
            // Success resets per-run data: an empty Lesson, a new DataReceiver and no pending sync
            // id.
            isOK = true;
            lesson = new Lesson();
            dataReceiver = new DataReceiver();
            lastSyncId = null;
        }
        return isOK;
    }

    @Override
    public void informState() {
        // Sends the Lesson, tagged with the current exercise state name, as a restore player event
        // keyed by question id; with no Lesson it only logs.
        if(lesson!=null) {
            PlayerEventData<Lesson> data = new PlayerEventData<Lesson>();
            data.setType(RESTORE_TYPE);
            data.setItem(state.getStateName());
            long curTime = SystemTimeUtil.getUserTime();
            // A user time of 0 keeps the stored elapsed time; otherwise it is recomputed in whole
            // seconds, e.g. start 1,000,000 ms and now 1,090,500 ms give 90.
            if(curTime!=0){
                lesson.setElpasedTime((int) ((curTime - lesson.getStartTimestamp()) / 1000));
            }
            data.setValue(lesson);
            PlayerEvent event = PlayerEventFactory.createPlayerEvent("Lesson",data,lesson.getQuestionId());
            Message msg = MessageFactory.createMessage("ActivityPlayerEvent",event);

            activityManager.sendMessageToActivity(msg);
            LogUtils.d(LOG_TAGS,"向ui推送状态恢复");
        }else{
            LogUtils.d(LOG_TAGS,"lesson无数据，无法状态恢复");
        }
    }


    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String id) {
        SyncStateResult result;
        LogUtils.d(LOG_TAGS,"syncState");
        //状态机检测模块
        if (activityManager.getCurrentState().canStartExercise() || activityManager.getCurrentState() == ClassState.EXERCISING) {
            activityManager.getCurrentState().startExercise();
        } else {
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_SYNC_STATUS_DISALLOWED,null,null);
            LogUtils.d(LOG_TAGS,"当前不能切换到做题状态");
            return SyncStateResult.FAIL;
        }
        NetworkMessage msg = stateInfo.transToNetworkMessage();
        ExerciseSyncState syncState = msg.getPropertiesObject(ExerciseSyncState.class);
        if(!checkSyncState(syncState)){
            LogUtils.d(LOG_TAGS,"同步数据无效");
            return SyncStateResult.FAIL;
        }
        // checkNeedInform also sets isNeedFiles and isNeedAnswer, which the branch near the end
        // relies on; it runs before setTargetActivityId so it can compare the held id with the
        // incoming one.
        if(!checkNeedInform(msg)){
            LogUtils.d(LOG_TAGS,"当前状态与pc教师端一致，不需要同步");
            return SyncStateResult.SUCCESS;
        }
        setTargetActivityId(msg.getActivityId());
        //状态码2、3均按交卷处理
        switch (syncState.getExerciseState()){
            case 1:
                state = ExerciseState.EXAMING;
                break;
            case 2:
            case 3:
                state = ExerciseState.HAND_IN;
                break;
            case 4:
                state = ExerciseState.RESULT_PUBLISHED;
                break;
            default:
                LogUtils.d(LOG_TAGS,"当前课堂状态异常");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_SYNC_STATUS_INVALID,null,null);
                return SyncStateResult.FAIL;
        }
        lesson.setExtendData(syncState.getExtendData());
        lesson.setQuestionId(syncState.getPageName());
        lesson.setStartTimestamp(syncState.getStartTimestamp());
        lesson.setExamId(getTargetActivityId());
        // Stop time is stored only for finished states; checkSyncState has required it to be
        // positive for codes 2 and above.
        if((state == ExerciseState.HAND_IN) || (state == ExerciseState.RESULT_PUBLISHED)){
            lesson.setStopTimestamp(syncState.getStopTimestamp());
        }

        //清空提交相关字段
        if(StringUtils.isBlank(syncState.getAnswerMd5())){
            lesson.setAnswer(null);
            lesson.setSubmitDataMd5(null);
            lesson.setState(null);
            lesson.setSubmitTimestamp(0L);
            lesson.setSubmitTime(0);
        }else{
            lesson.setSubmitTime((int) ((syncState.getSubmitTimestamp() - lesson.getStartTimestamp()) / 1000));
            lesson.setSubmitTimestamp(syncState.getSubmitTimestamp());
        }
        // Saved before any request, so these basic fields survive even if fetching files or the
        // answer fails.
        activityManager.updateLocalState();
        if(isNeedFiles || isNeedAnswer){
            lastSyncId = id;
            // Files come first; if an answer is also needed, sendPlayerEvent requests it once all
            // files are ready. lastSyncType is set before sending so DataReceiver reads the reply
            // the right way.
            if(isNeedFiles) {
                lastSyncType = REQUEST_TYPE_QUERY_FILE;
                doQueryFiles();
            }else {
                lastSyncType = REQUEST_TYPE_QUERY_ANSWER;
                doQueryAnswer();
            }
            // The final outcome arrives later through noticeSyncStateResult, tagged with
            // lastSyncId.
            result = SyncStateResult.NEED_CALLBACK;
        }else {
            informState();
            LogUtils.d(LOG_TAGS,"更新基本信息，不需要再次请求，同步完成");
            result = SyncStateResult.SUCCESS;
        }
        return result;
    }


    @Override
    public void onLostState() {
        LogUtils.d(LOG_TAGS,"丢失此活动状态时，关闭活动");
        // Losing the synced state ends the activity rather than keeping stale data.
        finish();
    }

    /**
     * 判断当前同步到的状态是否在学生端有体现
     */
    private boolean checkNeedInform(NetworkMessage msg) {
        boolean needSync = false;
        // Both flags are reset on each call so flags from an earlier sync do not carry over.
        isNeedFiles = false;
        isNeedAnswer = false;
        ExerciseSyncState syncState = msg.getPropertiesObject(ExerciseSyncState.class);
        // A blank or different target id always counts as a change.
        if(StringUtils.isBlank(getTargetActivityId())
                ||!getTargetActivityId().equals(msg.getActivityId())){
            needSync = true;
        }else{
            // For the same activity a differing state code counts as a change, except local
            // HAND_IN against incoming code 2, since onSyncState maps 2 to HAND_IN too.
            if(state == null || state.getStateCode() !=  syncState.getExerciseState()){
                if(state != null && state.getStateCode() == ExerciseState.HAND_IN.getStateCode() && syncState.getExerciseState() == 2){
                    needSync = false;
                }else{
                    needSync = true;
                }
            }
        }
        // Any entry whose type is not extend forces a file request; an extend entry forces one
        // only when the md5 of the Lesson's stored extend data differs. This runs before
        // onSyncState stores the new extend data, so it compares against what was held before.
        ArrayList<FileData> files = syncState.getFiles();
        if(files!=null&&files.size()>0){
            for(int i=0;i<files.size();i++){
                FileData fileData = files.get(i);
                if(!TextUtils.equals("extend",fileData.getType())){
                    isNeedFiles =true;
                    break;
                }else{
                    String storeMd5 = MD5Util.convertMD5(lesson.getExtendData());
                    if(!TextUtils.equals(storeMd5,fileData.getMd5())){
                        isNeedFiles =true;
                        break;
                    }
                }
            }
        }
        // The answer is requested only when the teacher reports a non-blank md5 that differs from
        // the one stored with the current answer.
        if(StringUtils.isNotBlank(syncState.getAnswerMd5()) && !syncState.getAnswerMd5().equals(getLessonState().getSubmitDataMd5())){
            isNeedAnswer = true;
        }
        // Any of the three conditions means the sync must be applied.
        return needSync||isNeedAnswer||isNeedFiles;
    }

    /**
     * Checks in order: not null, code 1..4, positive start time, then a positive stop time for
     * codes 2..4; only the null case is reported through ExceptionSubmitter.
     */
    private boolean checkSyncState(ExerciseSyncState syncState){
        boolean isOk = false;
        if(syncState == null){
            LogUtils.d(LOG_TAGS,"恢复数据无效");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_SYNC_DATA_INVALID, null, null);
            return isOk;
        }
        if((syncState.getExerciseState() < 1 || syncState.getExerciseState() >= 5)){
            LogUtils.d(LOG_TAGS,"恢复数据的课堂状态无效");
            return isOk;
        }
        if(syncState.getStartTimestamp()<=0){
            LogUtils.d(LOG_TAGS,"恢复数据的开始时间戳无效");
           return isOk;
        }
        // For example code 3 with stop time 0 fails here, while code 1 with stop time 0 passes.
        if(syncState.getExerciseState() >= 2
                &&syncState.getStopTimestamp()<=0){
            LogUtils.d(LOG_TAGS,"恢复数据的结束时间戳无效");
            return isOk;
        }
        isOk = true;
        return isOk;
    }


    /**
     * Set just before a request is sent; DataReceiver treats null or any unknown value as an
     * answer transfer.
     */
    private String lastSyncType;
    /**
     * 请求教师端发送文件
     */
    private void doQueryFiles(){
        // The command carries only a SendRequest of type files, addressed by activity type and
        // target id; each call gets a new callback that may resend on failure.
        NetworkMessage ntMsg = new NetworkMessage();
        ntMsg.setActivityType(getActivityType().getCode());
        ntMsg.setActivityId(getTargetActivityId());
        SendRequest request = new SendRequest();
        request.setType(REQUEST_TYPE_QUERY_FILE);
        ntMsg.setProperties(IcrJsonUtils.toJson(request));
        IMessageSendCallback callback=new SendFileMessageSendCallback();
        activityManager.getNetworkBridge().sendCommand(ntMsg, callback);
        LogUtils.d(LOG_TAGS,"发送消息请求教师端发送题目文件");
    }
    /**
     * 请求教师端发送学生的答案
     */
    private void doQueryAnswer(){
        // Same shape as doQueryFiles, with the answer request type and the answer callback.
        NetworkMessage ntMsg = new NetworkMessage();
        ntMsg.setActivityType(getActivityType().getCode());
        ntMsg.setActivityId(getTargetActivityId());
        SendRequest request = new SendRequest();
        request.setType(REQUEST_TYPE_QUERY_ANSWER);
        ntMsg.setProperties(IcrJsonUtils.toJson(request));
        IMessageSendCallback callback=new SendAnswerMessageSendCallback();
        activityManager.getNetworkBridge().sendCommand(ntMsg, callback);
        LogUtils.d(LOG_TAGS,"发送消息请求教师端发送学生答案");
    }

    /**
     * 再次尝试获取答案
     */
    private void retryQueryAnswer() {
        // Used when a received answer cannot be parsed or fails the md5 check; shares
        // requestAnswerCount with send failures.
        if (requestAnswerCount < REQUEST_ANSWER_MAX_COUNT) {
            doQueryAnswer();
            LogUtils.d(LOG_TAGS,"向老师端请求发送答案:"+ requestAnswerCount);
            requestAnswerCount++;
        } else {
            LogUtils.d(LOG_TAGS,"已向老师请求" + REQUEST_ANSWER_MAX_COUNT + "次答案失败，放弃");
            noticeSyncStateResult(false);
        }
    }

    private void retryQueryFiles() {
        // Same budget rule as retryQueryAnswer, using requestFilesCount.
        if (requestFilesCount < REQUEST_FILES_MAX_COUNT) {
            doQueryFiles();
            LogUtils.d(LOG_TAGS,"向老师端请求发送文件:"+requestFilesCount);
            requestFilesCount++;
        } else {
            LogUtils.d(LOG_TAGS,"已向老师请求" + REQUEST_FILES_MAX_COUNT + "次文件失败，放弃");
            noticeSyncStateResult(false);
        }
    }

    /**
     * 检查文件是否都准备就绪，是则发送playerevent
     */
    private void tryToSendPlayerEvent() {
        // Status 0 marks a file not yet ready; one such entry stops the check, and the next
        // completed file calls this again. An empty list counts as all ready.
        boolean isAllReady = true;
        List<FileDataDescription> recFiles = mExerciseFilesHandle.getDataRecFiles();
        for(FileDataDescription f : recFiles){
            if(f.getStatus() == 0){
                LogUtils.e(LOG_TAGS,"文件："+f.getUrl()+" 未准备就绪");
                isAllReady = false;
                break;
            }
        }
        if(isAllReady){
            LogUtils.e(LOG_TAGS,"所有文件准备就绪");
            sendPlayerEvent();
        }
    }

    /**
     * 发送playerevent
     */
    private void sendPlayerEvent(){
        // The Lesson gets a new list holding the same entries, so adding or removing entries in
        // the handler's list does not change the Lesson's list.
        lesson.setFiles(new ArrayList<FileDataDescription>(mExerciseFilesHandle.getDataRecFiles()));
        //打印FileDataDescription状态
        if (mExerciseFilesHandle.getDataRecFiles() != null){
            LogUtils.d(LOG_TAGS, "FileDataDescription：" + IcrJsonUtils.toJson(mExerciseFilesHandle.getDataRecFiles()));
        }
        activityManager.updateLocalState();
        // Files are done; if an answer is also needed the sync stays open for the answer request,
        // otherwise the UI is updated and success reported.
        isNeedFiles = false;
        if(isNeedAnswer){
            lastSyncType = REQUEST_TYPE_QUERY_ANSWER;
            doQueryAnswer();
        }else{
            informState();
            noticeSyncStateResult(true);
        }
    }

    private void noticeSyncStateResult(boolean result) {
        // Carries lastSyncId, which stays null unless onSyncState has issued a request in this
        // run.
        SyncStateProgress syncStateProgress = new SyncStateProgress(lastSyncId, getActivityId(),result);
        Message syncProgressMsg = MessageFactory.createMessage("ClassStateSyncProgress",syncStateProgress);
        activityManager.sendMessageToActivity(syncProgressMsg);
    }

    /**
     * 退出活动，当切换到其他模块时，此方法会被调用。用户不应直接调用
     * @param params 触发参数
     * @return true
     */
    @Override
    protected boolean onFinish(TriggerParams params) {
        LogUtils.d(LOG_TAGS,"finish ..");
        // Tells the UI the exam ended with result true, using the target id and the question id
        // when a Lesson exists.
        PlayerEventData<ExamCallback> data = new PlayerEventData<ExamCallback>();
        ExamCallback examCallback = new ExamCallback();
        String examId = getTargetActivityId();
        examCallback.getData().setExamId(examId);
        examCallback.setResult(true);
        data.setValue(examCallback);
        data.setType(END_TYPE);
        PlayerEvent event = PlayerEventFactory.createPlayerEvent("ExamCallback",data,lesson!=null?lesson.getQuestionId():null);
        activityManager.sendMessageToActivity(MessageFactory.createMessage("ActivityPlayerEvent",event));
        LogUtils.dTest("退出【随堂练习】");
        return true;
    }

    /**
     * 更新课堂状态
     * @param lessonState 课堂状态
     */
    public void setLessonState(Lesson lessonState) {
        // Replaces the whole Lesson and saves at once.
        this.lesson = lessonState;
        activityManager.updateLocalState();
        LogUtils.d(LOG_TAGS,"更新课堂状态："+IcrJsonUtils.toJson(lessonState));
    }
    public boolean changeExamState(IClassState newState) {
        // Saves only when the base class accepts the transition.
        boolean changed = super.changeState(newState);
        if (changed) {
            activityManager.updateLocalState();
        }
        return changed;
    }

    /**
     * 获取本地状态
     */
    public Lesson getLessonState(){
        return lesson;
    }
    @Override
    public void restoreLocalState(ActivityStateInfo stateInfo) {
        // Restores only when the saved JSON parses and holds a Lesson; otherwise the current
        // fields stay as they are. A restore is pushed to the UI at once.
        StateData stateData = IcrJsonUtils.createFromJson(stateInfo.getData(),StateData.class);
        if(stateData!=null&&stateData.getLesson()!=null) {
            lesson = stateData.getLesson();
            // getStateData writes an ExerciseState here, so the cast matches what is saved.
            state = (ExerciseState)stateData.getExamState();
            setTargetActivityId(stateData.getTargetActivityId());
            informState();
        }
    }

    /**
     * 获取数据接收监听器
     */
    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage networkMessage) {
        // Every session shares the single receiver made in onBeforeStart.
        return dataReceiver;
    }

    /**
     * 保存活动状态
     */
    @Override
    public String getStateData() {
        // Saves exactly the three fields restoreLocalState reads back.
        StateData stateData = new StateData();
        stateData.setExamState((ExerciseState)state);
        stateData.setLesson(lesson);
        stateData.setTargetActivityId(getTargetActivityId());
        return IcrJsonUtils.toJson(stateData);
    }


    /**
     * Serves both request types: onBegin checks the descriptor and keeps what the payload check
     * needs (file list or expected md5), and onSuccess sends the bytes on by lastSyncType.
     */
    private class DataReceiver implements IDataReceivedListener {
        /**
         * Replaced by each file descriptor; onFileSuccess passes it to the files handler.
         */
        private ArrayList<FileData> fileDataList = new ArrayList<FileData>();
        /**
         * Expected md5 from the last accepted answer descriptor, compared in onAnswerSuccess.
         */
        private String submitDataMd5;
        @Override
        public int onBegin(long sessionId, NetworkMessage networkMessage, int totalCount) {
            int code;
            LogUtils.d(LOG_TAGS,"DataReceived onBegin sessionId:" + sessionId +";dataInfo:"+networkMessage.toString()+";totalSize"+totalCount);
            // Code 0 is returned without reading the descriptor while the class is HANDLE or
            // RESTORING.
            if(activityManager.getCurrentState() == ClassState.HANDLE){
                code = 0;
            }else if(activityManager.getCurrentState() == ClassState.RESTORING){
                LogUtils.d(LOG_TAGS,"DataReceived onBegin 状态为恢复中，不接收");
                code = 0;
            }else {
                // Null is turned into an empty string because a switch on a null String throws;
                // the empty string falls to the answer branch.
                switch (lastSyncType == null ? "" : lastSyncType) {
                    case REQUEST_TYPE_QUERY_FILE:
                        code = checkFileDataInfo(networkMessage.getProperties()).getCode();
                        break;
                    case REQUEST_TYPE_QUERY_ANSWER:
                    default:
                        code = checkAnswerDataInfo(networkMessage).getCode();
                        break;
                }
            }
            return code;
        }

        private DataReceiveCode checkAnswerDataInfo(NetworkMessage dataInfo) {
            DataReceiveCode code;
            SyncAnswerResponse syncAnswerResponse = dataInfo.getPropertiesObject(SyncAnswerResponse.class);
            // Accepts only a parsed response with result code 0 and a non-blank md5, and keeps
            // that md5 for checking the payload.
            if(syncAnswerResponse!=null&&syncAnswerResponse.getResultCode()== 0){
                if(StringUtils.isBlank(syncAnswerResponse.getAnswerMd5())){
                    LogUtils.d(LOG_TAGS,"pc端发来的md5为空");
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_SYNC_ANSWER_DESCRIPTION_INVALID,null,null);
                    code = DataReceiveCode.ERROR_INVALID_DATAINFO;
                }else {
                    submitDataMd5 = syncAnswerResponse.getAnswerMd5();
                    LogUtils.d(LOG_TAGS,"pc端发来的md5："+submitDataMd5);
                    code = DataReceiveCode.ACCEPT;
                }
            }else{
                LogUtils.d(LOG_TAGS,"pc端发来的数据为空");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.EXERCISE_SYNC_ANSWER_INVALID,null,null);
                code = DataReceiveCode.ERROR_INVALID_DATAINFO;
            }
            return code;
        }

        private DataReceiveCode checkFileDataInfo(String jsonStr) {
            DataReceiveCode code;
            // Properties must be a JSON array of file descriptors; blank text, a parse error or an
            // empty array rejects the transfer.
            if (StringUtils.isBlank(jsonStr)) {
                code = DataReceiveCode.ERROR_INVALID_DATAINFO;
            } else {
                    try {
                        // The list is replaced before parsing, so a parse error leaves an empty or
                        // partial list rather than the earlier one.
                        fileDataList = new ArrayList<FileData>();
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            FileData fileData = IcrJsonUtils.createFromJson(jsonObject.toString(), FileData.class);
                            fileDataList.add(fileData);
                        }
                    } catch (JSONException e) {
                        LogUtils.d(LOG_TAGS, "json转换异常");
                        e.printStackTrace();
                        return DataReceiveCode.ERROR_INVALID_DATAINFO;
                    }
                if(fileDataList.size() == 0){
                    LogUtils.d(LOG_TAGS,"文件描述为空");
                    code = DataReceiveCode.ERROR_INVALID_DATAINFO;
                }else{
                    code = DataReceiveCode.ACCEPT;
                }
            }
            return code;
        }

        @Override
        public void onProgress(long sessionId, int totalCount, int currentCount) {
            LogUtils.d(LOG_TAGS, "正在接收data");
        }

        @Override
        public void onSuccess(long sessionId, byte[] data) {
            LogUtils.d(LOG_TAGS, "DataReceived onSuccess sessionId:" + sessionId);
            // An empty or null payload is only logged, leaving the sync open.
            if(data!=null&&data.length>0) {
                switch (lastSyncType == null ? "" : lastSyncType) {
                    case REQUEST_TYPE_QUERY_FILE:
                        onFileSuccess(data);
                        break;
                    case REQUEST_TYPE_QUERY_ANSWER:
                    default:
                        onAnswerSuccess(data);
                        break;
                }
            }else {
                LogUtils.d(LOG_TAGS, "接收到的数据为空.");
            }
        }

        private void onAnswerSuccess(byte[] data) {
            SubmitDataRequest request = IcrJsonUtils.createFromJson(StringUtils.getString(data),
                    SubmitDataRequest.class);
            if (request != null) {
                // The hash covers answer then state joined as strings (a null part adds the text
                // null), and must equal the md5 kept in onBegin.
                String bodyMd5 = MD5Util.string2MD5(request.getAnswer() + request.getState());
                LogUtils.d(LOG_TAGS,"接收到答案的md5值"+bodyMd5+";答案："+request.getAnswer()+";状态："+request.getState());
                // On a match the answer is stored and saved, success is reported, then the UI is
                // refreshed; a mismatch or unparsable data leads to a retry within the answer
                // budget.
                if(StringUtils.isNotBlank(submitDataMd5)&&submitDataMd5.equals(bodyMd5)){
                    lesson.setAnswer(request.getAnswer());
                    lesson.setState(request.getState());
                    lesson.setSubmitDataMd5(submitDataMd5);
                    activityManager.updateLocalState();
                    noticeSyncStateResult(true);
                    informState();
                }else{
                    LogUtils.d(LOG_TAGS,"md5验证不一致");
                    retryQueryAnswer();
                }
            } else {
                LogUtils.d(LOG_TAGS, "请求数据为空");
                retryQueryAnswer();
            }
        }

        private void onFileSuccess(final byte[] data) {
            // Results come back through the handler's callback and mExtractFinishCallBack rather
            // than here.
            mExerciseFilesHandle.handle(fileDataList,mExtractFinishCallBack,data,null,lesson);
        }

        @Override
        public void onFail(long sessionId) {
            // A failed transfer is only logged; no retry or sync result is sent from here.
            LogUtils.d(LOG_TAGS,"学生端数据接收失败 sessionId:"+sessionId);
        }

        @Override
        public void onCancel(long sessionId) {
            LogUtils.d(LOG_TAGS,"传输被取消");
        }
    }

    /**
     * Plain bean written by getStateData and read by restoreLocalState.
     */
    public static class StateData{
        private Lesson lesson;
        private ExerciseState examState;
        private String targetActivityId;

        public String getTargetActivityId() {
            return targetActivityId;
        }

        public void setTargetActivityId(String targetActivityId) {
            this.targetActivityId = targetActivityId;
        }

        public Lesson getLesson() {
            return lesson;
        }

        public void setLesson(Lesson lesson) {
            this.lesson = lesson;
        }

        public ExerciseState getExamState() {
            return examState;
        }

        public void setExamState(ExerciseState examState) {
            this.examState = examState;
        }
    }
    //加载完成后向UI发消息
    @MsgHandler(msgType = "CoursewarePageReady",autoCreateActivity = false)
    public void doPageReady(Message message){
        // State is pushed only when the ready page equals the current question id, so other pages
        // do not trigger a restore event.
        if(StringUtils.isNotBlank(message.getProperties())&&message.getProperties().equals(lesson.getQuestionId())){
            LogUtils.d(LOG_TAGS,"加载完成的page："+message.getProperties());
            informState();
        }else{
            LogUtils.d(LOG_TAGS,"准备完成的页面不是当前习题");
        }
    }
}
