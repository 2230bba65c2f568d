/*
 * Restores the student's classroom state from the teacher side. A request command goes out, and
 * the reply may come in several packets, which are joined in index order and parsed from UTF-8
 * JSON. Each activity state in the reply goes to matching activities, and a restore status is
 * reported to the UI. Replies reach ClassStateSyncHandler, which leads to processStateSync, then
 * processSyncState and processLostState. Activities answering NEED_CALLBACK are tracked by id
 * until ClassStateSyncProgress messages carrying the same run uuid clear them. uiStatus keeps the
 * last status sent so informState can repeat it, and alwaysConnect decides whether a late success
 * is still shown.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.ActivityStateInfoComparator;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.IStatefulActivity;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.common.ToastInfo;
import com.nd.pad.icr.model.state.ActivityStateInfo;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.ClassStatePropertiesInfo;
import com.nd.pad.icr.model.state.ClassStateSyncCallBack;
import com.nd.pad.icr.model.state.ClassStateSyncInfo;
import com.nd.pad.icr.model.state.SyncStateProgress;
import com.nd.pad.icr.model.state.SyncStateResult;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.UuidHelper;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ClassAct(actType = ActType.CLASS_STATE_SYNC)
public class ClassStateSyncAct extends BaseClassAct {

    /**
     * Every log line in this class carries both tags, for the class-activity category and the
     * server-state-restore category.
     */
    private static final LogTag[] TAG = new LogTag[]{LogTag.CLASS_ACTIVITY, LogTag.SERVER_STATE_RESTORE};

    /**
     * Passed to sendCommand only by onSyncRequest; the retry path uses the overload without a
     * timeout.
     */
    private static final int TIME_OUT = 10;

    /**
     * Ids of activities whose onSyncState returned NEED_CALLBACK in the current run. It is rebuilt
     * by each processStateSync and emptied by onSyncProgress, and an empty set means the run
     * succeeded.
     */
    private Set<String> waitingActivityIds;

    /**
     * Created once in onBeforeStart and returned for every message id, so one handler and its
     * packet buffer serve all replies to this instance.
     */
    private ICommandReceivedListener listener;

    /**
     * 发送给UI的恢复状态：1 等待恢复，2 恢复完成，3 恢复失败
     */
    private int uiStatus;

    /**
     * A fresh id for each processStateSync run, handed to every onSyncState call. It stays null
     * until the first run, so the syncId check in onSyncProgress rejects progress that arrives
     * earlier, before waitingActivityIds exists.
     */
    private String uuid;

    /**
     * 在状态同步完成之前是否总是保持连接状态，
     * 开始处理同步数据时置为true，当状态同步完成之前发生断线则标记为false
     */
    private boolean alwaysConnect;

    /**
     * Sets status 1 (waiting) so that an informState call made before any reply already reports
     * waiting; returning true lets the start continue.
     */
    @Override
    protected boolean onBeforeStart(TriggerParams params) {
        this.listener = new ClassStateSyncHandler();
        this.uiStatus = 1;
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long msgid) {
        return listener;
    }


    /**
     * 请求同步课堂状态
     *
     * @param msg 消息
     */
    @SuppressWarnings("unused")
    @MsgHandler(msgType = "ClassStateSync")
    public void onSyncRequest(Message msg) {
        LogUtils.d(TAG, "请求同步课堂状态……");
        NetworkMessage message = new NetworkMessage();
        message.setActivityType(getActivityType().getCode());
        long msgId = this.activityManager.getNetworkBridge()
                .sendCommand(message, TIME_OUT, new ClassStateSyncRequestHandler());
        // A negative id means the bridge could not send the command; the activity finishes without
        // sending any UI status.
        if (msgId < 0) {
            LogUtils.e(TAG, "发送请求同步当前课堂状态消息失败！");
            this.finish();
        } else {
            this.uiStatus = 1;
            sendClassStateSyncCallBackUIMsg(1);
        }
    }

    /**
     * 重发请求课堂状态消息
     *
     * @param msg 消息
     */
    @SuppressWarnings("unused")
    @MsgHandler(msgType = "ConfirmRetry")
    public void onSyncRequestRetry(Message msg) {
        LogUtils.d(TAG, "重试，请求同步课堂状态……");
        // Moves the class state through handle() and then restoring(), because
        // ClassStateSyncHandler cancels the restore when a reply arrives while the state is not
        // RESTORING.
        this.activityManager.getCurrentState().handle();
        this.activityManager.getCurrentState().restoring();
        NetworkMessage message = new NetworkMessage();
        message.setActivityType(getActivityType().getCode());
        // Unlike onSyncRequest, no timeout argument is given here.
        long msgId = this.activityManager.getNetworkBridge().sendCommand(message,
                new ClassStateSyncRequestHandler());
        if (msgId < 0) {
            LogUtils.e(TAG, "发送请求同步当前课堂状态消息失败！");
            this.finish();
        } else {
            this.uiStatus = 1;
            sendClassStateSyncCallBackUIMsg(1);
        }

    }


    @Override
    public void informState() {
        // Resends the last status (1, 2 or 3) so the UI can catch up with the current restore
        // state.
        sendClassStateSyncCallBackUIMsg(this.uiStatus);
    }


    /**
     * 发送状态恢复相关消息给UI
     *
     * @param status 恢复状态
     */
    private void sendClassStateSyncCallBackUIMsg(int status) {
        ClassStateSyncCallBack classStateSyncCallBack = new ClassStateSyncCallBack();
        classStateSyncCallBack.setStatus(status);
        // The UI receives the status under the message type StateRestoreStatusCallback, wrapped in
        // a ClassStateSyncCallBack.
        Message callBackMsg = MessageFactory.createMessage("StateRestoreStatusCallback", classStateSyncCallBack);
        this.activityManager.sendMessageToUI(callBackMsg);
    }

    /**
     * 消息数据后续处理
     *
     * @param data byte[]数据包
     */
    private ClassStateSyncInfo processStateSyncData(byte[] data) {
        // Stays null when data is null or the UTF-8 decode throws; the caller treats a null result
        // as a parse failure.
        ClassStateSyncInfo classStateSyncInfo = null;
        try {
            if (data == null) {
                LogUtils.e(TAG, "获取的拆分包是数据为null，无法进行转换！");
            } else {
                LogUtils.d(TAG, "开始获取课堂状态恢复的数据");
                // 返回的数据格式要求为字符串类型，并且为UTF-8的编码格式
                String dataVal = new String(data, "UTF-8");
                LogUtils.d(TAG, "课堂状态同步获取到的数据：" + dataVal);
                // 解析获取到的json文本，转为ClassStateSyncInfo类对象并获取返回值
                classStateSyncInfo = IcrJsonUtils.createFromJson(dataVal, ClassStateSyncInfo.class);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "byte data数据转换失败，请检查返回的byte数组");
        }
        return classStateSyncInfo;
    }

    private void processStateSync(List<ActivityStateInfo> activityStates) {

        // 假设一开始总是保持连接状态
        this.alwaysConnect = true;

        // A reply with no activities ends the run with exit code -2; no UI status is sent on this
        // path.
        if (activityStates == null || activityStates.isEmpty()) {
            LogUtils.e(TAG, "获取的课堂状态没有活动信息");
            this.setExitCode(-2);
            this.finish();
            return;
        }

        // Sorting here means activities are created and restored in the order the comparator
        // defines, not the order the server sent.
        Collections.sort(activityStates, new ActivityStateInfoComparator());
        // Each run gets a new id and a new waiting set, so progress reports from an earlier run
        // fail the syncId check.
        this.uuid = UuidHelper.createNoDividerUUID();
        this.waitingActivityIds = new HashSet<>();

        Set<Integer> syncActivitieTypes = new HashSet<>();
        // 处理同步状态
        boolean syncResult = processSyncState(activityStates, syncActivitieTypes);
        // 查找丢失状态的活动并通知
        processLostState(syncActivitieTypes);
        if (syncResult) {
            // Success is immediate only when nothing waits for a callback. For example, with three
            // states of which one returns NEED_CALLBACK, the set holds one id and success waits
            // for onSyncProgress.
            if (waitingActivityIds.isEmpty()) {
                onSyncSuccess();
            }
        } else {
            onSyncFail(FailReason.SYNC_FAIL.name());
        }
    }

    /**
     * Goes through every state without stopping early. It returns false if any needed activity
     * could not be created or started, or if any onSyncState returned FAIL; unsupported types are
     * skipped without affecting the result.
     */
    private boolean processSyncState(
            List<ActivityStateInfo> activityStates,
            Set<Integer> syncActivitieTypes) {

        boolean syncResult = true;
        TriggerParams triggerParams = new TriggerParams(TriggerType.STATE_SYNC_CREATE);
        LogUtils.d(TAG, "开始处理课堂活动状态同步，状态恢复("+uuid+")");
        for (ActivityStateInfo stateInfo : activityStates) {
            // 版本过低，提示用户
            if (stateInfo.getResultCode() == 1002) {
                ToastInfo info = new ToastInfo();
                info.setText(AppApplication.getAppContext().getString(R.string.version_low_warn));
                info.setTop(true);
                info.setTimeOut(3000L);
                Message responseMsg = MessageFactory.createMessage("ShowToast", info);
                this.activityManager.sendMessageToUI(responseMsg);
                continue;
            }
            // Added before the support check, so an unsupported type still counts as synced in
            // processLostState.
            syncActivitieTypes.add(stateInfo.getActivityType());
            ActType actType = ActType.getActTypeByCode(stateInfo.getActivityType());
            // A type with no ActType, or with no registered class for it, is reported as
            // unsupported and skipped.
            if (actType == null || this.activityManager.getInfoManager().getClassByActType(actType) == null) {
                LogUtils.w(TAG, "学生端不存在{actType=" +
                        stateInfo.getActivityType() + "}的课堂活动，无法进行对应的状态恢复("+uuid+")");
                Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                        ExceptionSubmitConstant.InfoKey.ACTIVITY_TYPE_CODE.name(),
                        String.valueOf(stateInfo.getActivityType()));
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_NO_SUPPORT_ACT, info);
                continue;
            }
            // 查找当前激活的活动
            List<BaseClassAct> activities = this.activityManager.getCurrentActivityByType(actType);
            // Every running instance of the type gets the same state; a new one is created and
            // started only when none is running.
            if (activities == null || activities.isEmpty()) {
                activities = new ArrayList<>();
                // 当前没有需要的活动被激活，尝试激活
                BaseClassAct activity = this.activityManager.createActivity(actType);
                // Activities created here start with the STATE_SYNC_CREATE trigger. A creation or
                // start failure marks the whole sync as failed but still lets the other states be
                // processed.
                if (activity == null || !activity.start(triggerParams)) {
                    // 激活失败，无法进行课堂状态同步
                    LogUtils.e(TAG, actType + "课堂活动激活失败，无法进行状态恢复("+uuid+")");
                    ExceptionSubmitter.getInstance().submitException(
                            ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_ACTIVATE_FAILED, null, null);
                    syncResult = false;
                    continue;
                }
                activities.add(activity);
            }

            for (BaseClassAct activity : activities) {
                // Activities that are not IStatefulActivity receive no state and are never
                // awaited.
                if (activity instanceof IStatefulActivity) {
                    SyncStateResult result = ((IStatefulActivity) activity).onSyncState(stateInfo, uuid);
                    LogUtils.d(TAG, "课堂活动" + activity + "状态恢复结果："+result+"("+uuid+")");
                    switch (result) {
                        case FAIL:
                            syncResult = false;
                            break;
                        case NEED_CALLBACK:
                            // 将此活动加入等待同步回调的列表
                            waitingActivityIds.add(activity.getActivityId());
                            break;
                        // Any other result needs no follow-up and leaves syncResult as it is.
                        default:
                            break;
                    }
                }
            }
        }
        LogUtils.d(TAG, "处理课堂活动状态同步完成，结果为："+syncResult);
        return syncResult;
    }

    // 查找丢失状态的活动并通知
    private void processLostState(Set<Integer> syncActivitieTypes) {
        LogUtils.d(TAG, "检查当前激活的活动是否丢失了状态");
        BaseClassAct[] currentActivites =
                this.activityManager.getSafeCurrentActivities();
        int count = 0;
        for (BaseClassAct activity : currentActivites) {
            int actType = activity.getActivityType().getCode();
            if (activity instanceof IStatefulActivity
                    && !syncActivitieTypes.contains(actType) && activity.isActive()) {
                LogUtils.d(TAG, "激活的活动" + activity + "丢失了状态，调用onLostState方法");
                count++;
                ((IStatefulActivity) activity).onLostState();
            }
        }
        LogUtils.d(TAG, "检查当前激活的活动是否丢失了状态处理完成，共有" + count + "个活动丢失了状态");
    }

    /**
     * 更新活动状态同步结果
     *
     * @param message 消息
     */
    @SuppressWarnings("unused")
    @MsgHandler(autoCreateActivity = false, msgType = "ClassStateSyncProgress")
    public void onSyncProgress(Message message) {
        SyncStateProgress syncStateProgress =
                MessageFactory.createFromProperties(message, SyncStateProgress.class);
        // A missing progress object or blank syncId cannot be matched to a run, so it is reported
        // and ignored.
        if (syncStateProgress == null || StringUtils.isBlank(syncStateProgress.getSyncId())) {
            LogUtils.e(TAG, "活动状态同步进度更新时提供的同步ID为空，无法处理");
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_PROGRESS_EXCEPTION, null, null);
            return;
        }
        String syncId = syncStateProgress.getSyncId();
        if (!syncId.equals(this.uuid)) {
            LogUtils.e(TAG, "活动状态同步进度更新时提供的同步ID（" + syncId + "）与当前同步ID（" + uuid + "）不一致，无法处理");
            ExceptionSubmitter.getInstance().submitException(
                    ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_PROGRESS_EXCEPTION, null, null);
            return;
        }
        String activityId = syncStateProgress.getActivityId();
        boolean result = syncStateProgress.getResult();
        // A single failed report fails the whole run, even before the activity id is checked.
        if (!result) { // 状态恢复失败
            LogUtils.d(TAG, "状态恢复失败，" + syncStateProgress);
            onSyncFail(FailReason.ASYNC_FAIL.name());
        } else {
            if (StringUtils.isNotBlank(activityId)) {
                // Only ids still waiting count. A second report for the same id finds it already
                // removed and is reported as a progress exception.
                if (this.waitingActivityIds.contains(activityId)) {
                    LogUtils.d(TAG, "活动状态同步进度更新时提供的活动ID（" + activityId + "）已完成同步，更新待回调的活动列表");
                    waitingActivityIds.remove(activityId);
                    // Success fires only when the last awaited id is removed, so the order of
                    // reports does not matter.
                    if (waitingActivityIds.isEmpty()) {
                        LogUtils.d(TAG, "等待状态同步回调的活动均已完成");
                        onSyncSuccess();
                    }
                } else {
                    LogUtils.w(TAG, "活动状态同步进度更新时提供的活动ID（" + activityId
                            + "）不在等待回调的活动列表中，无法更新");
                    ExceptionSubmitter.getInstance().submitException(
                            ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_PROGRESS_EXCEPTION, null, null);
                }
            } else {
                LogUtils.e(TAG, "活动状态同步进度更新时提供的活动ID为空，无法更新");
                ExceptionSubmitter.getInstance().submitException(
                        ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_PROGRESS_EXCEPTION, null, null);
            }
        }

    }

    // 状态同步成功
    private void onSyncSuccess() {
        LogUtils.d(TAG, "状态同步成功");
        // After a disconnect, the "restore complete" status is withheld and the run still finishes
        // below.
        if (this.alwaysConnect) {
            // If the class state is still RESTORING once every activity is restored, finishLogin
            // moves it out of that state before the UI is told.
            if (activityManager.getCurrentState() == ClassState.RESTORING) {
                LogUtils.w(TAG, "服务端状态恢复完成后，当前状态仍为恢复中状态，可能老师仍未开始讲解");
                activityManager.getCurrentState().finishLogin();
            }
            LogUtils.d(TAG, "同步课堂状态 通知UI恢复完毕");
            this.uiStatus = 2;
            sendClassStateSyncCallBackUIMsg(2);
        } else {
            LogUtils.d(TAG, "状态恢复中出现断线，等待重连后下一次callback");
        }
        // finish is called only while this activity is still active.
        if (this.isActive()) {
            this.finish();
        }
    }

    // 状态同步失败
    private void onSyncFail(String reason) {
        LogUtils.d(TAG, "状态同步失败");
        // The FailReason name is recorded as the exception source, for example DISCONNECT or
        // TIME_OUT.
        Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                ExceptionSubmitConstant.InfoKey.EXCEPTION_SOURCE.name(), reason);
        ExceptionSubmitter.getInstance().submitException(
                ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_FAILED, info);
        // Status 3 is shown only while the network is connected; when it is down, the failure is
        // only submitted and the activity finishes.
        if (ClassroomManager.getInstance().getSessionContext().isNetConnected()) {
            this.uiStatus = 3;
            sendClassStateSyncCallBackUIMsg(3);
        }
        this.finish();
    }

    /**
     * 取消了状态同步
     *
     * @param message 消息
     */
    @SuppressWarnings("unused")
    @MsgHandler(autoCreateActivity = false, msgType = "ClassStateSyncCancel")
    public void onSyncCancel(Message message) {
        LogUtils.d(TAG, "取消了状态恢复");
        // A cancel is reported to the UI as status 2 (restore finished), not as a failure.
        this.uiStatus = 2;
        sendClassStateSyncCallBackUIMsg(2);
        this.finish();
    }

    /**
     * 处理过程中断线了
     *
     * @param message 消息
     */
    @SuppressWarnings("unused")
    @MsgHandler(autoCreateActivity = false, msgType = "NetworkDisconnected")
    public void onNetworkDisconnect(Message message) {
        // Cleared before onSyncFail, so a success still pending for this run will not tell the UI
        // that the restore is complete.
        this.alwaysConnect = false;
        LogUtils.d(TAG, "状态恢复活动处理时断线，按恢复失败处理");
        onSyncFail(FailReason.DISCONNECT.name());
    }

    /**
     * Keeps buffer and index across messages to join a split reply. buffer holds one slot per
     * packet, and index is the next packet position expected in order.
     */
    private class ClassStateSyncHandler implements ICommandReceivedListener {

        public byte[][] buffer;
        public int index = 0;

        @Override
        public void onMessageReceived(long msgid, NetworkMessage msg) {
            ClassState currentState = activityManager.getCurrentState();
            // A reply that arrives when the class is no longer restoring cancels the run instead
            // of applying stale state.
            if (!(currentState == ClassState.RESTORING)) {
                LogUtils.d(TAG, "当前课堂状态为" + currentState);
                onSyncCancel(null);
                return;
            }
            ClassStatePropertiesInfo classStatePropertiesInfo = msg.getPropertiesObject(ClassStatePropertiesInfo.class);
            if (classStatePropertiesInfo != null) {
                // pCount is the total number of packets and idx is the zero-based position of this
                // one.
                int packageCount = classStatePropertiesInfo.getpCount();
                int currentPackageIndex = classStatePropertiesInfo.getIdx();
                ClassStateSyncInfo info = null;
                byte[] stateSyncDataByte;
                if (packageCount > 1) {
                    LogUtils.d(TAG, "当前packageCount大于1，信息大于4K，已经进行拆包，这里需要开始整合拆解的数据包");

                    // An index out of range, or a total that differs from the buffer already
                    // allocated, drops the packet and leaves buffer and index as they were.
                    if (currentPackageIndex < 0 || currentPackageIndex >= packageCount
                            || (buffer != null && buffer.length != packageCount)) {
                        LogUtils.e(TAG, "教师端发送的拆分包有问题，包索引或包总数不一致[packageCount：" + packageCount
                                + ";currentPackageIndex:" + currentPackageIndex + "]");
                        return;
                    }

                    // 首次获取到数据时初始化数组
                    if (buffer == null) {
                        buffer = new byte[packageCount][];
                    }
                    // 检查包顺序是否错乱，错乱时不处理该包
                    buffer[currentPackageIndex] = msg.getData()[0];
                    if (this.index != currentPackageIndex) {
                        LogUtils.e(TAG, "教师端发送的拆分包有问题，当前本来应该发送索引为" + this.index + "数据包，但是却发送了索引为" + currentPackageIndex + "的数据包");
                        return;
                    } else {

                        // Merging starts only when the last packet arrives in order. For example,
                        // with pCount 3, packets 0 and 1 raise index to 2, then packet 2 triggers
                        // the join of buffer[0], buffer[1] and buffer[2].
                        if (currentPackageIndex == packageCount - 1) {

                            try {
                                LogUtils.d(TAG, "拆包数据接收结束，当前包索引:" + this.index + "。开始合并数据...");

                                // OutputStream.write(byte[]) declares IOException, which is why
                                // the merge sits in a try block.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                for (int i = 0; i < packageCount; i++) {
                                    baos.write(buffer[i]);
                                }
                                baos.close();
                                stateSyncDataByte = baos.toByteArray();

                                // 清空掉数据，释放内存占用
                                buffer = null;

                                // Resetting buffer and index lets the next split reply start from
                                // packet 0; this happens only after a successful merge.
                                this.index = 0;

                                //后续处理
                                info = processStateSyncData(stateSyncDataByte);
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "合并拆包数据异常");
                            }
                        } else {
                            this.index++;
                            LogUtils.w(TAG, "当前包尚未收取完整,请稍等...[packageCount：" + packageCount
                                    + ";currentPackageIndex:" + currentPackageIndex + ";index:" + this.index + "]");
                            return;
                        }
                    }

                } else if (packageCount == 1) {
                    LogUtils.d(TAG, "当前packageCount等于1，说明不需要拆解数据包");
                    // A single-packet reply is parsed straight from the first data chunk without
                    // using the buffer.
                    stateSyncDataByte = msg.getData()[0];

                    //后续处理
                    info = processStateSyncData(stateSyncDataByte);
                } else {
                    // A package count below 1 carries no state and is ignored without any UI
                    // status.
                    LogUtils.w(TAG, "当前获取到的packageCount小于1，说明没有包，无需解析状态恢复数据包");
                    return;
                }

                // A parse failure reports status 3 to the UI but does not finish the activity.
                if(info == null) {
                    ExceptionSubmitter.getInstance().submitException(
                            ExceptionSubmitConstant.Reason.CLASS_STATE_SYNC_PARSE_EXCEPTION,
                            null, null);
                    LogUtils.e(TAG, "获取的课堂状态无法解析，消息ID为" + msgid);
                    uiStatus = 3;
                    sendClassStateSyncCallBackUIMsg(3);
                } else {
                    processStateSync(info.getActivities());
                }

            } else {
                // A reply without properties is only logged, with no UI status or exception
                // report.
                LogUtils.e(TAG, "获取的课堂状态无法解析，因为getPropertiesObject()为null，消息ID为" + msgid);
            }
        }
    }

    /**
     * Send callback for the request command: a failed send reports status 3 without finishing, and
     * a timeout goes through onSyncFail, which also finishes.
     */
    private class ClassStateSyncRequestHandler implements IMessageSendCallback {

        @Override
        public void onSendComplete(boolean success, int errorCode) {
            if (success) {
                LogUtils.d(TAG, "请求同步课堂状态成功，等待老师回应");
            } else {
                LogUtils.e(TAG, "发送请求同步当前课堂状态消息失败！");
                uiStatus = 3;
                sendClassStateSyncCallBackUIMsg(3);
            }
        }

        @Override
        public void onTimeOut() {
            LogUtils.d(TAG, "请求同步课堂状态超时");
            onSyncFail(FailReason.TIME_OUT.name());
        }
    }

    /**
     * Each constant's name() becomes the EXCEPTION_SOURCE value submitted by onSyncFail.
     */
    public enum FailReason {

        /**
         * 状态同步超时
         */
        TIME_OUT,

        /**
         * 某个活动同步失败
         */
        SYNC_FAIL,

        /**
         * 网络中断连接
         */
        DISCONNECT,

        /**
         * 异步回调上报失败
         */
        ASYNC_FAIL,
    }
}
