/*
 * Runs the student side of a lesson's courseware download, which arrives as a set of zip packages
 * described by an index. CreateCoursewareAct and onSyncState compare the locally stored index
 * against the lesson's md5, then either reuse that index or ask the teacher for a new one; an
 * index arriving through CoursewareDispatchResponseProcessor goes to generatorCoursewareIndexInfo.
 * That method stores the index, queues extraction of packages already downloaded, loads the main
 * package when it is ready and requests every package whose status is still 0. Packages arrive as
 * files or as an in-memory data transfer, and both paths go through onBegin, onSuccess and onFail,
 * which check the lesson key, disk space and md5, move the zip, mark it 1 and queue extraction.
 * The extraction callback marks packages 2 and finishes the activity once all are ready;
 * per-session state in mCoursewareTransferInfoMap, mDataTransferInfo and mDataSessionId is
 * cancelled in onFinish.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.courseware.CoursewareBatchProgress;
import com.nd.pad.icr.model.courseware.CoursewareBatchRequest;
import com.nd.pad.icr.model.courseware.CoursewareExtractStateResponse;
import com.nd.pad.icr.model.courseware.CoursewareIndexInfo;
import com.nd.pad.icr.model.courseware.CoursewareTransferInfo;
import com.nd.pad.icr.model.courseware.CoursewareTransferState;
import com.nd.pad.icr.model.courseware.CoursewareZipInfo;
import com.nd.pad.icr.model.courseware.ExtractCoursewareZipManager;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.network.NetworkManager;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.CoursewareBatchManager;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.CoursewareUpdateManager;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.module.service.ServiceManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The same ActType code is written onto every outgoing request and is used to filter incoming
 * commands in CoursewareDispatchResponseProcessor.
 */
@ClassAct(actType = ActType.STUDENT_COURSEWARE_BATCH_RECEIVE)
public class CoursewareBatchReceiveAct extends BaseClassAct implements IStatefulActivity {
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_BATCH_RECEIVE};
    /**
     * Fallback file name for the data transfer, used when the index has no main package to name
     * the file after.
     */
    private static final String BASE_ZIP_NAME = "base.zip";
    private static final String ZIP = ".zip";
    /**
     * This error code and the next one, when received in onFail, make the UI show the
     * out-of-disk-space message.
     */
    private static final int TRANSFER_COURSEWARE_FAIL_OUT_OF_SPACE = -53;
    private static final int TRANSFER_COURSEWARE_FAIL_CREATE_FILE_ERROR = -12;
    /**
     * Caps attempts per request: a counter starting at 0 is raised on each failure and the request
     * is resent while it is below 3, so the sequence is a send, then two resends, then a
     * NetworkError message.
     */
    private static final int REQUEST_MAX_COUNT = 3;
    /**
     * Delay in milliseconds before ShowNetWorkStatusTimerTask runs after a RequestCoursewareBatch
     * message.
     */
    private static final int WAIT_TRANSFER_COURSEWARE_MAX_TIME = 3000;
    private DataPersistService mDataPersistService;
    private IFileReceiveListener mIFileReceiveListener;
    private IDataReceivedListener mIDataReceivedListener;
    private ICommandReceivedListener mICommandReceivedListener;
    /**
     * Separate failure counters for index requests and package requests; each is reset to 0 on a
     * successful send or after NetworkError is raised.
     */
    private int mRequestForIndexInfoCount = 0;
    private int mRequestForNeedTransferFileListCount = 0;
    /**
     * Set true when onBegin accepts any transfer and set false once every package has downloaded;
     * the timer task reads it to decide whether to warn about the network.
     */
    private boolean mIsTransferCourseware = false;
    /**
     * Created on the first RequestCoursewareBatch and reused; onFinish removes it from the handler
     * and clears it.
     */
    private Runnable mWaiteTranferCoureseBeginTask;
    /**
     * Session id of the accepted data transfer, or 0 when none is active; onFinish cancels it only
     * when it is non-zero.
     */
    private long mDataSessionId = 0;
    /**
     * Transfer info keyed by session id, added in onBegin for file transfers and removed in
     * onSuccess, onFail or onFinish, so several file sessions can run at once.
     */
    private Map<Long,CoursewareTransferInfo> mCoursewareTransferInfoMap = new HashMap<>();
    /**
     * Only one data transfer's info is kept; a new onBegin of the data type overwrites it, and
     * onFail sets it to null.
     */
    private CoursewareTransferInfo mDataTransferInfo;
    /**
     * Tells the shared onBegin, onSuccess and onFail which storage to use: the session map for
     * files, or the single mDataTransferInfo field for data.
     */
    private static final int TRANSFER_TYPE_FILE = 1;
    private static final int TRANSFER_TYPE_DATA =2;
    private static final int TIME_OUT = 10;  //超时时间
    private static final double SPACE_AVAILABLE_TIMES = 2.5;  //可用空间的倍数
    /**
     * Path prefix that onSuccess rewrites to PathConf.getSdCardDir() before moving a verified
     * file.
     */
    private static final String EMULATED_PATH = "/storage/emulated/0";

    /**
     * Installed into ExtractCoursewareZipManager in onInit; it drives the last stage, from
     * extracted package to loaded courseware or finished activity.
     */
    private ExtractCoursewareZipManager.CoursewareZipExtractCallback mCoursewareZipExtractCallback
            = new ExtractCoursewareZipManager.CoursewareZipExtractCallback() {
        @Override
        public void onExtractFinish(List<CoursewareZipInfo> finishedCoursewareZipList) {
            LogUtils.d(TAG, "解压全部完成");
            if (!shouldNeedExtractCoursewareZipFile()) {
                checkCoursewareZipReady();
            }
        }

        @Override
        public void onExtractFinish(CoursewareZipInfo coursewareZipInfo) {
            LogUtils.d(TAG, "解压完成:" + IcrJsonUtils.toJson(coursewareZipInfo));
            // Status 2 marks the package as extracted; the index is persisted right away so a
            // restored session sees the new status.
            coursewareZipInfo.setStatus(2);
            CoursewareBatchManager.updateLoalCoursewareIndexInfo();
            //判断是jichubao
            CoursewareIndexInfo coursewareIndexInfo = CoursewareBatchManager.getCoursewareIndexInfo();
            if(null != coursewareIndexInfo){
                if (coursewareIndexInfo.isMainCoursewareZip(coursewareZipInfo.getName())) {
                    LogUtils.d(TAG, "解压完成的是基础包");
                    loadCourseware();
                } else {
                    LogUtils.d(TAG, "解压完成的是习题包");
                    Message message = MessageFactory.createMessage("CoursewarePageReady");
                    message.setProperties(coursewareZipInfo.getName());
                    activityManager.sendMessageToActivity(message);
                }
                sendUICoursewareBatchProgress();

                // Reads the timer keyed by the package name plus "extract", which is separate from
                // the transfer timer that onBegin starts with the bare name.
                LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(), new StringBuilder("完成 解压课件:")
                        .append(coursewareZipInfo.getName())
                        .append(",时间：")
                        .append(TimekeeperUntils.spendTime(coursewareZipInfo.getName() + "extract"))
                        .append(" ms")
                        .toString());
            }else{
                LogUtils.e(TAG,"索引信息不存在！");
            }
        }

        @Override
        public void onFail(IcrException ex, CoursewareZipInfo coursewareZipInfo) {
            LogUtils.e(TAG, "解压失败");
            CoursewareExtractStateResponse cesResponse = new CoursewareExtractStateResponse();
            cesResponse.setState(2);
            if (ex != null && ex.getErrorCode() != null) {
                cesResponse.setReasonResId(ex.getErrorCode().getResId());
            }
            Message responseMsg = MessageFactory.createMessage("CoursewareExtractState", cesResponse);
            activityManager.sendMessageToUI(responseMsg);
        }
    };

    @Override
    public void onInit() {
        LogUtils.d(TAG, "act onInit");
        mIFileReceiveListener = new CoursewareFileReceiveListener();
        mIDataReceivedListener = new BaseZipTransferDataReceivedListener();
        mICommandReceivedListener = new CoursewareDispatchResponseProcessor();
        mDataPersistService = (DataPersistService) ServiceManager.getInstance()
                .getService("data_persist_service");
        ExtractCoursewareZipManager.getInstance().setCoursewareZipExtractCallback(mCoursewareZipExtractCallback);
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        LogUtils.d(TAG, "onBeforeStart");
        return true;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        super.onAfterStart(triggerParams);
        LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(),"进入【课件按需分发】");
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(TAG, "onFinish");
        ExtractCoursewareZipManager.getInstance().onFinish();
        if (null != mWaiteTranferCoureseBeginTask) {
            AsyncProcessor.getInstance().getHandler().removeCallbacks(mWaiteTranferCoureseBeginTask);
        }
        mWaiteTranferCoureseBeginTask = null;
        Set<Long> keySet = mCoursewareTransferInfoMap.keySet();
        // Session id 0 is treated as "no session" and is never passed to cancelReceive.
        for (Long sessionId : keySet) {
            if (0 != sessionId) {
                LogUtils.d(TAG, "调用接口取消文件传输SessionId：" + sessionId);
                NetworkManager.getInstance().cancelReceive(sessionId);
            }
        }
       mCoursewareTransferInfoMap.clear();
        if (0 != mDataSessionId) {
            LogUtils.d(TAG, "调用接口取消数据传输SessionId：" + mDataSessionId);
            NetworkManager.getInstance().cancelReceive(mDataSessionId);
        }
        mDataSessionId = 0;
        LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(),"退出【课件按需分发】");
        return true;
    }
    @Override
    public void informState() {
        LogUtils.d(TAG, "informState");
        sendUICoursewareBatchProgress();
    }

    @Override
    public void restoreLocalState(ActivityStateInfo stateInfo) {
        super.restoreLocalState(stateInfo);
    }

    @Override
    public String getStateData() {
        return super.getStateData();
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo stateInfo, String syncId) {
        LogUtils.d(TAG, "【syncState】： " + IcrJsonUtils.toJson(stateInfo) + ";" + "syncId:" + syncId);

        NetworkMessage fileInfo = stateInfo.transToNetworkMessage();
        CoursewareTransferInfo coursewareTransferInfo = fileInfo.getPropertiesObject(CoursewareTransferInfo.class);
        SyncStateResult result;
        if (null != coursewareTransferInfo) {
            compareLocalIndexInfo(coursewareTransferInfo.getCoursewareKey(), coursewareTransferInfo.getStudentCoursewareMd5());
            result = SyncStateResult.SUCCESS;
        } else {
            LogUtils.d(TAG, "状态恢复数据转换失败！");
            result = SyncStateResult.FAIL;
        }
        return result;
    }

    @Override
    public void onLostState() {
        LogUtils.d(TAG, "onLostState");
        finish();
    }

    @Override
    public IFileReceiveListener getFileReceivedListener(long sessionId, String filePath, NetworkMessage fileInfo) {
        return mIFileReceiveListener;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        return mICommandReceivedListener;
    }

    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return mIDataReceivedListener;
    }

    @MsgHandler(msgType = "RequestCoursewareBatch")
    public void requestForCoursewareIfNeeded(Message message) {
        requestIndexInfo();
        if (null == mWaiteTranferCoureseBeginTask) {
            LogUtils.d(TAG, "创建「3秒未发送课件」超时后的任务");
            mWaiteTranferCoureseBeginTask = new ShowNetWorkStatusTimerTask(System.currentTimeMillis());
        }
        LogUtils.d(TAG, "等待「3秒未发送课件」超时后的任务");
        AsyncProcessor.getInstance().getHandler().postDelayed(mWaiteTranferCoureseBeginTask, WAIT_TRANSFER_COURSEWARE_MAX_TIME);
    }


    @MsgHandler(msgType = "CreateCoursewareAct" ,autoCreateActivity = true)
    public void createCoursewareAct(Message message) {
        LogUtils.d(TAG,"createCoursewareAct");

        if(ClassroomManager.getInstance().getSessionContext() != null
                && ClassroomManager.getInstance().getSessionContext().getLessonInfo()!=null) {
            compareLocalIndexInfo(
                    ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey(),
                    ClassroomManager.getInstance().getSessionContext().getLessonInfo().getStudentCoursewareMd5());
        }else{
            LogUtils.e(TAG,"SessionContext数据不完整！");
        }
    }

    @MsgHandler(autoCreateActivity = false, msgType = "CoursewareReceiverProgress")
    public void coursewareReceiveProgress(Message message) {
        LogUtils.d(TAG,"coursewareReceiveProgress");
        sendUICoursewareBatchProgress();
    }


    @MsgHandler(autoCreateActivity = false, msgType = "RequestTransferCoursewareForExtractError")
    public void requestCoursewareZipFile(Message message) {
        LogUtils.d(TAG, "重新请求解压失败课件包");
        CoursewareZipInfo coursewareZipInfo = ExtractCoursewareZipManager.getInstance().getFailTask();
        if(null != coursewareZipInfo){
            ExtractCoursewareZipManager.getInstance().cleanFailTask();
            LogUtils.d(TAG, "修改课件包状态");
            CoursewareBatchManager.updateCoursewareZipStatus(coursewareZipInfo.getName(), 0);
            CoursewareBatchManager.updateLoalCoursewareIndexInfo();
            if(ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null){
                LogUtils.d(TAG, "删除下载的课件包");
                CoursewareBatchManager.deleteCoursewareZip(ClassroomManager.getInstance().getSessionContext().getLessonInfo().
                        getCoursewareKey(), coursewareZipInfo);
            }else{
                LogUtils.e(TAG,"LessonInfo is null!");
            }
            requestCoursewareZip(coursewareZipInfo.getName());
        }else{
            LogUtils.w(TAG,"没有找到解压失败课件包");
        }
        // The extraction manager is told to retry whether or not a failed package was found.
        ExtractCoursewareZipManager.getInstance().retryFailTask();

    }

    @MsgHandler(autoCreateActivity = false, msgType = "RequestTransferCourseware")
    public void requestForTransferCourseware(Message message) {
        LogUtils.d(TAG, "重新请求传输课件包");
        requestNeedCoursewareZipFile();
    }

    /**
     * Returns true only when at least one package had status 0 and was requested. For example,
     * index statuses 2, 0, 1, 0 give two names in one request and return true; statuses all 1 or 2
     * return false.
     */
    private boolean requestNeedCoursewareZipFile() {
        boolean isRequest;
        LogUtils.d(TAG, "清点需要分发的课件包");
        List<CoursewareZipInfo> needSendZipList = new LinkedList<>();

        CoursewareIndexInfo coursewareIndexInfo = CoursewareBatchManager.getCoursewareIndexInfo();

        // A null or empty index returns false as well, so generatorCoursewareIndexInfo goes on to
        // checkCoursewareZipReady.
        if (null != coursewareIndexInfo && null != coursewareIndexInfo.getIndex() && coursewareIndexInfo.getIndex().size() > 0) {
            for (CoursewareZipInfo coursewareZipInfo : coursewareIndexInfo.getIndex()) {
                if (coursewareZipInfo.getStatus() == 0) {
                    needSendZipList.add(coursewareZipInfo);
                }
            }

            if (needSendZipList.size() > 0) {
                isRequest = true;
                requestCoursewareZips(needSendZipList);
            } else {
                LogUtils.d(TAG, "不需要请求课件包，课件包已经全部分发完成！");
                isRequest = false;
            }
        } else {
            LogUtils.e(TAG, "课件包列表为空（基础包不存在）");
            isRequest = false;
        }
        return isRequest;
    }

    /**
     * Finishing needs three things: a non-blank lesson key, every package extracted according to
     * the index, and the extraction manager having nothing left running.
     */
    private void checkCoursewareZipReady() {
        LogUtils.d(TAG, "检测课件包是否全部准备就绪");
        if (null != ClassroomManager.getInstance().getSessionContext().getLessonInfo() &&
                StringUtils.isNotBlank(ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey())) {
            if (CoursewareBatchManager.isCoureswareExtractFinished()) {
                LogUtils.d(TAG, "所有课件包已经准备就绪");
                LogUtils.d(TAG, "addMd5ToLocation key:"+ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey()
                        + " md5:"+ClassroomManager.getInstance().getSessionContext().getLessonInfo().getStudentCoursewareMd5());
                // The lesson's md5 is recorded for this key before the finish check, so it is
                // stored even when extraction is still running.
                CoursewareUpdateManager.addMd5ToLocation(ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey(),
                        ClassroomManager.getInstance().getSessionContext().getLessonInfo().getStudentCoursewareMd5());
                if (ExtractCoursewareZipManager.getInstance().isExtractFinished()) {
                    LogUtils.w(TAG,"课件已全部准备就绪");
                    finish();
                }else{
                    LogUtils.w(TAG,"仍有课件在解压中");
                }
            } else {
                LogUtils.d(TAG, "仍有课件包未准备就绪");
            }
        } else {
            LogUtils.w(TAG, "数据异常，无法读到课件key");
        }
    }

    /**
     * Sends a type 0 request; the reply arrives as a command handled by
     * CoursewareDispatchResponseProcessor, not through this callback.
     */
    private void requestIndexInfo() {
        LogUtils.d(TAG, "请求索引数据");
        NetworkMessage request = new NetworkMessage();
        request.setActivityType(ActType.STUDENT_COURSEWARE_BATCH_RECEIVE.getCode());
        CoursewareBatchRequest coursewareBatchRequest = new CoursewareBatchRequest();
        //0 索引请求type ; 1 文件请求type;
        coursewareBatchRequest.setType(0);
        request.setProperties(IcrJsonUtils.toJson(coursewareBatchRequest));
        activityManager.getNetworkBridge().sendCommand(request, TIME_OUT, new IMessageSendCallback() {
            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                LogUtils.d(TAG, "请求索引数据 发送结果：" + isSuccess);
                if (isSuccess) {
                    LogUtils.d(TAG, "请求索引数据 发送成功");
                    // A successful send clears the shared counter so a later run of failures again
                    // gets its full three attempts.
                    mRequestForIndexInfoCount = 0;
                } else {
                    LogUtils.e(TAG, "请求索引数据 发送失败");
                    // Example: failures raise the counter to 1 and then 2, with a resend each
                    // time; the third failure makes it 3, which is not below REQUEST_MAX_COUNT, so
                    // NetworkError goes to the UI and the counter returns to 0.
                    mRequestForIndexInfoCount++;
                    if (mRequestForIndexInfoCount < REQUEST_MAX_COUNT) {
                        requestIndexInfo();
                    } else {
                        LogUtils.e(TAG, "重试请求索引数据 失败");
                        mRequestForIndexInfoCount = 0;
                        Message responseMsg = MessageFactory.createMessage("NetworkError");
                        activityManager.sendMessageToUI(responseMsg);
                    }
                }
            }

            @Override
            public void onTimeOut() {
                LogUtils.d(TAG, "请求索引数据 发送超时");
                mRequestForIndexInfoCount++;
                if (mRequestForIndexInfoCount < REQUEST_MAX_COUNT) {
                    requestIndexInfo();
                } else {
                    LogUtils.e(TAG, "重试请求索引数据 失败");
                    mRequestForIndexInfoCount = 0;
                    Message responseMsg = MessageFactory.createMessage("NetworkError");
                    activityManager.sendMessageToUI(responseMsg);
                }
            }
        });
    }

    /**
     * A blank name sends nothing and logs nothing beyond the first line.
     */
    private void requestCoursewareZip(String name) {
        LogUtils.d(TAG, "请求单个传输课件包:" + name);

        if (StringUtils.isNotBlank(name)) {
            CoursewareBatchRequest coursewareBatchRequest = new CoursewareBatchRequest();
            coursewareBatchRequest.addTransferFile(name);
            requestForNeedTransferFileList(coursewareBatchRequest);
        }
    }

    /**
     * Bundles all names into one type 1 request; an empty result is logged and not sent.
     */
    private void requestCoursewareZips(List<CoursewareZipInfo> needTransferZipList) {
        LogUtils.d(TAG, "请求传输课件包:" + needTransferZipList.size());
        CoursewareBatchRequest coursewareBatchRequest = new CoursewareBatchRequest();
        for (CoursewareZipInfo coursewareZipInfo : needTransferZipList) {
            LogUtils.d(TAG, "请求课件包:" + coursewareZipInfo.getName());
            coursewareBatchRequest.addTransferFile(coursewareZipInfo.getName());
        }
        if (coursewareBatchRequest.getList() != null && coursewareBatchRequest.getList().size() > 0) {
            requestForNeedTransferFileList(coursewareBatchRequest);
        } else {
            LogUtils.e(TAG, "要发送的缺失包列表为空！");
        }
    }

    /**
     * Pushes progress to the UI before sending, and again on every resend because a resend
     * re-enters this method.
     */
    private void requestForNeedTransferFileList(CoursewareBatchRequest coursewareBatchRequest) {
        sendUICoursewareBatchProgress();
        NetworkMessage request = new NetworkMessage();
        request.setActivityType(ActType.STUDENT_COURSEWARE_BATCH_RECEIVE.getCode());
        // Sets the type on the caller's request object, so resends in the callbacks below send the
        // same file list.
        coursewareBatchRequest.setType(1);
        request.setProperties(IcrJsonUtils.toJson(coursewareBatchRequest));
        activityManager.getNetworkBridge().sendCommand(request, TIME_OUT, new IMessageSendCallback() {
            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                LogUtils.d(TAG, "请求课件包 发送结果：" + isSuccess);
                if (isSuccess) {
                    LogUtils.d(TAG, "请求课件包 发送成功");
                    mRequestForNeedTransferFileListCount = 0;
                } else {
                    LogUtils.e(TAG, "请求课件包 发送失败");
                    mRequestForNeedTransferFileListCount++;
                    if (mRequestForNeedTransferFileListCount < REQUEST_MAX_COUNT) {
                        requestForNeedTransferFileList(coursewareBatchRequest);
                    } else {
                        LogUtils.e(TAG, "重试请求课件包 失败");
                        mRequestForNeedTransferFileListCount = 0;
                        Message responseMsg = MessageFactory.createMessage("NetworkError");
                        activityManager.sendMessageToUI(responseMsg);
                    }
                }
            }

            @Override
            public void onTimeOut() {
                LogUtils.d(TAG, "请求课件包 发送超时");
                mRequestForNeedTransferFileListCount++;
                if (mRequestForNeedTransferFileListCount < REQUEST_MAX_COUNT) {
                    requestForNeedTransferFileList(coursewareBatchRequest);
                } else {
                    LogUtils.e(TAG, "重试请求课件包 失败");
                    mRequestForNeedTransferFileListCount = 0;
                    Message responseMsg = MessageFactory.createMessage("NetworkError");
                    activityManager.sendMessageToUI(responseMsg);
                }
            }
        });
    }

    /**
     * Decides whether to accept a transfer and returns a DataReceiveCode. The checks run in this
     * order: class ended, missing transfer info, missing lesson info, different courseware key,
     * then disk space. The transfer info is recorded before the key and space checks, so a
     * rejected session still has an entry until onSuccess, onFail or onFinish removes it.
     */
    private int onBegin(long sessionId, int totalSize, NetworkMessage fileInfo, int transferType) {
        int dataReceiveCode;
        ClassState classState = activityManager.getCurrentState();
        if (classState.equals(ClassState.CLASS_END)) {
            LogUtils.e(TAG, "不在上课状态不接收课件！");
            dataReceiveCode = DataReceiveCode.ERROR_REC_FILE_CLASS_STATUS.getCode();
        } else {
            CoursewareTransferInfo coursewareTransferInfo = fileInfo.getPropertiesObject(CoursewareTransferInfo.class);
            if (null == coursewareTransferInfo) {
                LogUtils.e(TAG, "CoursewareTransferInfo is null, need not file");
                dataReceiveCode = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
            } else {
                if(TRANSFER_TYPE_FILE == transferType){
                    if (mCoursewareTransferInfoMap.containsKey(sessionId)) {
                        LogUtils.w(TAG, "接收到已经存在的文件接收信息！，替换旧的信息");
                    }
                    mCoursewareTransferInfoMap.put(sessionId, coursewareTransferInfo);
                }else if(TRANSFER_TYPE_DATA  == transferType){
                    mDataTransferInfo  = coursewareTransferInfo;
                }else{
                    if (mCoursewareTransferInfoMap.containsKey(sessionId)) {
                        LogUtils.w(TAG, "接收到已经存在的文件接收信息！，替换旧的信息");
                    }
                    mCoursewareTransferInfoMap.put(sessionId, coursewareTransferInfo);
                }
                if (null == ClassroomManager.getInstance().getSessionContext().getLessonInfo()) {
                    LogUtils.e(TAG, "课堂信息异常，无法进行课件key比较");
                    dataReceiveCode = DataReceiveCode.ERROR_REC_FILE_LESSON_INFO_NULL.getCode();
                } else if(!ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey().equals(coursewareTransferInfo.getCoursewareKey())){
                    LogUtils.e(TAG, "传输的课件key与SessionContext中的 不同"
                            +"【session coursewareKey:"+ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey()+"】");
                    dataReceiveCode = DataReceiveCode.ERROR_REC_FILE_COURSEWARE_KEY_DIF.getCode();
                }else {
                    long availableSpace = FileUtils.getSDCardAvailableSpace();
                    LogUtils.d(TAG, "availableSpace:" + availableSpace + ";totalSize:" + totalSize);
                    // Both limits must hold: for example, a totalSize of 40,000,000 needs more
                    // than 100,000,000 available, and the available MB count must also be at least
                    // 200.
                    if (availableSpace > SPACE_AVAILABLE_TIMES * totalSize && FileUtils.getSDCardAvailableSpaceWithMB() >= 200) {
                        LogUtils.d(TAG, "onBegin isNeedTransferCourseware true");
                        // Accepting any transfer sets the flag, which stops the delayed
                        // network-status task from warning.
                        mIsTransferCourseware = true;

                        LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(),
                                new StringBuilder().append("开始接收课件包：").append(coursewareTransferInfo.getName()).append("，课件包大小：").append(totalSize).append(" B").toString());
                        // Starts the transfer timer keyed by package name; onSuccess reads it with
                        // the same name.
                        TimekeeperUntils.begin(coursewareTransferInfo.getName());

                        dataReceiveCode = DataReceiveCode.ACCEPT.getCode();
                    } else {
                        LogUtils.e(TAG, "rec error space lack!");
                        LogUtils.d(TAG, "send space lack UI msg!");
                        Message message = MessageFactory.createMessage("TransferCoursewareOutOfDiskSpace");
                        activityManager.sendMessageToUI(message);
                        dataReceiveCode = DataReceiveCode.ERROR_REC_FILE_SPACE_LACK.getCode();
                    }
                }
            }
        }
        return dataReceiveCode;
    }

    /**
     * Finishes a received package. It takes the transfer info (file sessions remove theirs from
     * the map, the data transfer reuses the field), hashes the file and compares the hash with the
     * index md5. A blank hash, a blank lesson md5 or a mismatch re-requests the package; a match
     * stores the zip, marks it 1 and queues extraction.
     */
    private void onSuccess(long sessionId, String filePath, int transferType) {
        CoursewareTransferInfo coursewareTransferInfo = null;
        if(TRANSFER_TYPE_FILE == transferType){
            if(mCoursewareTransferInfoMap.containsKey(sessionId)){
                coursewareTransferInfo = mCoursewareTransferInfoMap.remove(sessionId);
            }else{
                LogUtils.e(TAG,"未找到sessionId对应的文件传输信息！session:"+sessionId);
            }
        }else if (TRANSFER_TYPE_DATA == transferType){
            coursewareTransferInfo = mDataTransferInfo;
        }else{
            if(mCoursewareTransferInfoMap.containsKey(sessionId)){
                coursewareTransferInfo = mCoursewareTransferInfoMap.remove(sessionId);
            }else{
                LogUtils.e(TAG,"未找到sessionId对应的文件传输信息！session:"+sessionId);
            }
        }


        if(null != coursewareTransferInfo){
            LogUtils.dTest(LogTag.COURSEWARE_BATCH_RECEIVE.getTag(),
                    new StringBuilder().append("完成 接收课件包：").append(coursewareTransferInfo.getName())
                            .append(",花费时间：").append(TimekeeperUntils.spendTime(coursewareTransferInfo.getName())).append("ms").toString());
        }
        // The md5 is taken from the file on disk, so for data transfers it must run after the data
        // has been written to filePath.
        String recFileMd5 = FileUtils.getFileMD5(new File(filePath));
        if (StringUtils.isBlank(recFileMd5)) {
            LogUtils.d(TAG, "读取课件md5失败！");
            LogUtils.d(TAG, "重新请求课件！");
            if(null !=coursewareTransferInfo){
                requestCoursewareZip(coursewareTransferInfo.getName());
            }else{
                LogUtils.e(TAG,"不存在传输课件包的数据，无法发送请求");
            }

        } else {

            if (null == coursewareTransferInfo) {
                LogUtils.e(TAG, "不存在传输课件包的数据，流程无法继续，遗弃传输完成的课件包");
            } else {
                if (StringUtils.isBlank(coursewareTransferInfo.getStudentCoursewareMd5())) {
                    LogUtils.d(TAG, "保存的md5为空！");
                    LogUtils.d(TAG, "重新请求课件！");
                    requestCoursewareZip(coursewareTransferInfo.getName());

                } else {
                    CoursewareZipInfo coursewareZipInfo = CoursewareBatchManager.getCoursewareZipInfoByName(coursewareTransferInfo.getName());
                    if (null != coursewareZipInfo) {
                        // The received hash is checked against the md5 from the index entry, not
                        // the lesson md5 shown in the log.
                        if (!coursewareZipInfo.getMd5().equals(recFileMd5)) {
                            LogUtils.e(TAG, "传输完成文件的md5与保存的md5不相同！" + "【recFileMd5：" + recFileMd5 + ";StudentCoursewareMd5: " + coursewareTransferInfo.getStudentCoursewareMd5() + "】");
                            // The package name, an underscore and the current millis give each bad
                            // copy its own name, so repeated failures do not overwrite one
                            // another.
                            String errorFileName = coursewareTransferInfo.getName() + '_' + System.currentTimeMillis();
                            LogUtils.d(TAG, "将出现问题的课件移动到指定目录（根目录）,文件名：" + errorFileName);
                            moveFile(filePath, PathConf.EXTERNAL_ROOT_DIR, errorFileName);
                            LogUtils.d(TAG, "重新请求课件！");
                            requestCoursewareZip(coursewareTransferInfo.getName());
                        } else {
                            LogUtils.d(TAG, "校验md5值 一致！");
                            // For example, "/storage/emulated/0/d/p.zip" becomes
                            // PathConf.getSdCardDir() followed by "/d/p.zip"; other paths are used
                            // unchanged.
                            if(filePath.startsWith(EMULATED_PATH)){
                                filePath = filePath.replace(EMULATED_PATH, PathConf.getSdCardDir());
                                LogUtils.d(TAG, "after replace filePath:" + filePath);
                            }
                            String coursewareKey = coursewareTransferInfo.getCoursewareKey();
                            // moveFile returns the source path when the move fails, and the status
                            // is set to 1 whatever the move result was.
                            String resultFilePath = moveFile(filePath, CoursewarePathUtil.getCoursewareZipStorePath(coursewareKey), coursewareTransferInfo.getName());
                            LogUtils.d(TAG, "课件包路径:" + resultFilePath);
                            CoursewareBatchManager.updateCoursewareZipStatus(coursewareTransferInfo.getName(), 1);
                            CoursewareBatchManager.updateLoalCoursewareIndexInfo();
                            if (CoursewareBatchManager.isCoureswareDownloadedFinished()) {
                                LogUtils.d(TAG, "所有课件包都已经下载完毕");
                                //全部下载完成
                                mIsTransferCourseware = false;
                            }
                            // Extraction is queued for this package whether or not other packages
                            // are still downloading.
                            extractCoursewareZipFile(coursewareZipInfo);
                            Message checkDiskFreeSpceMsg = MessageFactory.createMessage("CheckDiskFreeSpace");
                            activityManager.sendMessageToActivity(checkDiskFreeSpceMsg);
                        }
                    } else {
                        LogUtils.e(TAG, "接收到的课件包不存在内存中的课件包列表中！" + IcrJsonUtils.toJson(coursewareTransferInfo) + ";pageName:" + coursewareTransferInfo.getName());
                    }
                }
            }
        }
    }

    /**
     * Every failure asks the activity to recheck disk space; only the two space-related codes also
     * show the out-of-space UI message, and the stored transfer info for the session is dropped.
     */
    public void onFail(long sessionId, int errorCode, int transferType) {
        Message checkDiskFreeSpaceMsg = MessageFactory.createMessage("CheckDiskFreeSpace");
        activityManager.sendMessageToActivity(checkDiskFreeSpaceMsg);

        if (TRANSFER_COURSEWARE_FAIL_OUT_OF_SPACE == errorCode || TRANSFER_COURSEWARE_FAIL_CREATE_FILE_ERROR == errorCode) {
            Message message = MessageFactory.createMessage("TransferCoursewareOutOfDiskSpace");
            activityManager.sendMessageToUI(message);
        }

        if (TRANSFER_TYPE_FILE == transferType) {
            if (mCoursewareTransferInfoMap.containsKey(sessionId)) {
                mCoursewareTransferInfoMap.remove(sessionId);
            } else {
                LogUtils.e(TAG, "传输失败时 未找到sessionId对应的文件传输信息！session:" + sessionId);
            }
        } else if (TRANSFER_TYPE_DATA == transferType) {
            mDataTransferInfo = null;
        } else {
            if (mCoursewareTransferInfoMap.containsKey(sessionId)) {
                mCoursewareTransferInfoMap.remove(sessionId);
            } else {
                LogUtils.e(TAG, "传输失败时 未找到sessionId对应的文件传输信息！session:" + sessionId);
            }
        }
    }

    private void extractCoursewareZipFile(CoursewareZipInfo coursewareZipInfo) {
        LogUtils.d(TAG, "解压课件包：" + IcrJsonUtils.toJson(coursewareZipInfo));
        ExtractCoursewareZipManager.getInstance().addExtractTask(coursewareZipInfo);
    }

    /**
     * Reuses the stored index only when it exists for the key, a local md5 exists, and that md5
     * equals the given one; in any other case, including a different md5, a new index is
     * requested.
     */
    private void compareLocalIndexInfo(String coursewareKey, String md5) {
        LogUtils.d(TAG, "比对本地索引数据 coursewareKey:" + coursewareKey + ";md5:" + md5);
        String localIndexInfo = mDataPersistService.query(coursewareKey);
        if (StringUtils.isNotBlank(localIndexInfo)) {
            LogUtils.d(TAG, "本地索引信息:" + localIndexInfo);
            String localMd5 = CoursewareUpdateManager.getCoursewareMD5ByKey(coursewareKey);
            if(StringUtils.isNotBlank(localMd5)){
                //比较两个md5的数据
                if (localMd5.equals(md5)) {
                    LogUtils.d(TAG, "索引信息不需要更新");
                    //不需要对比，直接产生
                    generatorCoursewareIndexInfo(localIndexInfo, false);
                } else {
                    LogUtils.d(TAG, "索引数据md5数据不相同【local md5:" + localMd5 + ",lessonInfo md5:" + md5 + "】");
                    requestIndexInfo();
                }
            }else{
                LogUtils.d(TAG, "本地md5值不存在");
                requestIndexInfo();
            }
        } else {
            LogUtils.d(TAG, "索引数据不存在");
            requestIndexInfo();
        }

    }

    /**
     * Applies an index in a fixed order: store it, extract what is downloaded, load the main
     * package if ready, request missing packages, then check readiness. Storing comes first
     * because every later step reads it back from CoursewareBatchManager. shouldCompare is true
     * only for an index from the network, which is first reconciled with local packages.
     */
    private void generatorCoursewareIndexInfo(String indexInfo, boolean shouldCompare) {
        CoursewareIndexInfo coursewareIndexInfo = IcrJsonUtils.createFromJson(indexInfo, CoursewareIndexInfo.class);
        if (null != coursewareIndexInfo) {
            if (shouldCompare) {
                LogUtils.d(TAG, "和已存在的本地课件索引信息进行对比，清理不一致的课件包");
                CoursewareBatchManager.updateLocalCoursewareZip(coursewareIndexInfo);
            } else {
                LogUtils.d(TAG, "已使用本地数据，不需要对比");
            }

            CoursewareBatchManager.setCoursewareIndexInfo(coursewareIndexInfo);

            CoursewareBatchManager.updateLoalCoursewareIndexInfo();
            //判断需要解压未解压课件包
            shouldNeedExtractCoursewareZipFile();

            // An index without a main package is logged, and the steps below still run.
            if (null != coursewareIndexInfo.getMainCoursewareZipInfo()) {
                //判断是否有基础包数据
                boolean isMainZipReady = CoursewareBatchManager.isCoursewarePageReady(coursewareIndexInfo.getMainCoursewareZipInfo().getName());
                if (isMainZipReady) {
                    LogUtils.d(TAG, "基础包已经就绪");
                    loadCourseware();
                } else {
                    LogUtils.d(TAG, "基础包未就绪");
                }
            } else {
                LogUtils.e(TAG, "未找到基础包信息！");
            }

            //请求未就绪的课件包
            boolean isRequestNeedZip = requestNeedCoursewareZipFile();
            // With nothing to request, the courseware may already be complete, so readiness is
            // checked here and can finish the activity.
            if (!isRequestNeedZip) {
                //没有可请求的数据包，检查课件包是否全部就绪
                checkCoursewareZipReady();
            }
            // If the manager still has no index after setCoursewareIndexInfo, a fresh one is
            // requested.
            if(null == CoursewareBatchManager.getCoursewareIndexInfo()){
                requestIndexInfo();
            }

        } else {
            LogUtils.d(TAG, "索引数据解析错误！");
            requestIndexInfo();
        }

    }

    /**
     * Returns true when downloaded packages were queued for extraction; the extract-finished
     * callback uses that to delay the readiness check.
     */
    private boolean shouldNeedExtractCoursewareZipFile() {
        boolean isExist;
        LogUtils.d(TAG, "检查 是否需要解压存在的课件包！");
        List<CoursewareZipInfo> needextractZipList = CoursewareBatchManager.getNeedExtractCoursewareZipFileList();
        if (null != needextractZipList && needextractZipList.size() > 0) {
            LogUtils.d(TAG, "存在未解压的课件包");
            CoursewareBatchManager.updateLoalCoursewareIndexInfo();
            for (CoursewareZipInfo coursewareZipInfo : needextractZipList) {
                extractCoursewareZipFile(coursewareZipInfo);
            }
            isExist = true;
        } else {
            LogUtils.d(TAG, "不存在已下载但是没有解压的课件包");
            isExist = false;
        }
        return isExist;
    }

    /**
     * Loads at most once per session context. A main package with status 2 moves the blank page
     * into place and tells the activity to load, status 1 queues its extraction (this callback
     * then loads it later), and any other status only logs.
     */
    private void loadCourseware() {
        LogUtils.d(TAG, "尝试加载课件");
        if (ClassroomManager.getInstance().getSessionContext().isCoursewareLoaded()) {
            LogUtils.d(TAG, "加载课件已经被加载，不再加载");
        } else {
            CoursewareIndexInfo coursewareIndexInfo = CoursewareBatchManager.getCoursewareIndexInfo();
            CoursewareZipInfo mainCoursewareZipInfo = coursewareIndexInfo.getMainCoursewareZipInfo();
            if(null != mainCoursewareZipInfo){
                if(2 == mainCoursewareZipInfo.getStatus()){
                    if(null != ClassroomManager.getInstance().getSessionContext()){
                        CoursewarePathUtil.moveBlankPageToPages(ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey());
                    }else{
                        LogUtils.d(TAG, "getSessionContext is null!");
                    }
                    LogUtils.d(TAG, "加载课件");
                    // Casting null to byte[][] fixes which createMessage overload receives the
                    // missing payload.
                    Message responseMsg = MessageFactory.createMessage("CoursewarePrepareReady",(byte[][])null);
                    activityManager.sendMessageToActivity(responseMsg);
                }else if(1 == mainCoursewareZipInfo.getStatus()){
                    LogUtils.e(TAG, "基础包需要解压！");
                    extractCoursewareZipFile(mainCoursewareZipInfo);
                }else{
                    LogUtils.d(TAG, "基础包状态为："+mainCoursewareZipInfo.getStatus());
                }
            }else{
                LogUtils.e(TAG, "课件包列表为空（基础包不存在），无法加载课件");
                requestIndexInfo();
            }
        }
    }

    /**
     * Returns the source path unchanged if the move fails, else the moved zip's path.
     */
    private String moveFile(String filePath, String savePath, String newfileName) {
        String resultFilePath = filePath;
        boolean moveResult = FileUtils.moveFile(filePath, savePath, newfileName);
        if (moveResult) {
            LogUtils.d(TAG, "move file success:" + savePath);
            // On success the returned path is built from the target directory and new name, not
            // read back from the file system.
            String movedFilePath = CoursewarePathUtil.getZipFileFullPath(savePath, newfileName);
            LogUtils.d(TAG, "movedFilePath:"+movedFilePath);
            resultFilePath =movedFilePath;

        } else {
            LogUtils.d(TAG, "move file fault from " + filePath + " to " + savePath);
        }
        return resultFilePath;
    }

    /**
     * Sends ready and total package counts to the UI; with the debug option on, it also adds one
     * entry per package, 0 for status 0 and 1 otherwise. For example, statuses 0, 1, 2 give
     * entries 0, 1, 1. Nothing is sent when the total is 0.
     */
    private void sendUICoursewareBatchProgress() {
        LogUtils.d(TAG, "向UI发送课件进度");
        CoursewareIndexInfo coursewareIndexInfo = CoursewareBatchManager.getCoursewareIndexInfo();
        if (null != coursewareIndexInfo) {
            CoursewareBatchProgress coursewareBatchProgress = new CoursewareBatchProgress();
            coursewareBatchProgress.setCountFinished(coursewareIndexInfo.countReadyCoursewareZip());
            coursewareBatchProgress.setTotal(coursewareIndexInfo.countTotalCoursewareZip());

            //显示课件下载情况
            if(DebugUtils.isShowCoursewareStatus()) {
                List<CoursewareTransferState> coursewareTransferStateList = new LinkedList<>();
                for (CoursewareZipInfo coursewareZipInfo : coursewareIndexInfo.getIndex()) {
                    CoursewareTransferState coursewareTransferState = new CoursewareTransferState();
                    if (coursewareZipInfo.getStatus() == 0) {
                        coursewareTransferState.setState(0);
                    } else {
                        coursewareTransferState.setState(1);
                    }
                    coursewareTransferStateList.add(coursewareTransferState);
                }
                coursewareBatchProgress.setCoursewareTransferStateList(coursewareTransferStateList);
            }
            if (coursewareBatchProgress.getTotal() != 0) {
                Message responseMsg = MessageFactory.createMessage("CoursewareZipsTransferState", coursewareBatchProgress);
                activityManager.sendMessageToUI(responseMsg);
            }
        } else {
            LogUtils.d(TAG, "索引数据为空");
        }
    }

    /**
     * Adapts the file-receive callbacks to the shared handlers with the file type; progress events
     * are ignored.
     */
    private class CoursewareFileReceiveListener implements IFileReceiveListener {

        @Override
        public int onBegin(long sessionId, String filePath, int totalSize, NetworkMessage fileInfo) {
            LogUtils.d(TAG, "FileReceiveListener onBegin sessionId:" + sessionId + ";filePath:" + filePath + ";totalSize:" + totalSize + ";fileInfo:" + fileInfo.toString());
            return CoursewareBatchReceiveAct.this.onBegin(sessionId, totalSize, fileInfo,TRANSFER_TYPE_FILE);
        }

        @Override
        public void onProgress(long sessionId, int totalSize, int receiveSize) {
            //nothing doing
        }

        @Override
        public void onSuccess(long sessionId, String filePath) {
            LogUtils.d(TAG, "FileReceiveListener onSuccess sessionId:" + sessionId + ";filePath:" + filePath);
            CoursewareBatchReceiveAct.this.onSuccess(sessionId, filePath,TRANSFER_TYPE_FILE);
        }

        @Override
        public void onFail(long sessionId, int errorCode) {
            LogUtils.d(TAG, "FileReceiveListener onFail sessionId:" + sessionId + ";errorCode:" + errorCode);
            CoursewareBatchReceiveAct.this.onFail(sessionId, errorCode, TRANSFER_TYPE_FILE);
        }


    }

    /**
     * Adapts data-receive callbacks to the shared handlers with the data type and tracks the
     * single active data session.
     */
    private class BaseZipTransferDataReceivedListener  implements  IDataReceivedListener{

        @Override
        public int onBegin(long sessionId, NetworkMessage dataInfo, int totalSize) {
            LogUtils.d(TAG, "BaseZipTransferDataReceivedListener onBegin sessionId:" + sessionId + ";totalSize:" + totalSize + ";dataInfo:" + dataInfo.toString());
            int result = CoursewareBatchReceiveAct.this.onBegin(sessionId, totalSize, dataInfo,TRANSFER_TYPE_DATA);
            if(result == DataReceiveCode.ACCEPT.getCode()){
                // The session id is recorded only for accepted transfers, so onFinish never
                // cancels a session that was refused.
                mDataSessionId = sessionId;
            }
            return result;
        }

        @Override
        public void onProgress(long sessionId, int totalSize, int receiveSize) {
        }

        @Override
        public void onSuccess(long sessionId, byte[] data) {
            LogUtils.d(TAG, "BaseZipTransferDataReceivedListener onSuccess sessionId:" + sessionId);
            // A session mismatch is only logged; the data is still written and processed.
            if(mDataSessionId != sessionId){
                LogUtils.w(TAG,"传输完成的session与保存的session不一致！");
            }else{
                mDataSessionId = 0;
            }
            if(null == mDataTransferInfo){
                LogUtils.e(TAG,"不存在传输基础包的数据，流程无法继续，遗弃传输完成的基础包");
            }else{
                String baseZipName;
                if(null != CoursewareBatchManager.getCoursewareIndexInfo()
                        && null != CoursewareBatchManager.getCoursewareIndexInfo().getMainCoursewareZipInfo()){
                    baseZipName = CoursewareBatchManager.getCoursewareIndexInfo().getMainCoursewareZipInfo().getName()+ZIP;
                }else{
                    LogUtils.e(TAG, "无法找到基础包信息，使用默认基础包名称");
                    baseZipName = BASE_ZIP_NAME;
                }
                // Written as PathConf.COURSEWARE_DOWNLOAD_DIR, then the lesson key, then the main
                // package name plus ".zip"; for example a main package "main" gives a file name of
                // "main.zip" in that key's folder.
                String filePath = PathConf.COURSEWARE_DOWNLOAD_DIR + File.separator +
                        ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey()
                        + File.separator + baseZipName;
                FileUtils.writeToFile(filePath, data);
                CoursewareBatchReceiveAct.this.onSuccess(sessionId, filePath, TRANSFER_TYPE_DATA);
            }
        }

        @Override
        public void onFail(long sessionId) {
            LogUtils.d(TAG, "BaseZipTransferDataReceivedListener onFail sessionId:" + sessionId);
            if(mDataSessionId != sessionId){
                LogUtils.w(TAG,"传输失败的session与保存的session不一致！");
            }else{
                mDataSessionId = 0;
            }
            // Error code 0 matches neither space code, so a failed data transfer never shows the
            // out-of-space message.
            CoursewareBatchReceiveAct.this.onFail(sessionId, 0, TRANSFER_TYPE_DATA);
        }

        @Override
        public void onCancel(long sessionId) {
            LogUtils.d(TAG, "BaseZipTransferDataReceivedListener onCancel sessionId:" + sessionId);
            if(mDataSessionId != sessionId){
                LogUtils.w(TAG,"传输失败的session与保存的session不一致！");
            }else{
                mDataSessionId = 0;
            }
            // A cancel is handled the same way as a failure, including clearing mDataTransferInfo.
            CoursewareBatchReceiveAct.this.onFail(sessionId, 0, TRANSFER_TYPE_DATA);
        }
    }

    /**
     * Takes only commands whose activity type matches this activity's code; their properties hold
     * the index JSON, and a blank body is ignored.
     */
    private class CoursewareDispatchResponseProcessor implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {

            if (message.getActivityType() ==  ActType.STUDENT_COURSEWARE_BATCH_RECEIVE.getCode()) {
                LogUtils.e(TAG, "收到索引数据！");
                String indexInfo = message.getProperties();
                if (StringUtils.isBlank(indexInfo)) {
                    LogUtils.e(TAG, "索引数据不存在！");
                } else {
                    //网络索引信息需要与本地数据对比
                    generatorCoursewareIndexInfo(indexInfo, true);
                }
            }
        }
    }

    /**
     * Runs once the 3000 ms delay has passed, to warn the UI when nothing has started downloading
     * and the network looks poor.
     */
    private class ShowNetWorkStatusTimerTask implements Runnable {
        private long mCreateTime;

        public ShowNetWorkStatusTimerTask(long createTime) {
            mCreateTime = createTime;
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "ShowNetWorkStatusTimerTask create time:" + mCreateTime);
            // Warns only if no transfer has been accepted, the packages are not all downloaded,
            // and the session's network status equals 2; otherwise it only logs.
            if (!mIsTransferCourseware && !CoursewareBatchManager.isCoureswareDownloadedFinished()) {
                if (null != ClassroomManager.getInstance().getSessionContext()) {
                    if (ClassroomManager.getInstance().getSessionContext().getNetworkStatus() == 2) {
                        Message responseMsg = MessageFactory.createMessage("NetworkStatusSerious");
                        activityManager.sendMessageToUI(responseMsg);
                    } else {
                        LogUtils.d(TAG, "网络状态: " + ClassroomManager.getInstance().getSessionContext().getNetworkStatus());
                    }
                } else {
                    LogUtils.d(TAG, "SessionContext is null!");
                }
            } else {
                LogUtils.d(TAG, "已在传输课件或传输课件完成，不进行网络状态判断");
            }
        }

    }
}
