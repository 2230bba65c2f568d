/*
 * Handles a "ReportVersion" message by reading its properties into a VersionInfoResponse and
 * sending back a network message. That message's properties are JSON holding the app's versionName
 * and the device serial. Before sending, the response's session id is compared with the one last
 * persisted under "VersionErrorSessionId". For a new non-empty id, that id is stored and the UI is
 * asked to show a waiting screen, so the prompt appears once per session. A successful send
 * finishes the activity, and a failed send retries the whole path unless the class state is
 * CLASS_END or HANDLE.
 */
package com.nd.pad.icr.model.activities;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.activities.version.VersionInfoResponse;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import org.json.JSONException;
import org.json.JSONObject;

@ClassAct(actType = ActType.VERSION_REPORT)
public final class VersionReportAct extends BaseClassAct {

    private static final LogTag[] TAG = {LogTag.CLASS_ACTIVITY, LogTag.VERSION_REPORT};

    private VersionInfoResponse versionInfo;

    /**
     * Always returns true, so trigger parameters never block this activity from starting.
     */
    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        return true;
    }

    @MsgHandler(msgType = "ReportVersion")
    public void sendVersionInfo(Message message) {
        LogUtils.d(TAG, "发送Version信息给老师端");
        // The parsed response is kept in a field because every retry of sendVersionInfo() reads it
        // again instead of the original message.
        versionInfo = MessageFactory.createFromProperties(message, VersionInfoResponse.class);
        sendVersionInfo();
    }

    private void sendVersionInfo() {
        // A null result from parsing ends the report here, with nothing persisted or sent.
        if (versionInfo == null) {
            LogUtils.d(TAG, "versionInfo is null");
            return;
        }
        //获取版本信息
        String packageName = AppApplication.getAppContext().getPackageName();
        PackageInfo packageInfo = ActivityUtils.getAppInfo(AppApplication.getAppContext(), packageName);
        String studentVersionName = packageInfo.versionName;
        // An empty versionName also stops the report before any persistence or network call.
        if (TextUtils.isEmpty(studentVersionName)) {
            LogUtils.d(TAG, "studentVersionName is null");
            return;
        }

        String deviceId = Build.SERIAL;

        NetworkMessage respondRequest = new NetworkMessage();
        JSONObject jVersion = new JSONObject();
        try {
            jVersion.put("versionName", studentVersionName);
            jVersion.put("serialKey",deviceId);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException build jVersion");
            return;
        }
        respondRequest.setProperties(jVersion.toString());
        respondRequest.setActivityType(getActivityType().getCode());
        // The activity id is left empty, so the activity type code alone marks this message.
        respondRequest.setActivityId("");

        String curSessionId = versionInfo.getSessionId();
        DataPersistService persistenceService = activityManager.getPersistenceService();
        if (persistenceService != null) {
            LogUtils.d(TAG, "持久化当前课堂活动ID");
            // This key is the same one saveVersionErrorSession writes, which is what makes the
            // prompt once per session.
            String lastSessionId = persistenceService.query("VersionErrorSessionId");
            if (TextUtils.isEmpty(curSessionId)) {
                LogUtils.d(TAG, "curSessionId is null error");
            } else if (TextUtils.equals(lastSessionId, curSessionId)) {
                LogUtils.d(TAG, "最近的版本会话id 等于当前课堂会话id 已经提醒过不提醒");
            } else {
                LogUtils.d(TAG, "最近的版本会话id 不等于当前课堂会话id ");
                saveVersionErrorSession(curSessionId);
                showWaitingTeacherUI();
            }
        } else {
            LogUtils.e(TAG, "无法获取持久化能力");
        }

        // 发送通知
        activityManager.getNetworkBridge().sendCommand(respondRequest, new IMessageSendCallback() {
            @Override
            public void onSendComplete(boolean isSuccess, int errorCode) {
                if (isSuccess) {
                    LogUtils.d(TAG, "发送成功");
                    finish();
                } else {
                    LogUtils.d(TAG, "发送失败");
                    // A retry calls sendVersionInfo() again, which re-checks persistence. Because
                    // the session id was saved on the first pass, a retry does not show the
                    // waiting screen again.
                    if (activityManager.getCurrentState() != ClassState.CLASS_END && activityManager.getCurrentState() != ClassState.HANDLE) {
                        sendVersionInfo();
                    }
                }
            }

            @Override
            public void onTimeOut() {
            }
        });
    }

    private void showWaitingTeacherUI() {
        if (versionInfo != null) {
            // The stored response itself is the payload of the "WaitTeacher" message sent to the
            // UI.
            Message responseMsg = MessageFactory.createMessage("WaitTeacher", versionInfo);
            activityManager.sendMessageToUI(responseMsg);
        } else {
            LogUtils.d(TAG, "versionInfo is null");
        }
    }

    private void saveVersionErrorSession(String classSessionId) {
        DataPersistService persistenceService = activityManager.getPersistenceService();
        if (persistenceService != null) {
            LogUtils.d(TAG, "持久化当前课堂活动ID");
            // Overwrites any earlier id, so only the most recent session is remembered.
            persistenceService.save("VersionErrorSessionId", classSessionId);
        } else {
            LogUtils.e(TAG, "无法获取持久化能力");
        }
    }

}
