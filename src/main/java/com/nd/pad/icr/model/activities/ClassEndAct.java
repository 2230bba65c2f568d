/*
 * Ends a lesson, either right away when started by a rule flow or when a network end-class command
 * arrives. onBeforeStart builds the command receiver and refuses to start unless the current class
 * state allows ending. getCommandReceivedListener hands that receiver to the dispatcher. Both
 * paths lead to onClassEnd, which updates the state, the UI and message routing, records the
 * session as expired, wipes persisted and on-disk lesson data, and then calls finish().
 */
package com.nd.pad.icr.model.activities;

import android.content.Context;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.TriggerType;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.classend.ClassEndMessage;
import com.nd.pad.icr.model.classend.ClassEndResponse;
import com.nd.pad.icr.model.waitteacher.LessonInfo;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

import java.io.IOException;
import java.util.Map;

/**
 * 下课任务
 */
@ClassAct(actType = ActType.CLASS_END)
public class ClassEndAct extends BaseClassAct {

    /**
     * Every log call in this class passes both tags, so its entries appear under the
     * class-activity and end-class categories.
     */
    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.END_CLASS};

    /** 下课监听器 */
    private ICommandReceivedListener listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // 实例化下课监听器
        listener = new ClassEndCmdReceiver();
        // 检查当前状态机是否可下课
        boolean result = activityManager.getCurrentState().canEndClass();
        // When ending is not allowed, the current state name is also sent to ExceptionSubmitter
        // before returning false, so a bad end attempt is both logged and reported.
        if (!result) {
            LogUtils.e(TAG, "状态机前置条件不符，不允许进入下课状态。当前课堂状态：" + activityManager.getCurrentState());
            Map<String, String> info = ExceptionSubmitter.buildInfo(null,
                    ExceptionSubmitConstant.InfoKey.CLASS_STATE.name(), activityManager.getCurrentState().getStateName());
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.CLASS_END_INVALID_CLASS_STATE, info);
            return false;
        }
        return true;
    }

    @Override
    protected void onAfterStart(TriggerParams triggerParams) {
        // Only a rule-flow trigger ends the class immediately. For any other trigger nothing
        // happens here, and the class ends only if the receiver later accepts a matching end
        // command.
        if (triggerParams.getType() == TriggerType.RULE_FLOW_CREATE) {
            onClassEnd();
        }
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionId) {
        // Returns the receiver built in onBeforeStart whatever the sessionId; before onBeforeStart
        // runs it is null.
        return listener;
    }

    /**
     * 下课执行方法
     */
    private void onClassEnd() {
        LogUtils.d(TAG, "处理下课消息");
        Context ctx = AppApplication.getAppContext();
        // Tells the update service and the Wi-Fi lock helper that the device is no longer in
        // class, before the state machine itself is changed.
        UpdateUtil.sendBroadcastForUpdateService(ctx, false);
        IcrWifiLockHelper.setInClass(false);
        IcrWifiLockHelper.checkAndProcess(ctx);

        // 修改状态机为已下课
        activityManager.getCurrentState().endClass();
        // 通知UI
        activityManager.sendMessageToUI(createClassEndMessage());

        // 暂停接收上课准备的指令。继续接收上课指令
        activityManager.unregisterNetworkMessageHandlerTemporary(ActType.CLASS_PREPARE);
        // Prepare commands stay paused while begin-class commands are accepted again, so the next
        // lesson can start from the ended state.
        activityManager.registerNetworkMessageHandlerTemporary(ActType.CLASS_BEGIN);

        // 清空上下文对象
        activityManager.clear(this);
        // 将本次上课的会话ID记录到过期的课堂会话ID集合中
        ClassroomManager classroomManager = ClassroomManager.getInstance();
        SessionContext context = classroomManager.getSessionContext();
        // The session id is read before context.clear() below, because it is still needed
        // afterwards for the expired-session set and the SessionData_ key.
        String sessionId = null;
        if (context.getLessonInfo() != null) {
            sessionId = context.getLessonInfo().getClassSessionId();
        }
        // Without lesson info, sessionId stays null and no session is marked expired.
        if (sessionId != null) {
            classroomManager.addExpiredClassSessionId(sessionId);
            classroomManager.saveExpiredClassSessionIdsToPersistence(sessionId);
        }

        context.clear();

        // 清理持久化信息
        DataPersistService persistService = activityManager.getPersistenceService();
        if (persistService != null) {
            LogUtils.d(TAG, "清理当前课堂活动ID、用户ID和数据信息");
            persistService.delete("CurrentSessionId");
            persistService.delete("CurrentUserId");
            // Session data is keyed by id: for example, id "abc" deletes "SessionData_abc". A
            // blank id skips this delete, so a bare "SessionData_" key is never removed.
            if (StringUtils.isNotBlank(sessionId)) {
                persistService.delete("SessionData_" + sessionId);
            }
        } else {
            LogUtils.e(TAG, "无法获取持久化能力");
        }

        // 清理缓存数据文件夹
        FileUtils.deleteDirectory(PathConf.USER_DATA);
        try {
            FileUtils.createDir(PathConf.USER_DATA);
        } catch (IOException ex) {
            LogUtils.e(TAG, "无法创建文件夹：" + PathConf.USER_DATA);
        }

        // 结束当前任务
        finish();
    }

    private Message createClassEndMessage() {
        ClassEndResponse msgPayload = new ClassEndResponse();
        msgPayload.setMessage(AppApplication.getAppContext().getString(R.string.exit_app_msg_class_end));
        return MessageFactory.createMessage("ShowEndLesson", msgPayload);
    }

    /**
     * 下课指令接收器
     */
    private class ClassEndCmdReceiver implements ICommandReceivedListener {
        @Override
        public void onMessageReceived(long sessionId, NetworkMessage message) {
            // Every rejected command still calls finish(), so this act ends without ending the
            // class; only a malformed command is also reported as an exception.
            ClassEndMessage msg = message.getPropertiesObject(ClassEndMessage.class);
            if (msg == null || StringUtils.isBlank(msg.getClassSessionId())) {
                // 数据异常，不应该出现
                LogUtils.w(TAG, "下课指令提供的课堂会话ID为空，不允许下课");
                finish();
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.RECEIVE_CLASS_END_EXCEPTION_DATA, null, null);
                return;
            }

            LessonInfo localLessonInfo = ClassroomManager.getInstance().getSessionContext().getLessonInfo();
            if (localLessonInfo == null || StringUtils.isBlank(localLessonInfo.getClassSessionId())) {
                // 本地的课堂会话为空，不应该出现
                LogUtils.w(TAG, "当前本地的课堂会话ID为空，不允许下课");
                finish();
                return;
            }

            // The local id is known to be non-blank here, so it is safe to use as the receiver of
            // equals.
            if (localLessonInfo.getClassSessionId().equals(msg.getClassSessionId())) {
                // 本地的课堂会话与消息中的课堂会话一致，正常下课
                LogUtils.d(TAG, "本地的课堂会话ID与下课指令的课堂会话ID一致(" + msg.getClassSessionId() + ")，执行下课");
                onClassEnd();
            } else {
                // 本地的课堂会话与消息中的课堂会话不一致，忽略下课
                LogUtils.w(TAG, "本地的课堂会话ID(" + localLessonInfo.getClassSessionId() + ")与下课指令的课堂会话ID("
                        + msg.getClassSessionId() + ")不一致，忽略当前消息");
                finish();
            }
        }
    }
}
