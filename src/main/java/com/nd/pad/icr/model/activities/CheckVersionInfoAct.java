/*
 * Reports the student app's version data to the network peer and acts on the compatibility verdict
 * it sends back. The CheckVersionStart handler moves the class state to restoring and builds a
 * VersionInfo from the package version name, the ActType versions and the player module config. It
 * sends that with a fresh send callback and schedules a 10 s timeout on the shared async handler.
 * A verdict arrives either as a data transfer or as a "result" command, and both go through
 * onReceiveData, which cancels the timer and acts on the result code. Each stage reaches the UI as
 * a CheckVersionCallback status, and the UI answers with PartCompatibleConfirm or RecheckConfirm.
 */
package com.nd.pad.icr.model.activities;

import android.content.pm.PackageInfo;
import android.os.Handler;

import com.nd.pad.icr.AppApplication;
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
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.toolbox.ComponentInfo;
import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.common.ToastInfo;
import com.nd.pad.icr.model.common.VersionInfo;
import com.nd.pad.icr.model.common.VersionInfoCallback;
import com.nd.pad.icr.model.common.VersionInfoDetail;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.version.CheckVersionInfoRequest;
import com.nd.pad.icr.model.version.CheckVersionInfoResponse;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本兼容性校验互动类型
 */
@ClassAct(actType = ActType.VERSION_CHECK)
public final class CheckVersionInfoAct extends BaseClassAct {
    /** 日志标签 */
    private static final LogTag[] TAG = new LogTag[] {LogTag.CLASS_ACTIVITY, LogTag.CHECK_VERSION };
    /** 缺省配置文件名 */
    private static final String CONFIG_FILE = "coursewareobject.json";
    /** 缺省组件描述文件 */
    private static final String COMPONENT_FILE = "component.json";
    /** 最大版本检测时间 */
    private static final int MAX_CHECK_VERSION_TIME = 10 * 1000;
    /** 命令监听器 */
    private ICommandReceivedListener cmdListener;
    /** 数据监听器 */
    private IDataReceivedListener dataListener;

    /**
     * Handler from the AsyncProcessor singleton; the timeout runnable is both posted to and
     * removed from this same instance, which is what lets cancelTimeoutProcessor find it.
     */
    private Handler mHandler = AsyncProcessor.getInstance().getHandler();

    /**
     * Callback of the most recent send, replaced on every checkVersion call and shared with the
     * timeout runnable, which invalidates and clears it.
     */
    private CheckVersionSendCallback mCheckVersionSendCallback;

    /**
     * Fires MAX_CHECK_VERSION_TIME (10 s) after startCheckVersionTimeOutHandler unless a failed
     * send or a received result cancels it first. It ends the attempt with status 1.
     */
    private Runnable checkVersionTimeOut = new Runnable() {
        @Override
        public void run() {
            // 设置无效
            if (mCheckVersionSendCallback != null) {
                // Invalidating before dropping the reference means a send completion that arrives
                // after the timeout is logged and reported instead of pushing a second status 1.
                mCheckVersionSendCallback.setValid(false, "time out");
                mCheckVersionSendCallback = null;
            }
            // The activity is not finished here, so the UI can still answer with RecheckConfirm
            // and start a new attempt.
            checkFail();
        }
    };

    /**
     * 生命周期开始调用
     */
    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // getCommandReceivedListener returns cmdListener as is, so it would hand out null for any
        // session before this step has run.
        LogUtils.d(TAG, "准备进行版本兼容性校验");
        // 初始化监听器
        cmdListener = new CheckVersionCommandListener();
        dataListener = new CheckVersionDataListener();
        return true;
    }

    /**
     * 播放版本不兼容提醒
     */
    private void toastVersion(String message) {
        ToastInfo info = new ToastInfo();
        // A blank message from the peer falls back to the version_low_warn resource text, shown at
        // the top for 3000 ms.
        if (StringUtils.isNotBlank(message)) {
            info.setText(message);
        } else {
            info.setText(AppApplication.getAppContext().getString(R.string.version_low_warn));
        }
        info.setTop(true);// 上方显示
        info.setTimeOut(3000);
        Message msg = MessageFactory.createMessage("ShowToast", info);
        activityManager.sendMessageToUI(msg);
    }

    /**
     * 进行版本兼容性检查
     */
    @MsgHandler(msgType = "CheckVersionStart")
    public void checkVersion(Message msg) {
        LogUtils.d(TAG, "开始检查版本兼容性");
        ClassState classState = activityManager.getCurrentState();
        // Only a state that can restore is moved to restoring; otherwise the activity finishes
        // without pushing any status to the UI.
        if (classState.canRestoreState()) {
            classState.restoring();
            // Status 0 reaches the UI before any version data is gathered or sent.
            pushVersionCallbackToUI(0, null, null);
            // 执行版本检测
            String packageName = AppApplication.getAppContext().getPackageName();
            PackageInfo packagInfo = ActivityUtils.getAppInfo(AppApplication.getAppContext(), packageName);
            String studentVersionName = packagInfo.versionName;
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setVersion(studentVersionName);
            fillActVersion(versionInfo);
            fillPlayerVersion(versionInfo);
            LogUtils.w(TAG, IcrJsonUtils.toJson(versionInfo));
            // 兼容性检查
            NetworkMessage networkMsg = new NetworkMessage();
            // The message properties carry only the activity code and a request of type "upload";
            // the VersionInfo JSON travels as the byte body of sendData.
            networkMsg.setActivityType(getActivityType().getCode());
            CheckVersionInfoRequest request = new CheckVersionInfoRequest();
            request.setType("upload");
            networkMsg.setProperties(IcrJsonUtils.toJson(request));
            // 开启超时监测
            startCheckVersionTimeOutHandler();
            // 发送检查请求
            mCheckVersionSendCallback = new CheckVersionSendCallback();
            // The timer is already running when the send begins, so a send that never reports back
            // still ends in status 1 after 10 s; valid starts true so the first completion is
            // acted on.
            mCheckVersionSendCallback.setValid(true, "");
            TimekeeperUntils.begin("check_version");
            LogUtils.d(TAG, "上报学生版本兼容性信息");
            activityManager.getNetworkBridge().sendData(networkMsg,
                    StringUtils.getBytes(IcrJsonUtils.toJson(versionInfo)),
                    mCheckVersionSendCallback);
        } else {
            LogUtils.d(TAG, "课堂状态机当前状态为：" + classState + "，不允许进入恢复中状态");
            finish();
        }
    }

    /**
     * 填充互动版本信息
     */
    private void fillActVersion(VersionInfo val) {
        // Keyed by ActType code with that type's version text; types whose version is blank are
        // left out, so a type with code 5 and version "1.2" yields the entry 5 -> "1.2".
        Map<Integer, String> activites = new HashMap<Integer, String>();
        ActType[] types = ActType.values();
        if (types != null) {
            for (ActType type : types) {
                if (StringUtils.isNotBlank(type.getVersion())) {
                    activites.put(type.getCode(), type.getVersion());
                }
            }
        }
        val.setActivites(activites);
    }

    /**
     * 填充播放器信息
     */
    private void fillPlayerVersion(VersionInfo val) {
        String path = getPlayerConfigFile();
        // An empty path leaves the player field unset, so the report goes out without player
        // module versions.
        if (StringUtils.isNotBlank(path)) {
            String text = FileUtils.readTxtFile(path);
            Map<String, VersionInfo.Module> map = IcrJsonUtils.createMapFromJson(text, VersionInfo.Module.class);
            val.setPlayer(map);
        }
    }

    /**
     * Lookup order: coursewareobject.json in TOOLS_DATA first; otherwise component.json there,
     * whose "IcrModuleConfig" entry version picks
     * TOOLS_REF_DATA/modules/IcrModuleConfig/<version>/coursewareobject.json, so version "2.0"
     * gives modules/IcrModuleConfig/2.0/coursewareobject.json. Each missing step or any exception
     * is logged and ends in the empty string.
     */
    private String getPlayerConfigFile() {
        File defaultFile = new File(PathConf.TOOLS_DATA, CONFIG_FILE);
        try {
            if (defaultFile.exists()) {
                // 默认路径
                return defaultFile.getAbsolutePath();
            } else {
                File file = new File(PathConf.TOOLS_DATA, COMPONENT_FILE);
                if (file.exists()) {
                    Map<String, ComponentInfo> map = IcrJsonUtils.createMapFromJson(FileUtils.readTxtFile(file
                            .getAbsolutePath()), ComponentInfo.class);
                    if (map != null && map.containsKey("IcrModuleConfig")) {
                        ComponentInfo info = map.get("IcrModuleConfig");
                        // 根据组件描述文件指定的module文件读取
                        String version = info.getVersion();
                        File packFile = new File(PathConf.TOOLS_REF_DATA, String.format("modules/IcrModuleConfig/%s/" +
                                "coursewareobject.json", version));
                        if (packFile.exists()) {
                            return packFile.getAbsolutePath();
                        } else {
                            LogUtils.e(TAG, "IcrModuleConfig配置文件不存在");
                        }
                    } else {
                        LogUtils.e(TAG, "无IcrModuleConfig配置");
                    }
                } else {
                    LogUtils.e(TAG, "无Module配置文件");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "播放器配置读取异常", e);
        }
        // 默认返回空
        return "";
    }

    /**
     * 根据版本兼容性检查回调结果进行处理
     */
    private void onVersionCheck(VersionInfoCallback callback) {
        // Result codes: 0 completes at once. -2 waits at status 2 for PartCompatibleConfirm. -1
        // goes to the UI at status 2 as well. Any other value fails and is reported with the raw
        // code. Only the 0 path finishes the activity here.
        if (callback.getResult() == 0) {
            LogUtils.d(TAG, "完全兼容");
            // 完全兼容，直接成功
            onVersionCheckSuccess();
        } else if (callback.getResult() == -2) {
            LogUtils.d(TAG, "部分兼容");
            // 部分兼容找老师确认
            pushVersionCallbackToUI(2, callback, null);
        } else if (callback.getResult() == -1) {
            LogUtils.d(TAG, "完全不兼容");
            // 完全不兼容则失败
            pushVersionCallbackToUI(2, callback, null);
        } else {
            LogUtils.e(TAG, "版本兼容结果异常，无法处理");
            // Status 1 is pushed before the unknown code is reported, and the activity stays open
            // for a retry.
            checkFail();
            ExceptionSubmitter.getInstance().reportError(ExceptionSubmitConstant.Reason.CHECK_VERSION_RESULR_EXCEPTION,
                    String.valueOf(callback.getResult()));
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.CHECK_VERSION_RESULR_EXCEPTION, null, null);
        }
    }

    /**
     * 版本兼容成功时处理
     */
    private void onVersionCheckSuccess() {
        LogUtils.d(TAG, "版本兼容校验完成");
        // Status 3 reaches the UI first, then CheckVersionFinish is handed to
        // processMessageRightNow, and the activity finishes only after that; both result 0 and
        // PartCompatibleConfirm end here.
        pushVersionCallbackToUI(3, null, null);
        Message msg = MessageFactory.createMessage("CheckVersionFinish");
        activityManager.processMessageRightNow(msg);
        finish();
    }

    /**
     * 获取命令监听器
     */
    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        // The same listener serves every session, whatever sessionId is passed.
        return cmdListener;
    }

    /**
     * 获取数据接收监听器
     */
    @Override
    public IDataReceivedListener getDataReceivedListener(long sessionId, NetworkMessage dataInfo) {
        // A new listener is made for each transfer; the listener keeps no fields, so separate
        // instances behave the same.
        return new CheckVersionDataListener();
    }

    /**
     * setValid updates the flag and the reason together under the lock; the reason is what gets
     * reported when a completion arrives after the attempt was invalidated.
     */
    private class CheckVersionSendCallback implements IMessageSendCallback {
        private boolean valid = true;

        private String reason;

        /**
         * 设置有效
         */
        public synchronized void setValid(boolean valid, String reason) {
            this.valid = valid;
            this.reason = reason;
        }

        @Override
        public void onSendComplete(boolean isSuccess, int errorCode) {
            if (!valid) {
                // 无效不处理
                LogUtils.w(TAG, "接收到无效版本检测发送回调，抛弃");
                // The stored reason ("time out" when set by the timer) is sent as the exception
                // source.
                Map<String, String> info = ExceptionSubmitter.buildInfo(null, ExceptionSubmitConstant.InfoKey
                        .EXCEPTION_SOURCE.name(), reason);
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INVALID_CHECK_VERSION_CALLBACK,
                        info);
                return;
            }
            LogUtils.d(TAG, "版本检测请求发送结果 " + isSuccess);
            // A successful send only logs; the outcome then comes from one of the listeners or
            // from the timer.
            if (isSuccess) {
                // 成功则等待返回
                LogUtils.d(TAG, "版本检测请求发送成功");
            } else {
                // 失败直接弹提示
                cancelTimeoutProcessor();
                // The timer is cancelled first so it cannot push a second status 1 on top of this
                // one.
                pushVersionCallbackToUI(1, null, AppApplication.getAppContext().getString(R.string.version_fail_retry));
            }
        }

        @Override
        public void onTimeOut() {
            // Only logs; ending a stalled attempt is left to this activity's own 10 s runnable.
            LogUtils.d(TAG, "超时无穷大 异常回调超时");
        }

    }

    private class CheckVersionDataListener implements IDataReceivedListener {

        @Override
        public int onBegin(long sessionId, NetworkMessage message, int dataLength) {
            // Only a transfer whose properties type is "result" is accepted; any other type is
            // refused with ERROR_INVALID_DATAINFO before its body is received.
            CheckVersionInfoResponse response = message.getPropertiesObject(CheckVersionInfoResponse.class);
            if ("result".equals(response.getType())) {
                return DataReceiveCode.ACCEPT.getCode();
            } else {
                return DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
            }
        }

        @Override
        public void onProgress(long sessionId, int totalLength, int receiveLength) {

        }

        @Override
        public void onSuccess(long sessionId, byte[] data) {
            String text = StringUtils.getString(data);
            // The body is decoded to text and parsed; a null parse result is treated by
            // onReceiveData as a failure with status 1.
            VersionInfoCallback versionInfoCallback = IcrJsonUtils.createFromJson(text, VersionInfoCallback.class);
            onReceiveData(versionInfoCallback);
        }

        /**
         * A failed or cancelled transfer pushes nothing, so a timer that is still scheduled is
         * what reports the failure.
         */
        @Override
        public void onFail(long sessionId) {

        }

        @Override
        public void onCancel(long sessionId) {
        }

    }

    private class CheckVersionCommandListener implements ICommandReceivedListener {

        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            // 单纯控制消息
            CheckVersionInfoResponse response = message.getPropertiesObject(CheckVersionInfoResponse.class);

            // "notify" only shows a toast and leaves the timer running; "result" carries the
            // verdict JSON in the content field rather than in a data body.
            if ("notify".equals(response.getType())) {
                toastVersion(response.getMessage());
            } else if ("result".equals(response.getType())) {
                VersionInfoCallback versionInfoCallback = IcrJsonUtils.createFromJson(response.getContent(), VersionInfoCallback.class);
                onReceiveData(versionInfoCallback);
            } else {
                LogUtils.d(TAG, "版本兼容类型不支持" + message.getActivityType());
            }
        }
    }

    /**
     * 部分兼容确认后继续
     */
    @MsgHandler(msgType = "PartCompatibleConfirm", autoCreateActivity = false)
    public void onPartCompatibleConfirm(Message msg) {
        // Treats a confirmed partial match exactly like full compatibility.
        onVersionCheckSuccess();
    }

    @MsgHandler(msgType = "RecheckConfirm", autoCreateActivity = false)
    public void onRecheckConfirm(Message msg) {
        LogUtils.d(TAG, "重新发起版本校验请求");
        // checkVersion ignores its message, so null is passed; it pushes status 0 again and
        // finishes instead if the class state no longer allows restoring.
        pushVersionCallbackToUI(0, null, null);
        // 发送重新检查的请求
        checkVersion(null);
    }

    /**
     * @param status 0:初始状态 1：检测失败或版本通信失败，可重试 2：不兼容或部分兼容 3：成功
     * @param callback 可能为空
     * @param remark 备注
     */
    private void pushVersionCallbackToUI(int status, VersionInfoCallback callback, String remark) {
        VersionInfoDetail detail = new VersionInfoDetail();
        detail.setStatus(status);
        detail.setCallback(callback);
        detail.setRemark(remark);
        // When the activity's last data is not blank, it is parsed into a VersionInfoResponse and
        // sent along with every status.
        if (StringUtils.isNotBlank(getLastData())) {
            detail.setVersionInfoResponse(IcrJsonUtils.createFromJson(getLastData(), VersionInfoResponse.class));
        }

        Message msg = MessageFactory.createMessage("CheckVersionCallback", detail);
        activityManager.sendMessageToUI(msg);
    }

    private synchronized void startCheckVersionTimeOutHandler() {
        // removeCallbacks drops every pending post of this runnable, so one cancel also covers
        // repeated starts.
        mHandler.postDelayed(checkVersionTimeOut, MAX_CHECK_VERSION_TIME);
        LogUtils.d(TAG, "开启学生端版本检测超时处理");
    }

    private synchronized void cancelTimeoutProcessor() {
        if (checkVersionTimeOut != null) {
            LogUtils.d(TAG, "取消学生版本检测超时");
            mHandler.removeCallbacks(checkVersionTimeOut);
        }
    }

    private void checkFail() {
        // Does not cancel the timer; callers other than the timer itself cancel it before calling
        // this.
        pushVersionCallbackToUI(1, null, AppApplication.getAppContext().getString(R.string.version_fail_retry));
    }

    /**
     * 接受到版本校验信息进行处理
     */
    private void onReceiveData(VersionInfoCallback callback) {
        // The timer is cancelled before the failure is pushed so the timeout cannot report the
        // same attempt a second time.
        if (callback == null) {
            LogUtils.e(TAG, "收到版本校验结果为空，无法处理");
            cancelTimeoutProcessor();
            checkFail();
            ExceptionSubmitter.getInstance().reportError(ExceptionSubmitConstant.Reason.CHECK_VERSION_PARSE_EXCEPTION, null);
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.CHECK_VERSION_PARSE_EXCEPTION, null, null);
        } else {
            LogUtils.d(TAG, "收到版本校验结果");
            // Cancelled before the result code is examined.
            cancelTimeoutProcessor();
            // 根据版本检查的结果进行对应处理
            onVersionCheck(callback);
        }
    }
}
