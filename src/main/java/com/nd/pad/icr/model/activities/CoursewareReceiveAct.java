/*
 * Runs the student side of courseware delivery: it asks the teacher side to send the courseware
 * package, accepts or refuses the incoming file, checks its MD5, moves it into the download
 * directory, extracts it, and then announces CoursewarePrepareReady and finishes itself. Network
 * callbacks arrive through CoursewareFileReceiveListener and CoursewareDispatchResponseProcessor,
 * extraction progress through CoursewareExtractCallback, and UI-triggered messages through the
 * @MsgHandler methods. The transfer flag and session id are shared between these paths under
 * mLock. mCTSResponse and mCESResponse keep the last transfer and extraction state so informState
 * can replay it to the UI. State restore in onSyncState may skip the transfer and go straight to
 * extraction or completion when a matching package is already on disk.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.courseware.CoursewareDispatchResponse;
import com.nd.pad.icr.model.courseware.CoursewareExtractStateResponse;
import com.nd.pad.icr.model.courseware.CoursewareTransferInfo;
import com.nd.pad.icr.model.courseware.CoursewareTransferStateResponse;
import com.nd.pad.icr.model.courseware.ExtractFilesAsyncTask;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.network.NetworkManager;
import com.nd.pad.icr.utils.AbstractFileExtractCallback;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.CoursewarePathUtil;
import com.nd.pad.icr.utils.CoursewareUpdateManager;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 【ACT】课件接收(学生)
 */
@ClassAct(actType = ActType.STUDENT_COURSEWARE_RECEIVE)
public class CoursewareReceiveAct extends BaseClassAct implements IStatefulActivity {

    /**
     * Log tags passed to the LogUtils.d, e and w calls; the test-log calls use only the
     * COURSEWARE_RECEIVE tag.
     */
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.COURSEWARE_RECEIVE};

    /**
     * Failed and timed-out sends share one counter. With a limit of 3, the first send plus two
     * resends are made: counts 1 and 2 resend, and count 3 resets to 0 and shows NetworkError.
     */
    private static final int REQUEST_COURSEWARE_MAX_COUNT = 3;
    /**
     * Passed as the timeout to sendCommand when requesting courseware; each onTimeOut counts
     * toward the request retry limit.
     */
    private static final int TIME_OUT = 10;
    /**
     * Because mExtractCount starts at 0, one retry runs after the first extraction failure, and
     * the second failure reports extract state 2.
     */
    private static final int EXTRACT_MAX_COUNT = 1;
    /**
     * Path prefix that onSuccess rewrites to PathConf.getSdCardDir() before moving a verified
     * file.
     */
    private static final String EMULATED_PATH = "/storage/emulated/0";

    /**
     * Free space must exceed 2.5 times the package size, both before accepting a transfer and
     * before extracting. For example, a 100 MB package needs more than 250 MB free, and a separate
     * floor of 200 MB also applies.
     */
    private static final double SPACE_AVAILABLE_TIMES = 2.5;

    /**
     * 最低传输速率
     */
    public static final double TRANSFER_SPEED_MIN = 50.0D;
    /**
     * 创建文件失败
     */
    private static final int TRANSFER_COURSEWARE_FAIL_CREATE_FILE_ERROR = -12;
    /**
     * 磁盘空间不足
     */
    private static final int TRANSFER_COURSEWARE_FAIL_OUT_OF_SPACE = -53;

    /**
     * Counts consecutive failed or timed-out request sends; it is reset to 0 on a successful send
     * or after giving up.
     */
    private int mRequestForCoursewareCount = 0;
    /**
     * Extraction retries used in the current attempt; reset by executeExtractTask, not by the
     * retry path in CoursewareExtractCallback.onFail.
     */
    private int mExtractCount = 0;

    /**
     * Set when an extraction task starts and cleared by the extract callbacks on finish or
     * failure. While it is set, executeExtractTask refuses to start and onSyncState skips its
     * need-courseware decision.
     */
    private boolean mIsExtracting = false;
    /**
     * True from an accepted onBegin until onSuccess, onFail or NetworkDisconnected. While true,
     * courseware requests and extraction retries are refused, and the timer task skips its network
     * check.
     */
    private boolean mIsTransferCourseware = false;
    /**
     * Receive id of the accepted transfer. onSuccess and onFail compare it with their receiveId,
     * and onFinish cancels the receive while it is non-zero.
     */
    private long mSessionId = 0;

    /**
     * Last transfer state sent to the UI: state 1 is set in onBegin, 3 in onProgress, 4 after the
     * MD5 check passes, and 2 in onFail. informState replays it, and the timer task reads it.
     */
    private CoursewareTransferStateResponse mCTSResponse;
    /**
     * Last extraction state, kept from extraction start until it finishes. After a final failure
     * it stays set, so informState keeps showing the failure.
     */
    private CoursewareExtractStateResponse mCESResponse;

    /**
     * Both listeners are created once in onInit and handed out for every receive and command id.
     */
    private ICommandReceivedListener mICommandReceivedListener;
    private IFileReceiveListener mIFileReceiveListener;

    /**
     * Non-fair read/write lock around mIsTransferCourseware and mSessionId. The receive callbacks
     * write them under the write lock; the request, retry and timer paths read them under the read
     * lock.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock(false);

    /**
     * Key and student MD5 of the package being handled. It is set by onBegin, onSyncState or the
     * ExtractCourseware handler and cleared in onFinish. Extraction does not start while it is
     * null or its key is blank.
     */
    private CoursewareTransferInfo mCoursewareTransferInfo;
    /**
     * Path of the last verified and moved package, used by RetryCoursewareExtract; cleared to an
     * empty string in onBegin and onFinish.
     */
    private String mCoursewareZipFilePath;
    /**
     * 3秒未发送课件
     */
    private static final int WAIT_TRANSFER_COURSEWARE_MAX_TIME = 3000;

    /**
     * Pending network-status check scheduled by the RequestCourseware handler. Only the latest one
     * is kept; each new request cancels the earlier one.
     */
    private TimerTask mWaiteTranferCoureseBeginTask;
    /**
     * One Timer per act instance runs these checks, so their run() executes on the timer thread,
     * not on the AsyncProcessor handler.
     */
    private Timer mWaiteTranferCoureseBeginimer = new Timer();

    /**
     * Creates the two listeners before any transfer callback can ask for them; the getters below
     * return these same instances.
     */
    @Override
    public void onInit() {
        LogUtils.d(TAG, "act onInit");

        // 文件接收监听
        mIFileReceiveListener = new CoursewareFileReceiveListener();
        mICommandReceivedListener = new CoursewareDispatchResponseProcessor();
    }

    /**
     * Ignores its arguments: every incoming file for this act goes through the one
     * CoursewareFileReceiveListener, whose onBegin decides whether to accept it.
     */
    @Override
    public IFileReceiveListener getFileReceivedListener(long receiveId, String transferId, NetworkMessage messageInfo) {
        return mIFileReceiveListener;
    }

    /**
     * 下载完成时触发
     */
    private void onDownloadComplete() {
        LogUtils.d(TAG, "课件准备完毕");
        // Clearing both snapshots stops informState from replaying transfer or extraction progress
        // once the package is ready.
        mCESResponse = null;
        mCTSResponse = null;
        //将是否需要课件设置为false
        if (ClassroomManager.getInstance().getSessionContext() != null) {
            // Marks the session as no longer needing a transfer, so informState stops asking the
            // UI to wait.
            ClassroomManager.getInstance().getSessionContext().setIsNeedTransferCourseware(false);
        } else {
            LogUtils.d(TAG, "设置不需要课件失败，SessionContext is null!");
        }
        // The message holds the transfer info object; finish() then runs onFinish, which clears
        // only the field, not the object already placed in the message.
        Message responseMsg = MessageFactory.createMessage("CoursewarePrepareReady", mCoursewareTransferInfo);
        activityManager.sendMessageToActivity(responseMsg);
        finish();
    }

    /**
     * Entry point for every extraction except the retry inside the extract callback. It refuses
     * while an extraction runs, checks disk space, resets the retry count and starts extraction.
     * When space is short, it sends ExtractOutOfDiskSpace to the UI instead.
     */
    private void executeExtractTask(String zipPath) {
        LogUtils.d(TAG, "executeExtractTask:" + zipPath);
        if (!mIsExtracting) {
            //获取压缩文件的实际大小
            long zipFileSize = FileUtils.getZipFileSize(zipPath);
            long aavailableSpace = FileUtils.getSDCardAvailableSpace();
            // Space rule with a worked case: a 40,000,000-byte package gives 100,000,000, so more
            // than that many bytes must be free, and at least 200 MB must be free whatever the
            // size.
            if (zipFileSize * SPACE_AVAILABLE_TIMES < aavailableSpace
                    && FileUtils.getSDCardAvailableSpaceWithMB() >= 200) {//保证必须需要 200m的可用空间
                // Resetting here gives each new extraction request its own single retry.
                mExtractCount = 0;
                extractCourseware(zipPath);
            } else {
                LogUtils.d(TAG, "解压空间不足 zipFileSize：" + zipFileSize + ";aavailableSpace:" + aavailableSpace);
                Message responseMsg = MessageFactory.createMessage("ExtractOutOfDiskSpace");
                activityManager.sendMessageToUI(responseMsg);
            }
        } else {
            LogUtils.d(TAG, "正在解压，不进行再次解压");
        }
    }

    /**
     * 课程包解压
     */
    private void extractCourseware(final String coursewareZipFilePath) {
        // A non-blank courseware key is required because the extract task receives it as its
        // second argument. Without one, nothing starts and mIsExtracting stays false.
        if (null != mCoursewareTransferInfo && StringUtils.isNotBlank(mCoursewareTransferInfo.getCoursewareKey())) {
            LogUtils.d(TAG, "设置正在解压的状态位");
            // Set before the task starts, so a second trigger during extraction is turned away;
            // the callbacks clear it.
            mIsExtracting = true;
            if (LogUtils.isDebugLogOpen()) {
                long zipFileSize = FileUtils.getZipFileSize(coursewareZipFilePath);
                LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "解压后课件大小：" + zipFileSize);
            }
            // Each attempt gets a fresh callback, so its lastProgress starts at -1 and its first
            // progress update is sent.
            ExtractFilesAsyncTask extractFilesTask = new ExtractFilesAsyncTask(true, new CoursewareExtractCallback());
            extractFilesTask.execute(coursewareZipFilePath, mCoursewareTransferInfo.getCoursewareKey());
        } else {
            LogUtils.e(TAG, "try to extract courseware,BUT CoursewareTransferInfo is not viable!");
        }
    }

    /**
     * 移动文件，成功时返回移动后的路径，否则返回原路径
     */
    private String moveFile(String fromPath, String filePath, String fileName) {
        // Defaults to the source path, so callers still get an existing path when the move fails.
        String enforceZip = fromPath;
        boolean isMoveSuc = FileUtils.moveFile(fromPath, filePath, fileName);
        if (isMoveSuc) {
            LogUtils.d(TAG, "move file success:" + filePath);
            // On success, the returned path is built from fileName through getFullZipPath, not
            // from filePath. The MD5-mismatch caller discards it; the success caller stores it.
            String fullZipPath = CoursewarePathUtil.getFullZipPath(fileName);
            LogUtils.d(TAG, "movedFilePath:" + fullZipPath);
            enforceZip = fullZipPath;
        } else {
            LogUtils.d(TAG, "move file fault from " + fromPath + " to " + filePath);
        }
        return enforceZip;
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo activityStateInfo, String syncId) {
        LogUtils.d(TAG, "【syncState】： " + IcrJsonUtils.toJson(activityStateInfo) + ";syncId:" + syncId);

        // Rebuilds the transfer info from the restored state. A null result is reported as invalid
        // data, and the sync fails.
        NetworkMessage networkMessage = activityStateInfo.transToNetworkMessage();
        CoursewareTransferInfo transferInfo = networkMessage.getPropertiesObject(CoursewareTransferInfo.class);
        SyncStateResult result;
        if (transferInfo != null) {
            // While extracting, no decision is made, but the sync still counts as successful.
            if (!mIsExtracting) {
                // needTransferFile compares the key and MD5 with what is stored locally. When a
                // transfer is needed, only a request is sent; mCoursewareTransferInfo is set later
                // by onBegin.
                boolean isNeedCourseware = CoursewarePathUtil.needTransferFile(transferInfo.getCoursewareKey(), transferInfo.getStudentCoursewareMd5());
                if (isNeedCourseware) {
                    requestForCoursewareIfNeeded();
                } else {
                    LogUtils.d(TAG, "不需要传输课件,本地课件包已存在");
                    mCoursewareTransferInfo = transferInfo;
                    // If the package is local and its H5 folder exists, the act ends at once.
                    // Otherwise the zip at its full path is extracted through the same space check
                    // as any other extraction.
                    boolean isH5DirExist = CoursewarePathUtil.isH5CoursewareDirExist(transferInfo.getCoursewareKey());
                    if (isH5DirExist) {
                        LogUtils.d(TAG, "课件H5文件夹存在");
                        onDownloadComplete();
                    } else {
                        LogUtils.d(TAG, "课件H5文件夹不存在, 解压");
                        String coursewarekey = mCoursewareTransferInfo.getCoursewareKey();
                        String h5Dir = CoursewarePathUtil.getFullZipPath(CoursewarePathUtil.getStudentZipName(coursewarekey));
                        executeExtractTask(h5Dir);
                    }
                }
            } else {
                LogUtils.d(TAG, "正在解压课件，不进行是否需要课件的判断");
            }
            result = SyncStateResult.SUCCESS;
        } else {
            LogUtils.d(TAG, "状态恢复数据转换失败！");
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_MESSAGE_DATA_INVALID, null, null);
            result = SyncStateResult.FAIL;
        }
        return result;
    }

    @Override
    public void onLostState() {
        LogUtils.d(TAG, "onLostState 结束活动");
        // Losing state ends the act; onFinish then cancels any receive still in progress.
        finish();
    }

    @Override
    public void informState() {
        LogUtils.d(TAG, "informState");
        // Transfer state is replayed only when no extraction state exists, because extraction
        // comes after the transfer.
        if (null != mCTSResponse && null == mCESResponse) {
            LogUtils.d(TAG, "CoursewareTransferStateResponse:" + IcrJsonUtils.toJson(mCTSResponse));
            Message responseMsg = MessageFactory.createMessage("CoursewareTransferState", mCTSResponse);
            activityManager.sendMessageToUI(responseMsg);
        } else {
            LogUtils.d(TAG, "CoursewareTransferStateResponse is null, do nothing.");
        }

        if (null != mCESResponse) {
            LogUtils.d(TAG, "CoursewareExtractStateResponse:" + IcrJsonUtils.toJson(mCESResponse));
            Message responseMsg = MessageFactory.createMessage("CoursewareExtractState", mCESResponse);
            activityManager.sendMessageToUI(responseMsg);
        } else {
            LogUtils.d(TAG, "CoursewareExtractStateResponse is null, do nothing.");
        }

        // If the session still needs a transfer and nothing has been recorded yet, the UI is told
        // to wait for the courseware.
        if (null != ClassroomManager.getInstance().getSessionContext()
                && ClassroomManager.getInstance().getSessionContext().isNeedTransferCourseware()
                && null == mCTSResponse
                && null == mCESResponse) {

            LogUtils.d(TAG, "Waite Transfer Courseware");

            Message responseMsg = MessageFactory.createMessage("WaiteTransferCourseware");
            activityManager.sendMessageToUI(responseMsg);
        }
    }

    @MsgHandler(msgType = "NetworkDisconnected", autoCreateActivity = false)
    public void onNetworkDisconnect(Message rawMessage) {
        LogUtils.d(TAG, "网络断开");
        // Clearing the flag lets the next request or extraction retry go ahead after a dropped
        // connection. mSessionId is kept, so onFinish can still cancel the receive.
        mIsTransferCourseware = false;
    }

    @MsgHandler(msgType = "RequestCourseware")
    public void requestForCoursewareIfNeeded(Message rawMessage) {
        // Sends the request first, then arms the three-second check. The check is armed even when
        // a running transfer blocks the request, but in that case its run() skips the work.
        requestForCoursewareIfNeeded();

        // Each request cancels any earlier task and creates a fresh one. onFinish cancels it and
        // nulls the field.
        if (null != mWaiteTranferCoureseBeginTask) {
            mWaiteTranferCoureseBeginTask.cancel();
        }
        LogUtils.d(TAG, "创建「3秒未发送课件」超时后的任务");
        mWaiteTranferCoureseBeginTask = new ShowNetWorkStatusTimerTask(System.currentTimeMillis());

        LogUtils.d(TAG, "等待「3秒未发送课件」超时后的任务");
        // Runs once, 3000 ms later: a request at time T checks network status at T plus 3 s,
        // unless a later request or onFinish cancels it first.
        mWaiteTranferCoureseBeginimer.schedule(mWaiteTranferCoureseBeginTask, WAIT_TRANSFER_COURSEWARE_MAX_TIME);
    }

    @MsgHandler(msgType = "RequestTransferCourseware", autoCreateActivity = false)
    public void requestForTransferCourseware(Message rawMessage) {
        LogUtils.d(TAG, "手动请求课件");
        // Unlike the RequestCourseware handler, this manual request arms no network-status check.
        requestForCoursewareIfNeeded();
    }

    @MsgHandler(msgType = "ExtractCourseware")
    public void extractCourseware(Message msg) {
        LogUtils.d(TAG, "解压课件 extractCourseware");
        if (null != ClassroomManager.getInstance().getSessionContext()) {
            // Without earlier transfer info, the key and student MD5 come from the session's
            // lesson info, so a package already on disk can be extracted.
            if (null == mCoursewareTransferInfo && ClassroomManager.getInstance().getSessionContext().getLessonInfo() != null) {
                mCoursewareTransferInfo = new CoursewareTransferInfo();
                mCoursewareTransferInfo.setCoursewareKey(ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey());
                mCoursewareTransferInfo.setStudentCoursewareMd5(ClassroomManager.getInstance().getSessionContext().getLessonInfo().getStudentCoursewareMd5());
            }

            if (null != mCoursewareTransferInfo) {
                String coursewarezipKey = mCoursewareTransferInfo.getCoursewareKey();
                // The zip is looked for at getFullZipPath of the student zip name, the same path
                // moveFile returns after a successful move.
                String h5Dir = CoursewarePathUtil.getFullZipPath(CoursewarePathUtil.getStudentZipName(coursewarezipKey));
                executeExtractTask(h5Dir);
            } else {
                LogUtils.d(TAG, "extractCourseware  mCoursewareTransferInfo is null!");
            }
        } else {
            LogUtils.d(TAG, "SessionContext is null!");
        }
    }

    @MsgHandler(msgType = "RetryCoursewareExtract")
    public void retryExtractFile(Message msg) {
        // A retry is refused while a transfer runs; the read lock covers only this flag check.
        try {
            mLock.readLock().lock();
            if (mIsTransferCourseware) {
                LogUtils.d(TAG, "正在传输课件，无法再次解压课件");
                return;
            }
        } finally {
            mLock.readLock().unlock();
        }
        // Only a path recorded by onSuccess can be retried. After onBegin or onFinish the path is
        // empty, and the retry only logs.
        if (StringUtils.isNotBlank(mCoursewareZipFilePath)) {
            executeExtractTask(mCoursewareZipFilePath);
        } else {
            LogUtils.d(TAG, "课件zip包的路径未知！");
        }
    }

    /**
     * Sends one courseware-request command unless a transfer is running. The send callback retries
     * by calling this method again, so each retry rechecks the flag and stops once a transfer has
     * begun.
     */
    private void requestForCoursewareIfNeeded() {
        try {
            mLock.readLock().lock();
            if (!mIsTransferCourseware) {
                //发起请求
                NetworkMessage networkMessage = new NetworkMessage();
                networkMessage.setActivityType(ActType.STUDENT_COURSEWARE_RECEIVE.getCode());
                LogUtils.d(TAG, "课件分发未开始，请求课件分发");
                activityManager.getNetworkBridge().sendCommand(networkMessage, TIME_OUT, new IMessageSendCallback() {
                    @Override
                    public void onSendComplete(boolean isSuccess, int err) {
                        if (isSuccess) {
                            LogUtils.d(TAG, "课件分发请求发送成功");
                            // A successful send only means the request went out. The reply reaches
                            // CoursewareDispatchResponseProcessor, and the file itself arrives
                            // through onBegin.
                            mRequestForCoursewareCount = 0;
                        } else {
                            LogUtils.e(TAG, "课件分发请求发送失败");
                            // Failure and timeout share one counter: with a maximum of 3, counts 1
                            // and 2 resend, and count 3 resets to 0 and shows NetworkError.
                            mRequestForCoursewareCount++;
                            if (mRequestForCoursewareCount < REQUEST_COURSEWARE_MAX_COUNT) {
                                requestForCoursewareIfNeeded();
                            } else {
                                LogUtils.e(TAG, "重试课件分发请求失败");
                                mRequestForCoursewareCount = 0;
                                Message responseMsg = MessageFactory.createMessage("NetworkError");
                                activityManager.sendMessageToUI(responseMsg);
                            }
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        LogUtils.e(TAG, "课件分发请求发送超时");
                        // Handled exactly like a failed send, against the same counter.
                        mRequestForCoursewareCount++;
                        if (mRequestForCoursewareCount < REQUEST_COURSEWARE_MAX_COUNT) {
                            requestForCoursewareIfNeeded();
                        } else {
                            LogUtils.e(TAG, "重试课件分发请求失败");
                            mRequestForCoursewareCount = 0;
                            Message responseMsg = MessageFactory.createMessage("NetworkError");
                            activityManager.sendMessageToUI(responseMsg);
                        }
                    }
                });
            } else {
                LogUtils.d(TAG, "课件分发已开始，无需请求");
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long originMessageId) {
        // Replies to any request use the same processor, whatever the origin message id.
        return mICommandReceivedListener;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        super.onAfterStart(triggerParams);
        LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "进入【课件接收】");
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(TAG, "act finish:" + triggerParams.getType());
        // Cancelling the pending check keeps it from warning about the network after the act has
        // ended.
        if (null != mWaiteTranferCoureseBeginTask) {
            mWaiteTranferCoureseBeginTask.cancel();
        }
        mWaiteTranferCoureseBeginTask = null;
        // Clears everything a new run would reuse, so a later start begins with no transfer info,
        // no zip path and no state to replay.
        mCoursewareTransferInfo = null;
        mCoursewareZipFilePath = "";
        mCTSResponse = null;
        mCESResponse = null;
        //取消传输
        if (mSessionId != 0) {
            // A non-zero id means an accepted transfer has not reported a matching success or
            // failure, so the receive is cancelled through NetworkManager.
            LogUtils.d(TAG, "调用接口取消传输SessionId：" + mSessionId);
            NetworkManager.getInstance().cancelReceive(mSessionId);
        }
        mSessionId = 0;
        LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "退出【课件接收】");
        return true;
    }

    /**
     * Handles file transfers for this act. onBegin decides acceptance; onProgress and the terminal
     * callbacks push transfer state to the UI and update the shared flag and session id.
     */
    private class CoursewareFileReceiveListener implements IFileReceiveListener {

        /**
         * Size and start time of the accepted transfer, used only to log and report receive speed
         * in onSuccess; both are reset after success or failure.
         */
        private int dataTotalSize;
        private long beginTime;

        /**
         * @param receiveId  接收Id
         * @param transferId 文件路径
         * @param totalSize  文件总大小
         * @param message    课件传输详细信息
         */
        @Override
        public int onBegin(long receiveId, String transferId, int totalSize, NetworkMessage message) {
            LogUtils.d(TAG, "FileReceiveListener onBegin sessionId:" + receiveId + ";filePath:" + transferId + ";totalSize:" + totalSize + ";fileInfo:" + message.toString());
            // Checks run in order: class ended, unreadable transfer info, missing lesson info, key
            // mismatch, too little space, and then whether the package is needed. The first
            // failing check decides the returned code.
            ClassState nowClassState = activityManager.getCurrentState();
            int result;
            if (nowClassState.equals(ClassState.CLASS_END)) {
                LogUtils.e(TAG, "不在上课状态不接收课件！");
                result = DataReceiveCode.ERROR_REC_FILE_CLASS_STATUS.getCode();
            } else {
                // Clears the last zip path, so RetryCoursewareExtract cannot pick up an older
                // package while a new one is offered.
                mCoursewareZipFilePath = "";
                /**
                 * 初始化：课件传输信息
                 */
                mCoursewareTransferInfo = message.getPropertiesObject(CoursewareTransferInfo.class);

                // The parsed info is stored even if a later check refuses the file, so the last
                // offer's key and MD5 are what onSuccess and extraction use.
                if (mCoursewareTransferInfo == null) {
                    LogUtils.e(TAG, "CoursewareTransferInfo is null, need not file");
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_BEGIN_MESSAGE_DATA_INVALID, null, null);
                    result = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
                } else {
                    // The local decision is compared with the session's expectation only for a
                    // warning log; the local result decides acceptance.
                    boolean needTransferCourseWare = CoursewarePathUtil.needTransferFile(mCoursewareTransferInfo.getCoursewareKey(), mCoursewareTransferInfo.getStudentCoursewareMd5());
                    if (null != ClassroomManager.getInstance().getSessionContext()) {
                        if (needTransferCourseWare != ClassroomManager.getInstance().getSessionContext().isNeedTransferCourseware()) {
                            LogUtils.w(TAG, "文件接收判断结果 与 预存的isNeedTransferFile 不一致");
                        }
                    } else {
                        LogUtils.d(TAG, "SessionContext is null!");
                    }
                    if (null != ClassroomManager.getInstance().getSessionContext()
                            && null != ClassroomManager.getInstance().getSessionContext().getLessonInfo()) {
                        // A key that differs from the session lesson's key is refused and
                        // reported.
                        if (!ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey().equals(mCoursewareTransferInfo.getCoursewareKey())) {
                            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_COURSEWARE_KEY_DIF, null, null);
                            LogUtils.e(TAG, "传输的课件key与SessionContext中的 不同【session coursewareKey:"
                                    + ClassroomManager.getInstance().getSessionContext().getLessonInfo().getCoursewareKey()
                                    + "】");
                            result = DataReceiveCode.ERROR_REC_FILE_COURSEWARE_KEY_DIF.getCode();
                        } else {
                            long availableSpace = FileUtils.getSDCardAvailableSpace();
                            LogUtils.d(TAG, "availableSpace:" + availableSpace + ";totalSize:" + totalSize);
                            // Same 2.5-times and 200 MB rule as extraction: for example, a
                            // 300,000,000-byte offer needs more than 750,000,000 bytes free.
                            if (availableSpace > SPACE_AVAILABLE_TIMES * totalSize && FileUtils.getSDCardAvailableSpaceWithMB() >= 200) {
                                //保证必须需要 200m的可用空间
                                if (needTransferCourseWare) {
                                    LogUtils.d(TAG, "onBegin isNeedTransferCourseware true");
                                    try {
                                        // Flag and session id are set together under the write
                                        // lock, so readers holding the read lock see both changes
                                        // at once.
                                        mLock.writeLock().lock();
                                        mIsTransferCourseware = true;
                                        mSessionId = receiveId;
                                    } finally {
                                        mLock.writeLock().unlock();
                                    }
                                    LogUtils.d(TAG, "onBegin isNeedTransferCourseware true");
                                    CoursewareTransferStateResponse state = new CoursewareTransferStateResponse();
                                    // State 1 is recorded as well as sent, so informState can
                                    // replay it.
                                    state.setState(1);
                                    mCTSResponse = state;
                                    Message msg = MessageFactory.createMessage("CoursewareTransferState", state);
                                    activityManager.sendMessageToUI(msg);
                                    // Start time and size feed the speed calculation in onSuccess.
                                    beginTime = System.currentTimeMillis();
                                    dataTotalSize = totalSize;

                                    LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "开始 接收课件");
                                    result = DataReceiveCode.ACCEPT.getCode();
                                } else {
                                    LogUtils.d(TAG, "onBegin isNeedTransferCourseware false");
                                    // A package already present locally is declined with
                                    // NO_NEED_DATA, and no flag or state changes.
                                    result = DataReceiveCode.NO_NEED_DATA.getCode();
                                }
                            } else {
                                LogUtils.e(TAG, "rec error space lack!");
                                LogUtils.d(TAG, "send space lack UI msg!");
                                Message errMsg = MessageFactory.createMessage("TransferCoursewareOutOfDiskSpace");
                                activityManager.sendMessageToUI(errMsg);
                                result = DataReceiveCode.ERROR_REC_FILE_SPACE_LACK.getCode();
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "课堂信息异常，无法进行课件key比较");
                        result = DataReceiveCode.ERROR_REC_FILE_LESSON_INFO_NULL.getCode();
                    }

                }
            }
            return result;
        }

        @Override
        public void onProgress(long receiveId, int totalSize, int receivedSize) {
            CoursewareTransferStateResponse state = new CoursewareTransferStateResponse();
            state.setState(3);

            // The percentage uses floating-point division, is truncated, and is capped at 100: for
            // example, 1,536 of 2,048 bytes gives 75.
            int progress = (int) (receivedSize * 100.0D / totalSize);
            state.setProgress(Math.min(100, progress));
            mCTSResponse = state;
            Message msg = MessageFactory.createMessage("CoursewareTransferState", state);

            activityManager.sendMessageToUI(msg);
        }

        @Override
        public void onSuccess(long receiveId, String filePath) {
            LogUtils.d(TAG, "FileReceiveListener onSuccess sessionId:" + receiveId + ";filePath:" + filePath);
            // The flag is cleared first, even when the session id does not match, so later
            // requests are not blocked.
            try {
                mLock.writeLock().lock();
                mIsTransferCourseware = false;
                // A mismatched id is only reported; the MD5 check below still runs on the received
                // file.
                if (mSessionId != receiveId) {
                    LogUtils.w(TAG, "传输完成的session与保存的session不一致！");
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_SUCCESS_SESSION_ID_DIF, null, null);
                } else {
                    mSessionId = 0;
                    // Speed is in KB/s. The size is divided by 1024 in integer arithmetic before
                    // dividing by seconds: 2,097,152 bytes in 4 s gives 2048 / 4 = 512.0, which is
                    // above the 50.0 minimum, so only the speed info is submitted.
                    double diffTimeSeconds = (System.currentTimeMillis() - beginTime) / 1000D;
                    double diffTimeMSeonds = System.currentTimeMillis() - beginTime;
                    // A zero elapsed time or a zero size skips the speed calculation and report.
                    if (0D == diffTimeSeconds || dataTotalSize == 0) {
                        LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "完成 接收课件,传输在一秒内完成，传输大小：" + dataTotalSize + "bit");
                    } else {
                        double speed = (dataTotalSize / 1024) / diffTimeSeconds;
                        String text = "传输时间:" + diffTimeMSeonds + "ms" +
                                ",传输大小：" + dataTotalSize + "bit" +
                                ",传输速率：" + speed + "kb/s";
                        LogUtils.d(TAG, text);
                        LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "完成 接收课件," + text);

                        // The truncated speed is attached to both the slow-transfer exception,
                        // sent below 50.0, and the speed info.
                        int speedInt = (int) speed;

                        if (TRANSFER_SPEED_MIN > speed) {
                            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_SPEED_CHECK, null, speedInt);
                        }
                        ExceptionSubmitter.getInstance().submitInfo(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_SPEED, speedInt);
                    }
                    beginTime = 0;
                    dataTotalSize = 0;
                }

            } finally {
                mLock.writeLock().unlock();
            }

            // 传输完成文件对应的MD5值
            String upLoadFileMd5 = FileUtils.getFileMD5(new File(filePath));
            // Any MD5 problem, whether an unreadable file, no expected MD5 or a mismatch, leads to
            // a new request. That request goes out because the transfer flag was cleared above.
            if (StringUtils.isBlank(upLoadFileMd5)) {
                LogUtils.d(TAG, "读取课件md5失败！");
                LogUtils.d(TAG, "重新请求课件！");
                requestForCoursewareIfNeeded();
            } else {
                if (null == mCoursewareTransferInfo || StringUtils.isBlank(mCoursewareTransferInfo.getStudentCoursewareMd5())) {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_MD5_INVALID, null, null);
                    LogUtils.d(TAG, "保存的md5为空！");
                    LogUtils.d(TAG, "重新请求课件！");
                    requestForCoursewareIfNeeded();
                } else if (!mCoursewareTransferInfo.getStudentCoursewareMd5().equals(upLoadFileMd5)) {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_MD5_DIF, null, null);
                    LogUtils.d(TAG, "传输完成文件的md5与保存的md5不相同！【recFileMd5：" + upLoadFileMd5 + ";StudentCoursewareMd5: " + mCoursewareTransferInfo.getStudentCoursewareMd5() + "】");
                    LogUtils.d(TAG, "将出现问题的课件移动到指定目录（根目录）,文件名：" + CoursewarePathUtil.getStudentZipName(mCoursewareTransferInfo.getCoursewareKey()));
                    // A mismatching file is moved to the external root under the student zip name;
                    // the returned path is not used.
                    moveFile(filePath, PathConf.EXTERNAL_ROOT_DIR, CoursewarePathUtil.getStudentZipName(mCoursewareTransferInfo.getCoursewareKey()));
                    LogUtils.d(TAG, "重新请求课件！");
                    requestForCoursewareIfNeeded();
                } else {
                    LogUtils.d(TAG, "校验md5值 一致！");

                    // Rewrites the emulated-storage prefix to the SD card directory from PathConf
                    // before moving, so /storage/emulated/0/x.zip becomes that directory followed
                    // by /x.zip.
                    if (filePath.startsWith(EMULATED_PATH)) {
                        filePath = filePath.replace(EMULATED_PATH, PathConf.getSdCardDir());
                        LogUtils.d(TAG, "after replace filePath:" + filePath);
                    }

                    try {
                        mLock.readLock().lock();
                        // Moves the verified file into the download directory. If the move fails,
                        // the original path is kept and used for extraction and retries.
                        String retFilePath = moveFile(filePath, PathConf.COURSEWARE_DOWNLOAD_DIR, CoursewarePathUtil.getStudentZipName(mCoursewareTransferInfo.getCoursewareKey()));
                        mCoursewareZipFilePath = retFilePath;
                        String extractPath = ExtractFilesAsyncTask.getExtractPath(retFilePath);

                        if (null != mCoursewareTransferInfo) {
                            String studentCoursewareMd5 = mCoursewareTransferInfo.getStudentCoursewareMd5();
                            String key = CoursewarePathUtil.getStudentZipName(mCoursewareTransferInfo.getCoursewareKey());
                            if (StringUtils.isNotBlank(studentCoursewareMd5)) {
                                LogUtils.d(TAG, "addMd5ToLocation key:" + key + " md5:" + studentCoursewareMd5);
                                // Stores the expected MD5 under the zip name through
                                // CoursewareUpdateManager before extraction starts.
                                CoursewareUpdateManager.addMd5ToLocation(key, studentCoursewareMd5);
                            }

                            CoursewareTransferStateResponse state = new CoursewareTransferStateResponse();
                            state.setState(4);
                            state.setProgress(100);
                            mCTSResponse = state;
                            Message msg = MessageFactory.createMessage("CoursewareTransferState", state);
                            activityManager.sendMessageToUI(msg);
                            // If the extract path already holds the same version of this zip,
                            // extraction is skipped and the act completes; otherwise extraction
                            // starts through the space check.
                            boolean isUnZip = CoursewareUpdateManager.isSameVersion(retFilePath, extractPath);
                            if (!isUnZip) {
                                executeExtractTask(retFilePath);
                            } else {
                                onDownloadComplete();
                            }
                        } else {
                            LogUtils.d(TAG, "LessonInfo is null! ignore file rec success.");
                        }

                    } finally {
                        mLock.readLock().unlock();
                    }

                    // Asks another activity to check free space after each verified receive;
                    // onFail sends the same message.
                    Message showFreeSpaceMsg = MessageFactory.createMessage("CheckDiskFreeSpace");
                    activityManager.sendMessageToActivity(showFreeSpaceMsg);

                }
            }
        }

        @Override
        public void onFail(long receiveId, int errorCode) {
            LogUtils.d(TAG, "FileReceiveListener onFail sessionId:" + receiveId + ";errorCode:" + errorCode);
            // Clears transfer bookkeeping. The session id is zeroed only when it matches; a
            // mismatch is only reported.
            beginTime = 0;
            dataTotalSize = 0;
            try {
                mLock.writeLock().lock();
                mIsTransferCourseware = false;
                if (mSessionId != receiveId) {
                    ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_FAILED_SESSION_ID_DIF, null, null);
                    LogUtils.w(TAG, "传输失败的session与保存的session不一致！");
                } else {
                    mSessionId = 0;
                }
            } finally {
                mLock.writeLock().unlock();
            }

            CoursewareTransferStateResponse state = new CoursewareTransferStateResponse();
            // State 2 is recorded as well as sent, so informState can replay it.
            state.setState(2);
            mCTSResponse = state;
            Message msg = MessageFactory.createMessage("CoursewareTransferState", state);
            activityManager.sendMessageToUI(msg);

            Message showFreeSpaceMsg = MessageFactory.createMessage("CheckDiskFreeSpace");
            activityManager.sendMessageToActivity(showFreeSpaceMsg);

            // Error codes -53 (out of disk space) and -12 (file could not be created) also show
            // the out-of-space message.
            if (TRANSFER_COURSEWARE_FAIL_OUT_OF_SPACE == errorCode || TRANSFER_COURSEWARE_FAIL_CREATE_FILE_ERROR == errorCode) {
                Message errMsg = MessageFactory.createMessage("TransferCoursewareOutOfDiskSpace");
                activityManager.sendMessageToUI(errMsg);
            }
            // A failed transfer ends the act. onFinish cancels the receive only if a non-matching
            // session id was left set.
            finish();
        }
    }

    /**
     * Each callback posts its work to the AsyncProcessor handler, so field changes and UI messages
     * happen on that handler's thread, whatever thread the extract task calls from.
     */
    private class CoursewareExtractCallback implements AbstractFileExtractCallback {

        /**
         * Last percentage sent; it starts at -1, so the first update is sent even when it is 0.
         */
        private int lastProgress = -1;

        @Override
        public void onExtractStart(Object extraData) {
            LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "进入【课件解压】");
            // Starts the extractZip timer that onExtractFinish reads back for its log.
            TimekeeperUntils.begin("extractZip");
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "开始解压");
                    CoursewareExtractStateResponse state = new CoursewareExtractStateResponse();
                    state.setState(1);
                    mCESResponse = state;
                    Message msg = MessageFactory.createMessage("CoursewareExtractState", state);
                    activityManager.sendMessageToUI(msg);
                }
            });
        }

        @Override
        public void onExtractFinish(String filePath, Object extraData) {
            LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "课件解压 耗时：" + TimekeeperUntils.spendTime("extractZip"));
            LogUtils.dTest(LogTag.COURSEWARE_RECEIVE.getTag(), "退出【课件解压】");
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "解压完成");
                    // Clears the extraction snapshot and flag before sending state 4 and
                    // completing; onDownloadComplete then finishes the act.
                    mCESResponse = null;
                    mIsExtracting = false;
                    CoursewareExtractStateResponse state = new CoursewareExtractStateResponse();
                    state.setState(4);
                    state.setProgress(100);
                    Message msg = MessageFactory.createMessage("CoursewareExtractState", state);
                    activityManager.sendMessageToUI(msg);
                    onDownloadComplete();
                }
            });
        }

        @Override
        public void onFail(final IcrException exception, final String filePath, Object extraData) {
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG, "解压失败");
                    mIsExtracting = false;
                    // With EXTRACT_MAX_COUNT of 1, the first failure retries directly through
                    // extractCourseware and skips the space check. The second failure sends state
                    // 2, with the error's resource id when one is available.
                    if (mExtractCount < EXTRACT_MAX_COUNT) {
                        mExtractCount++;
                        LogUtils.d(TAG, "解压失败，重试:" + mExtractCount);
                        extractCourseware(filePath);
                    } else {
                        CoursewareExtractStateResponse state = new CoursewareExtractStateResponse();
                        state.setState(2);
                        if (null != exception && null != exception.getErrorCode()) {
                            state.setReasonResId(exception.getErrorCode().getResId());
                        }
                        // The failed state stays in mCESResponse so informState keeps showing it,
                        // while mIsExtracting is false so RetryCoursewareExtract can start again.
                        mCESResponse = state;
                        Message msg = MessageFactory.createMessage("CoursewareExtractState", state);
                        activityManager.sendMessageToUI(msg);
                    }
                }
            });
        }

        @Override
        public void onProgressUpdate(final int done, final int total) {
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Integer percentage: 37 of 200 entries gives 18. A value equal to the last
                    // one sent is dropped, which saves UI messages for updates within the same
                    // percent.
                    int progress = done * 100 / total;
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        CoursewareExtractStateResponse state = new CoursewareExtractStateResponse();
                        state.setState(3);
                        state.setProgress(Math.min(100, progress));
                        mCESResponse = state;
                        Message msg = MessageFactory.createMessage("CoursewareExtractState", state);
                        activityManager.sendMessageToUI(msg);
                    }
                }
            });
        }
    }

    /**
     * Static and stateless: a reply to the courseware request is only logged, or reported when it
     * cannot be parsed. It does not change the act's state.
     */
    private static class CoursewareDispatchResponseProcessor implements ICommandReceivedListener {
        @Override
        public void onMessageReceived(long originMessageId, NetworkMessage message) {
            LogUtils.d(TAG, "收到课件分发请求结果 " + message);
            CoursewareDispatchResponse cdr = message.getPropertiesObject(CoursewareDispatchResponse.class);
            if (null == cdr) {
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.STUDENT_COURSEWARE_RECEIVE_REQUEST_MESSAGE_DATA_INVALID, null, null);
                LogUtils.e(TAG, "课件分发请求结果无效");
            } else {
                LogUtils.d(TAG, "当前分发状态为 " + cdr.getStatus());
            }
        }
    }

    /**
     * Runs on the act's Timer 3 seconds after a RequestCourseware message and may warn the UI with
     * NetworkStatusSerious.
     */
    private class ShowNetWorkStatusTimerTask extends TimerTask {

        private long mCreateTime;

        /**
         * 定时显示网络是否有问题
         */
        public ShowNetWorkStatusTimerTask(long createTime) {
            // The creation time is kept only for logging.
            mCreateTime = createTime;

        }

        @Override
        public void run() {
            LogUtils.d(TAG, "ShowNetWorkStatusTimerTask create time:" + mCreateTime);
            try {
                mLock.readLock().lock();
                // The network check is skipped while a transfer runs, or when the last transfer
                // state is 4. So the warning can only appear when no transfer state exists or the
                // last one is not completion.
                if (mIsTransferCourseware
                        || (null != mCTSResponse && mCTSResponse.getState() == 4)) {
                    LogUtils.d(TAG, "已在传输课件或传输课件完成，不进行网络状态判断");
                    return;
                }
            } finally {
                mLock.readLock().unlock();
            }
            // 判断网络状态
            if (null != ClassroomManager.getInstance().getSessionContext()) {
                // Only a network status of 2 produces the warning; any other value is just logged.
                if (ClassroomManager.getInstance().getSessionContext().getNetworkStatus() == 2) {
                    Message message = MessageFactory.createMessage("NetworkStatusSerious");
                    activityManager.sendMessageToUI(message);
                } else {
                    LogUtils.d(TAG, "网络状态: " + ClassroomManager.getInstance().getSessionContext().getNetworkStatus());
                }
            } else {
                LogUtils.d(TAG, "SessionContext is null!");
            }
        }
    }
}
