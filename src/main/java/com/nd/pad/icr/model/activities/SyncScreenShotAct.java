/*
 * Receives the teacher's pushed screenshot and keeps one copy for display. onBegin compares the
 * incoming MD5 with the transfer in progress or the stored image to decide whether to accept.
 * onSuccess checks the bytes against that MD5, stores them in the session context and the persist
 * service, and sends the UI a show message. onSyncState and restoreLocalState reuse stored data
 * where they can and otherwise call requestForScreenShot, which retries a failed send and then
 * asks the UI for a dialog. The shared screenshot info is guarded by mLock, and mSessionId ties an
 * accepted transfer to its completion callbacks; onInit must run before the listeners or the
 * persist service are used.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.screen.LocalStoreScreenShotInfo;
import com.nd.pad.icr.model.screen.ScreenShotCommand;
import com.nd.pad.icr.model.screen.ScreenShotInfo;
import com.nd.pad.icr.model.screen.ScreenShotRequest;
import com.nd.pad.icr.model.screen.ScreenShotUIMsg;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.network.NetworkManager;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.module.service.ServiceManager;

import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 同步教室屏幕截图的ClassActivity
 */
@ClassAct(actType = ActType.SYNC_SCREEN_SHOT, isSingleton = true)
public final class SyncScreenShotAct extends BaseClassAct implements IStatefulActivity {
    /**
     * 接口超时时间
     */
    private static final int TIME_OUT = 10;

    public static final String SCREEN_HIDE = "hide";
    public static final String SCREEN_LOCK = "lock";

    /** 传输速率低于此值时上报异常*/
    public static final double TRANSFER_SPEED_MIN = 50;//单位kb/s

    /**
     * Passed to the LogUtils.d/w/e calls so their entries carry both categories; the dTest calls
     * pass only the SYNC_SCREENSHOT tag string.
     */
    private static final LogTag[] TAG = {
            LogTag.CLASS_ACTIVITY,
            LogTag.SYNC_SCREENSHOT
    };

    /**
     * Persist-service key for the image bytes; onSuccess saves it together with the MD5 key and
     * restoreLocalState reads both back.
     */
    public static final String SCREEN_SHOT_BYTES_KEY = "ScreenShotBytesKey";
    /**
     * Persist-service key for the MD5 of the saved bytes; restoreLocalState loads bytes only when
     * this key holds a non-blank value.
     */
    public static final String SCREEN_SHOT_MD5_KEY = "ScreenShotMd5Key";
    /**
     * Appended to PathConf.SCREEN_SHOT_DIR to name the file that holds the bytes when saving them
     * through the persist service fails.
     */
    public static final String SCREEN_SHOT_DATA_FILE_NAME = "screenshot";

    /** 请求推屏数据重试次数*/
    public static final int REQUEST_SCREENSHOT_MAX_COUNT = 3;

    /**
     * Counts consecutive failed or timed-out request sends; one counter is shared by every
     * request, and it returns to 0 on a successful send or when the limit is reached.
     */
    private int mRequestForScreenShotCount = 0;

    /**
     * 更新推屏内容以及显示推屏图片的锁
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock(false);

    /**
     * A single receiver serves every session; its per-transfer fields (MD5, start time, size) hold
     * only one transfer at a time.
     */
    private ScreenShotDataReceiver mIDataReceivedListener;

    private ScreenShotCommandReceiver mICommandReceivedListener;

    /**
     * Session id of the transfer accepted in onBegin, 0 meaning none; the completion callbacks
     * compare against it, and onFinish cancels it if it is still set.
     */
    private long mSessionId = 0;

    /**
     * Last begin/cancel status and MD5, serialised by getStateData and rebuilt by
     * restoreLocalState.
     */
    private LocalStoreScreenShotInfo mLocalStoreScreenShotInfo;
    /**
     * Looked up in onInit, so it stays null until onInit has run.
     */
    private DataPersistService mDataPersistService;

    @Override
    public void onInit() {
        // Both listeners are created here, so getCommandReceivedListener, getDataReceivedListener
        // and onFinish's reset call depend on onInit running first.
        LogUtils.d(TAG, "act onInit!");
        mIDataReceivedListener = new ScreenShotDataReceiver();
        mICommandReceivedListener = new ScreenShotCommandReceiver();
        mDataPersistService = (DataPersistService) ServiceManager.getInstance().getService("data_persist_service");
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {

        // Returns false in HANDLE or RESTORING state unless the trigger is STATE_SYNC_CREATE;
        // otherwise it returns true. For example, RESTORING with LOCAL_STATE_RESTORE_CREATE gives
        // false.
        LogUtils.d(TAG, "act onBeforeStart!");
        ClassState classState = activityManager.getCurrentState();
        boolean startSuccess = true;
        //处在挂起状态时 只有服务端同步才让启动
        if (classState == ClassState.HANDLE && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(TAG, "挂起状态下只有服务端状态恢复允许进入，否则禁止");
            startSuccess = false;
        }
        //处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息
        else if (
                classState == ClassState.RESTORING
                        && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            LogUtils.d(TAG, "处于“状态恢复”状态时 不处理来自非状态恢复 创建活动的消息");
            startSuccess = false;
        }
        //如果不是由状态恢复创建
        else if (triggerParams.getType() != TriggerType.LOCAL_STATE_RESTORE_CREATE && triggerParams.getType() != TriggerType.STATE_SYNC_CREATE) {
            //取消状态恢复请求（如果有的话）
            LogUtils.d(TAG, "取消状态恢复（如果有的话）");
            // A start that came from neither local restore nor server sync sends
            // ClassStateSyncCancel, so a pending state sync does not reopen the activity over this
            // start.
            Message message = MessageFactory.createMessage("ClassStateSyncCancel");
            activityManager.sendMessageToActivity(message);
        }
        return startSuccess;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId){
        // The session id is ignored and the same command listener is returned.
        return mICommandReceivedListener;
    }

    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        return mIDataReceivedListener;
    }

    @Override
    public void informState() {
        LogUtils.d(TAG, "SyncScreenShotAct informState");
        try {
            // The read lock keeps onSuccess and onSyncState from replacing the info while the show
            // message is built; with no stored info, showPushScreen sends ShowPushScreen without
            // properties.
            mLock.readLock().lock();
            showPushScreen(getScreenShotInfo());
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public SyncStateResult onSyncState(ActivityStateInfo activityStateInfo, String syncId) {
        LogUtils.d(TAG, "SyncScreenShotAct syncState");
        boolean bRet = true;
        try {
            mLock.writeLock().lock();
            // Write lock is held for the whole comparison, so a transfer finishing in onSuccess
            // cannot change the stored info between the MD5 check and the request.
            NetworkMessage srcMessage = activityStateInfo.transToNetworkMessage();
            // 获取状态信息
            ScreenShotInfo dstScreenShotInfo = srcMessage.getPropertiesObject(ScreenShotInfo.class);
            // Unparseable server state is reported and gives FAIL; every other branch gives
            // SUCCESS even when new data has to be requested.
            if (null == dstScreenShotInfo) {
                LogUtils.w(TAG, "syncState ScreenShotInfo properties is null!");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_SYNC_SYNCSTATE_DATA_INVALID, null, null);
                bRet = false;
            } else {
                if (null == getScreenShotInfo()) {
                    LogUtils.d(TAG, "mScreenShotInfo is null,send request");
                    requestForScreenShot(new ScreenShotRequest(0));
                } else if (null == getScreenShotInfo().getScreenshotMd5() || !getScreenShotInfo().getScreenshotMd5().equals(dstScreenShotInfo.getScreenshotMd5())) {
                    LogUtils.d(TAG, "md5 dont equal,send request");
                    // The info must be cleared first, because requestForScreenShot skips an
                    // errorCode 0 request while any info is stored.
                    setScreenShotInfo(null);
                    requestForScreenShot(new ScreenShotRequest(0));
                } else {
                    // 同步状态时，如果有推屏数据且md5一致，则直接显示推屏，没有则请求数据
                    if (null != getScreenShotInfo().getScreenShotData()) {
                        // 此处应该发送显示推屏
                        LogUtils.d(TAG, "syncState screenshot!");
                        // A non-zero errorCode (3) is sent even though info is stored; the
                        // matching image is then shown at once from the local copy.
                        requestForScreenShot(new ScreenShotRequest(3));
                        showPushScreen(getScreenShotInfo());
                    } else {
                        // MD5 matches but no bytes are held, so the info is cleared and an
                        // errorCode 0 request asks for the data again.
                        setScreenShotInfo(null);
                        requestForScreenShot(new ScreenShotRequest(0));
                    }
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
        return bRet ? SyncStateResult.SUCCESS : SyncStateResult.FAIL;
    }

    /**
     * 监听教师端发送的停止指令，结束活动
     */
    private class ScreenShotCommandReceiver implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            // Only a command whose type is "cancel" finishes the activity; other types and
            // unparseable commands are ignored.
            ScreenShotCommand command = message.getPropertiesObject(ScreenShotCommand.class);
            if (null == command) {
                LogUtils.d(TAG, "教师端发送的指令无法解析，不做任何处理");
            } else if ("cancel".equals(command.getType())) {
                LogUtils.d(TAG, "教师取消推屏");
                finish();
            }
        }

    }

    /**
     * Data-transfer callbacks: onBegin accepts or refuses a transfer, onSuccess verifies and
     * stores it, and onFail/onCancel reset the transfer fields.
     */
    private class ScreenShotDataReceiver implements IDataReceivedListener {

        /**开始接收数据时计时*/
        private long beginTime = 0;
        /**数据传输大小*/
        private int dataTotalSize = 0;
        /**开始传输的md5*/
        private String screenShotMd5;

        @Override
        public int onBegin(long sessionId, NetworkMessage dataInfo, int totalSize) {
            LogUtils.d(TAG, "DataReceived onBegin sessionId:" + sessionId + ";dataInfo:" + dataInfo.toString() + ";totalSize" + totalSize);
            // Default is NO_NEED_DATA; each branch below either keeps it or sets ACCEPT or
            // ERROR_INVALID_DATAINFO.
            int retCode = DataReceiveCode.NO_NEED_DATA.getCode();
            ClassState classState = activityManager.getCurrentState();
            // 判断是否应该继续传输推屏数据
            ScreenShotInfo tmpScreenShotInfo = dataInfo.getPropertiesObject(ScreenShotInfo.class);
            // Metadata without a ScreenShotInfo is reported, hides the screen (type 0) and returns
            // ERROR_INVALID_DATAINFO.
            if (null == tmpScreenShotInfo) {
                LogUtils.d(TAG, "屏幕推送的数据异常，通知教师端异常");
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_RECEIVE_MESSAGE_INVALID, null, null);
                //隐藏推屏
                hidePushScreen(false);
                retCode = DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
            } else {
                // A non-blank screenShotMd5 means an earlier accepted transfer has not yet
                // finished or been reset, so the new one is compared with that transfer rather
                // than with the stored image.
                if (StringUtils.isNotBlank(screenShotMd5)) {
                    if (screenShotMd5.equals(tmpScreenShotInfo.getScreenshotMd5())) {
                        LogUtils.d(TAG, "接收的屏幕推送与当前要开始的相同，不接收屏幕推送");
                        retCode = DataReceiveCode.NO_NEED_DATA.getCode();
                    } else {
                        LogUtils.d(TAG, "接收的屏幕推送与当前要开始的不相同，接收屏幕推送【screenShotMd5:" + screenShotMd5 + ";new md5:" + tmpScreenShotInfo.getScreenshotMd5() + "】");
                        retCode = DataReceiveCode.ACCEPT.getCode();
                    }
                } else {
                    try {
                        mLock.readLock().lock();
                        // Read lock only: this reads the shared info, and a null value means
                        // nothing is shown yet, so the transfer is accepted.
                        if (null == getScreenShotInfo()) {
                            LogUtils.d(TAG, "未保存屏幕推送的md5,接收屏幕推送");
                            retCode = DataReceiveCode.ACCEPT.getCode();
                        } else {
                            if (getScreenShotInfo().getScreenshotMd5().equals(tmpScreenShotInfo.getScreenshotMd5())) {
                                LogUtils.d(TAG, "接收的屏幕推送与正在显示的相同，不接收屏幕推送");
                                retCode = DataReceiveCode.NO_NEED_DATA.getCode();
                            } else {
                                LogUtils.d(TAG, "接收的屏幕推送与正在显示的不相同，接收屏幕推送【screenShotMd5:" + getScreenShotInfo().getScreenshotMd5() + ";new md5:" + tmpScreenShotInfo.getScreenshotMd5() + "】");
                                retCode = DataReceiveCode.ACCEPT.getCode();
                            }
                        }
                    } finally {
                        mLock.readLock().unlock();
                    }
                }
            }
            // After acceptance, ShowPushScreen is sent without properties, and the session id is
            // recorded for the completion callbacks to check.
            if (DataReceiveCode.ACCEPT.getCode() == retCode) {
                showPushScreen(null);
                mSessionId = sessionId;

                if (tmpScreenShotInfo != null) {
                    screenShotMd5 = tmpScreenShotInfo.getScreenshotMd5(); // 开始接收数据时，保存md5。这个md5在onsuccess时需要用到
                    LogUtils.d(TAG, "screenShotMd5:" + screenShotMd5);
                } else {
                    LogUtils.w(TAG, "ScreenShotData dataInfo is null!");
                }
                // Records status ScreenShotStatusBegin with the MD5 and asks the manager to update
                // local state, so a restore can see a transfer was under way.
                recordLocalStoreScreenShotInfo(screenShotMd5, "ScreenShotStatusBegin");
                //性能测试埋点
                beginTime = System.currentTimeMillis();
                // Start time and total size are kept for the speed figure computed in onSuccess.
                dataTotalSize = totalSize;
                LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), "开始接收推屏数据");
            }
            return retCode;
        }

        /**
         * Progress is not tracked; only begin and completion matter here.
         */
        @Override
        public void onProgress(long sessionId, int totalSize, int receiveSize) {
        }

        @Override
        public void onSuccess(long sessionId, byte[] data) {
            // Empty or null data is ignored entirely, leaving the transfer fields and mSessionId
            // as they were.
            LogUtils.d(TAG, "DataReceived onSuccess sessionId:" + sessionId);
            ClassState classState = activityManager.getCurrentState();

            if (null == data || data.length <= 0) {
                LogUtils.d(TAG, "DataReceived mScreenShotData is null! ignore it.");
            } else {
                try {
                    mLock.writeLock().lock();
                    // A session mismatch is reported and only the timing statistics are skipped;
                    // the MD5 check and storing below still run for this data.
                    if (mSessionId != sessionId) {
                        ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_RECEIVE_SUCCESS_SESSION_ID_DIF, null, null);
                        LogUtils.w(TAG, "传输完成的session与保存的session不一致！");
                    } else {
                        mSessionId = 0;
                        //性能测试埋点

                        double costSecond = (System.currentTimeMillis() - beginTime) / 1000.0;
                        double costMs = (System.currentTimeMillis() - beginTime);

                        // Zero elapsed time or zero size would divide by zero, so only the size is
                        // logged.
                        if (0 == costSecond || 0 == dataTotalSize) {
                            LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), "接收完成 推屏数据：传输大小：" + dataTotalSize + " B");

                        } else {
                            // dataTotalSize / 1024 is integer division. For 307200 bytes in 2.5 s:
                            // 300 / 2.5 = 120 kb/s, which is reported; below 50 kb/s the low-speed
                            // exception is also submitted.
                            double transferSpeed = (dataTotalSize / 1024) / costSecond;
                            String consoleMsg = "传输时间:" + costMs + "ms,传输大小：" + dataTotalSize + " B,传输速率：" + transferSpeed + "kb/s";
                            LogUtils.d(TAG, consoleMsg);
                            LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), consoleMsg);
                            // The cast truncates; for example, 49.9 kb/s is reported as 49.
                            int speedInt = (int) transferSpeed;
                            if (TRANSFER_SPEED_MIN > transferSpeed) {
                                //上报速率过低异常
                                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_RECEIVE_SPEED_CHECK, null, speedInt);
                            }
                            //上报传输速率
                            ExceptionSubmitter.getInstance().submitInfo(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_RECEIVE_SPEED, speedInt);
                        }
                        // Cleared only after a matching session, so the next accepted transfer
                        // starts its own timing.
                        beginTime = 0;
                        dataTotalSize = 0;
                    }

                    // The MD5 of the received bytes must equal the one saved in onBegin; a null
                    // screenShotMd5 also fails this check.
                    String recMd5 = MD5Util.bytes2MD5(data);
                    if (!recMd5.equals(screenShotMd5)) {
                        LogUtils.e(TAG, "接收到的推屏数据md5与教师端传输的不一致！【rec data md5:" + recMd5 + " ,screenShotMd5:" + screenShotMd5 + "】");
                        LogUtils.d(TAG, "重新请求推屏数据！");
                        // The MD5 is cleared so the next onBegin compares with the stored image;
                        // errorCode 1 is non-zero, so the request is sent even when info is
                        // stored.
                        screenShotMd5 = "";
                        requestForScreenShot(new ScreenShotRequest(1));
                        return;
                    } else {
                        if (null == getScreenShotInfo()) {
                            // The info is created on demand so the first image received this
                            // session has somewhere to go.
                            setScreenShotInfo(new ScreenShotInfo());
                        }
                        getScreenShotInfo().setScreenShotData(data);
                        // The verified MD5 goes into the info and the transfer field is cleared; a
                        // blank value is reported instead.
                        if (StringUtils.isNotBlank(screenShotMd5)) {
                            getScreenShotInfo().setScreenshotMd5(screenShotMd5);
                            screenShotMd5 = "";
                        } else {
                            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.SYNC_SCREEN_SHOT_RECEIVE_MESSAGE_MD5_INVALID, null, null);
                            LogUtils.e(TAG, "get screenShotMd5 is null!");
                        }
                        // 只保存、显示一份数据
                        LogUtils.e(TAG, "删除原来持久化的推屏md5数据!");
                        // The old MD5 is deleted before the bytes are saved, then the new MD5 is
                        // saved; restoreLocalState looks at the MD5 key first when deciding
                        // whether anything is stored.
                        mDataPersistService.delete(SCREEN_SHOT_MD5_KEY);
                        LogUtils.e(TAG, "持久化推屏数据");
                        boolean saveStatus = mDataPersistService.save(SCREEN_SHOT_BYTES_KEY, getScreenShotInfo().getScreenShotData());
                        LogUtils.e(TAG, "持久化推屏md5数据!");
                        mDataPersistService.save(SCREEN_SHOT_MD5_KEY, getScreenShotInfo().getScreenshotMd5());
                        LogUtils.e(TAG, "持久化推屏数据完成");
                        // If saving the bytes fails, the bytes key is removed and the bytes go to
                        // the file instead; restoreLocalState reads that file when queryBytes
                        // returns null.
                        if (!saveStatus) {
                            LogUtils.w(TAG, "save btyes to file!");
                            mDataPersistService.delete(SCREEN_SHOT_BYTES_KEY);
                            FileUtils.writeToFile(PathConf.SCREEN_SHOT_DIR + SCREEN_SHOT_DATA_FILE_NAME, getScreenShotInfo().getScreenShotData());
                        }
                        // Shown with type 2 and the MD5 while the write lock is still held.
                        showPushScreen(getScreenShotInfo());
                    }
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        }

        @Override
        public void onFail(long sessionId) {
            // Resets the transfer fields without hiding the screen or recording local state;
            // mSessionId is cleared only when it matches.
            LogUtils.d(TAG, "DataReceived onFail sessionId:" + sessionId);
            //重置传输状态
            beginTime = 0;
            dataTotalSize = 0;
            screenShotMd5 = "";
            if (mSessionId != sessionId) {
                LogUtils.w(TAG, "传输完成的session与保存的session不一致！");
            } else {
                mSessionId = 0;
            }
            LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), "取消 接收推屏数据");
        }

        @Override
        public void onCancel(long sessionId) {
            // Hides the screen (type 0) and records ScreenShotStatusCancel with the MD5 before
            // clearing it, so the saved state names the cancelled transfer.
            LogUtils.d(TAG, "DataReceived onCancel sessionId:" + sessionId);
            //隐藏推屏
            hidePushScreen(false);
            recordLocalStoreScreenShotInfo(screenShotMd5, "ScreenShotStatusCancel");

            screenShotMd5 = "";
            if (mSessionId != sessionId) {
                LogUtils.w(TAG, "传输完成的session与保存的session不一致！");
            } else {
                mSessionId = 0;
            }
        }

        /**
         * Called from onFinish so a finished activity leaves no half-received MD5 for the next
         * start.
         */
        private void reset() {
            screenShotMd5 = "";
            LogUtils.d(TAG, "重置监听器");
        }

    }

    @MsgHandler(msgType = "RequestScreenShot")
    public void requestForScreenShot(Message message) {
        LogUtils.d(TAG, "requestForScreenShot");
        // Parses the request from the message properties; without one it falls back to errorCode
        // 0, which is skipped while info is stored.
        ScreenShotRequest screenShotRequest = MessageFactory.createFromProperties(message, ScreenShotRequest.class);
        if(null != screenShotRequest){
            LogUtils.d(TAG,"屏幕推送异常，发送请求");
            requestForScreenShot(screenShotRequest);
        }else {
            requestForScreenShot(new ScreenShotRequest(0));
        }
    }

    /**
     * 请求教师端推送的屏幕截图
     *
     * @param screenShotRequest
     */
    private void requestForScreenShot(ScreenShotRequest screenShotRequest) {

        // Sends the request as a command for this activity type; a failed send or timeout resends
        // the same request.
        LogUtils.d(TAG, "screenShotRequest:" + IcrJsonUtils.toJson(screenShotRequest));
        // With the network down nothing is sent and no retry is scheduled.
        if(ClassroomManager.getInstance().getSessionContext().isNetConnected()){
            // Only errorCode 0 is suppressed by stored info; the non-zero codes used here (1 after
            // an MD5 mismatch, 3 on sync) are always sent.
            if (getScreenShotInfo() != null && screenShotRequest.getErrorCode() == 0) {
                LogUtils.d(TAG, "已开始接受新推屏数据，不在请求推屏数据");
            } else {
                NetworkMessage networkMessage = new NetworkMessage();
                networkMessage.setActivityType(ActType.SYNC_SCREEN_SHOT.getCode());
                networkMessage.setProperties(IcrJsonUtils.toJson(screenShotRequest));
                LogUtils.d(TAG, "请求推屏数据");

                // TIME_OUT (10) goes to sendCommand; the callback runs either onSendComplete or
                // onTimeOut.
                activityManager.getNetworkBridge().sendCommand(networkMessage, TIME_OUT, new IMessageSendCallback() {

                    @Override
                    public void onSendComplete(boolean isSuccess, int errorCode) {
                        final ClassState classState = activityManager.getCurrentState();
                        if (isSuccess) {
                            LogUtils.d(TAG, "请求推屏数据发送成功");
                            // Success clears the counter so later requests get the full number of
                            // attempts.
                            mRequestForScreenShotCount = 0;
                        } else {
                            LogUtils.e(TAG, "请求推屏数据发送失败");
                            //最大重发3次
                            mRequestForScreenShotCount += 1;
                            // Trace: 1st failure makes count 1 and resends, 2nd makes it 2 and
                            // resends, 3rd makes it 3 and stops, so at most three sends are made
                            // before ShowScreenShotConfirmDlg goes to the UI.
                            if (mRequestForScreenShotCount < REQUEST_SCREENSHOT_MAX_COUNT) {
                                requestForScreenShot(screenShotRequest);
                            } else {
                                LogUtils.d(TAG, "重发请求推屏数据失败达到最大次数");
                                mRequestForScreenShotCount = 0;
                                //发送UI消息，显示弹框
                                Message responseMsg = MessageFactory.createMessage("ShowScreenShotConfirmDlg");
                                activityManager.sendMessageToUI(responseMsg);
                            }
                        }
                    }

                    @Override
                    public void onTimeOut() {
                        LogUtils.e(TAG, "请求推屏数据发送超时");
                        // Timeouts add to the same counter as failures, so two timeouts and one
                        // failure also reach the limit.
                        mRequestForScreenShotCount += 1;
                        if (mRequestForScreenShotCount < REQUEST_SCREENSHOT_MAX_COUNT) {
                            requestForScreenShot(screenShotRequest);
                        } else {
                            LogUtils.d(TAG, "重发请求推屏数据失败达到最大次数");
                            mRequestForScreenShotCount = 0;
                            //发送UI消息，显示弹框
                            Message responseMsg = MessageFactory.createMessage("ShowScreenShotConfirmDlg");
                            activityManager.sendMessageToUI(responseMsg);
                        }

                    }
                });
            }
        }else{
            LogUtils.d(TAG,"网络已经断开不做其他处理");
        }
    }

    /**
     * 发送显示推屏，要么同步状态用，要么显示推屏数据用
     *
     * @param screenShotInfo
     */
    private void showPushScreen(ScreenShotInfo screenShotInfo) {
        // Built with a null payload; properties (type 2 plus the MD5) are added only when image
        // bytes exist, otherwise the UI gets a bare ShowPushScreen.
        Message pushScreenMessage = MessageFactory.createMessage("ShowPushScreen", (byte[][]) null);
        if (null != screenShotInfo && null != screenShotInfo.getScreenShotData()) {
            ScreenShotUIMsg screenShotUIMsg = new ScreenShotUIMsg();
            // Type values used in this class: 2 shows the image, 1 is the lock variant and 0 hides
            // the screen.
            screenShotUIMsg.setType(2);
            screenShotUIMsg.setMd5(screenShotInfo.getScreenshotMd5());
            String posts = IcrJsonUtils.toJson(screenShotUIMsg);
            pushScreenMessage.setProperties(posts);
        }
        activityManager.sendMessageToUI(pushScreenMessage);
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        // Only logs entry after the base class's own after-start step.
        super.onAfterStart(triggerParams);
        LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), "进入【推屏】");
    }

    @Override
    protected boolean onFinish(TriggerParams triggerParams) {
        LogUtils.d(TAG, "act finish!");
        // The screen is hidden unless the class has ended.
        if(activityManager.getCurrentState() != ClassState.CLASS_END){
            hidePushScreen(false);
        }
        // Clearing the shared info makes the next sync or onBegin request or accept a fresh image;
        // the persisted keys are not removed.
        setScreenShotInfo(null);
        mLocalStoreScreenShotInfo = null;
        //取消正在传输的数据
        if (mSessionId != 0) {
            LogUtils.d(TAG, "调用接口取消传输SessionId：" + mSessionId);
            // A transfer still in progress is cancelled through the network manager, so its later
            // callbacks carry an id that no longer matches.
            NetworkManager.getInstance().cancelReceive(mSessionId);
        }
        mSessionId = 0;
        mIDataReceivedListener.reset();
        LogUtils.dTest(LogTag.SYNC_SCREENSHOT.getTag(), "退出【推屏】");
        return true;
    }

    /**
     * 隐藏推屏
     *
     * @param lock 是否显示锁屏界面
     */
    private void hidePushScreen(boolean lock) {
        // true sends type 1 and false sends type 0, both as ShowPushScreen.
        if (lock) {
            Message hidePushScreenMessage = MessageFactory.createMessage("ShowPushScreen");
            ScreenShotUIMsg screenShotUIMsg = new ScreenShotUIMsg();
            screenShotUIMsg.setType(1);
            String posts = IcrJsonUtils.toJson(screenShotUIMsg);
            hidePushScreenMessage.setProperties(posts);
            activityManager.sendMessageToUI(hidePushScreenMessage);

        } else {
            Message hidePushScreenMessage = MessageFactory.createMessage("ShowPushScreen");
            ScreenShotUIMsg screenShotUIMsg = new ScreenShotUIMsg();
            screenShotUIMsg.setType(0);
            String posts = IcrJsonUtils.toJson(screenShotUIMsg);
            hidePushScreenMessage.setProperties(posts);
            activityManager.sendMessageToUI(hidePushScreenMessage);
        }
    }

    @Override
    public void onLostState() {
        LogUtils.d(TAG, "onLostState 结束活动");
        // Losing state ends the activity through finish, which leads to onFinish.
        finish();
    }

    @Override
    public String getStateData() {
        // Empty string when nothing has been recorded since start or restore.
        String mStateData = mLocalStoreScreenShotInfo != null ? IcrJsonUtils.toJson(mLocalStoreScreenShotInfo) : "";
        return mStateData;
    }

    @Override
    public void restoreLocalState(ActivityStateInfo activityStateInfo) {
        LogUtils.d(TAG, "restoreLocalState");
        // The local record is restored first, so getStateData returns it even when the image
        // itself is not reloaded.
        if (StringUtils.isNotBlank(activityStateInfo.getData())) {
            mLocalStoreScreenShotInfo = IcrJsonUtils.createFromJson(activityStateInfo.getData(), LocalStoreScreenShotInfo.class);
        }
        try {
            mLock.writeLock().lock();
            // Existing image bytes win over the persisted copy; the return still releases the lock
            // through the finally block.
            if (null != getScreenShotInfo() && null != getScreenShotInfo().getScreenShotData()) {
                return;
            } else {
                ScreenShotInfo dstScreenShotInfo = new ScreenShotInfo();
                try {
                    // The MD5 is read first; a blank one means nothing was persisted and the
                    // shared info stays unchanged.
                    String curMd5 = mDataPersistService.query(SCREEN_SHOT_MD5_KEY);
                    LogUtils.d(TAG, "read from desk:" + curMd5);
                    if (StringUtils.isNotBlank(curMd5)) {
                        dstScreenShotInfo.setScreenshotMd5(curMd5);
                        byte[] dstBytes = mDataPersistService.queryBytes(SCREEN_SHOT_BYTES_KEY);

                        if (dstBytes == null) {
                            LogUtils.w(TAG, "read bytes from file!");
                            // A null from the persist service means the bytes were written to the
                            // fallback file by onSuccess.
                            dstBytes = FileUtils.readFromFileByteArray(PathConf.SCREEN_SHOT_DIR + SCREEN_SHOT_DATA_FILE_NAME);
                            dstScreenShotInfo.setScreenShotData(dstBytes);
                        } else {
                            dstScreenShotInfo.setScreenShotData(dstBytes);
                        }
                        // Set only after both MD5 and bytes are read, so a read error leaves the
                        // previous info in place.
                        setScreenShotInfo(dstScreenShotInfo);
                    } else {
                        LogUtils.d(TAG, "数据库中没有存在推屏数据");
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "Read sreenshot data from desk error", e);
                    // A read failure asks the teacher to send the image again.
                    requestForScreenShot(new ScreenShotRequest(0));
                }
            }

        } finally {
            mLock.writeLock().unlock();
        }
    }

    private void recordLocalStoreScreenShotInfo(String md5, String status) {
        // Created on demand, because getStateData returns an empty string until the first record.
        if (mLocalStoreScreenShotInfo == null) {
            mLocalStoreScreenShotInfo = new LocalStoreScreenShotInfo();
        }
        mLocalStoreScreenShotInfo.setMd5(md5);
        mLocalStoreScreenShotInfo.setStatus(status);
        // Asks the manager to update local state after the change, so the status and MD5 are not
        // lost.
        activityManager.updateLocalState();
    }

    private ScreenShotInfo getScreenShotInfo(){
        // The screenshot info lives on the ClassroomManager session context, not in this activity;
        // onSyncState, onSuccess and restoreLocalState hold mLock's write lock around their reads
        // and writes.
        return ClassroomManager.getInstance().getSessionContext().getScreenShotInfo();
    }
    private void setScreenShotInfo(ScreenShotInfo screenShotInfo){
        ClassroomManager.getInstance().getSessionContext().setScreenShotInfo(screenShotInfo);
    }
}
