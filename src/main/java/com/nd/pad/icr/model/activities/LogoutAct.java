/*
 * Runs the logout flow. A Logout message sends a logout command and schedules a 6-second timeout.
 * Whichever comes first, a successful send or the timeout, calls onUserConfirmExit, and mIsLogOut
 * keeps it to one call. Failed sends are resent after a one-second pause until one succeeds or the
 * exit has run. onUserConfirmExit, also reachable as the ConfirmExit handler, stops the update
 * service and the Wi-Fi lock. It then marks the current class session as not auto-login or resets
 * it according to the class state, signs off, tells the UI to close and finishes.
 */
package com.nd.pad.icr.model.activities;

import android.content.Context;
import android.os.Handler;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.classend.LogOutResponse;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * [注销流程]<br/>
 * 类: LogoutAct <br/>
 * 描述: 注销流程,分为：重启登录，取消登录，收到结束强退 <br/>
 */
@ClassAct(actType = ActType.LOG_OUT)
public class LogoutAct extends BaseClassAct {

    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.LOG_OUT };

    /**
     * 超时时间，单位毫秒 6秒
     */
    private static final int TIME_OUT = 6 * 1000;

    /**
     * 睡眠时间，单位毫秒 1秒
     */
    private static final int SLEEP_TIME = 1 * 1000;
    
    /**
     * 用于发送超时
     */
    private Handler mHandler = AsyncProcessor.getInstance().getHandler();
    
    /**
     * 是否已经注销
     */
    private boolean mIsLogOut = false;
    
    /**
     * 超时退出线程
     **/
    private Runnable mTimeOutRunnable = new Runnable() {

        public void run() {
            LogUtils.d(TAG, Thread.currentThread().getName() + " 超时时间到达");
            // Exits even if the logout command never succeeded, so logout cannot hang longer than
            // six seconds.
            if(!mIsLogOut){
                mIsLogOut = true;
                onUserConfirmExit(null);
                LogUtils.d(TAG, "TimeOutRunnable 执行退出");
            }else{
                LogUtils.d(TAG, "TimeOutRunnable 退出已经被执行");
            }
        }
    };

    /**
     * 函数: onLogout <br/>
     * 描述: 注销 <br/>
     * 用法: 注销 <br/>
     * 
     * @param originalMessage
     *            原始消息
     */
    @MsgHandler(msgType = "Logout")
    public void onLogout(Message originalMessage) {
        LogUtils.d(TAG, "onLogout");

        // The timeout is posted right after the first send, so it also bounds any later resends.
        sendLogoutMsgWithTimeOut();

    }

    /**
     * 函数: sendLogoutMsgWithTimeOut <br/>
     * 描述: 发送注销消息，带超时 <br/>
     * 用法: 发送注销消息，带超时 <br/>
     */
    private void sendLogoutMsgWithTimeOut() {
        sendLogoutMsg();
        mHandler.postDelayed(mTimeOutRunnable, TIME_OUT);
    }

    /**
     * 函数: sendLogoutMsg <br/>
     * 描述: 发送注销消息 <br/>
     * 用法: 发送注销消息 <br/>
     */
    private void sendLogoutMsg() {
        LogUtils.d(TAG, Thread.currentThread().getName() + " sendLogoutMsg");
        NetworkMessage networkMessage = new NetworkMessage();
        networkMessage.setActivityType(getActivityType().getCode());
        networkMessage.setActivityId("");
        // The logout command carries no activity id and no properties, only the activity type.
        networkMessage.setProperties("");

        // This sendCommand overload takes no timeout, and the callback's onTimeOut does nothing,
        // so the 6-second handler timeout is the only time limit.
        activityManager.getNetworkBridge().sendCommand(networkMessage, new LogoutMessageSendCallback());
    }

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // Always returns true; no setup is needed before logout.
        return true;
    }

    /**
     * 函数: onUserConfirmExit <br/>
     * 描述: 用户确认退出 <br/>
     * 用法: 用户确认退出 <br/>
     * 
     * @param originalMessage
     *            原始消息
     */
    @MsgHandler(msgType = "ConfirmExit")
    public void onUserConfirmExit(Message originalMessage) {
        final Context context = AppApplication.getAppContext();
        // 关闭升级服务
        UpdateUtil.sendBroadcastForUpdateService(context, false);

        // 关闭wifi锁
        IcrWifiLockHelper.setInClass(false);
        IcrWifiLockHelper.checkAndProcess(context);

        final ClassroomManager cm = ClassroomManager.getInstance();
        final SessionContext sc = cm.getSessionContext();
        LogOutResponse lor = new LogOutResponse();

        // 用户行为导致退出不存在课堂会话信息，认为是用户行为，不进行相关处理。
        if (sc.getLessonInfo() == null || sc.getLessonInfo().getClassSessionId() == null) {
            LogUtils.d(TAG, "来自用户行为，不存在课堂会话信息");
        } else { // 来自网络
            final String sessionId = sc.getLessonInfo().getClassSessionId();

            // When the state is already SIGN_OFF, the session id is only recorded as not
            // auto-login, and signOff and clear are not repeated.
            if (activityManager.getCurrentState() == ClassState.SIGN_OFF) {
                // 已经注销，只设置当前课堂会话id不自动登录
                cm.addNoneAutoLoginClassSessionId(sessionId);
                cm.saveNoneAutoLoginClassSessionIdsToPersistence(sessionId);
            } else {
                // In the HANDLE state the UI is asked to reset and the session is cleared instead
                // of recording the id. Any other state records the id as not auto-login and
                // persists it.
                if(activityManager.getCurrentState() == ClassState.HANDLE){
                    //重启登录，往UI回发消息不进行自动登录
                    lor.setNeedToReset(true);
                    //清空课堂会话
                    sc.clear();
                }else{
                    // 设置当前退出的课堂会话id不自动登录
                    cm.addNoneAutoLoginClassSessionId(sessionId);
                    cm.saveNoneAutoLoginClassSessionIdsToPersistence(sessionId);
                }

                // 注销
                activityManager.getCurrentState().signOff();
                // 清空活动栈
                activityManager.clear(this);
            }
        }

        // 通知UI层关闭
        Message msg = MessageFactory.createMessage("CloseUI", lor);
        // The CloseUI message is sent on every path, including when there is no session info.
        activityManager.sendMessageToUI(msg);

        finish();
    }

    /**
     * [注销消息发送回调类]<br/>
     * 类: LogoutMessageSendCallback <br/>
     */
    private class LogoutMessageSendCallback implements IMessageSendCallback {

        @Override
        public void onSendComplete(boolean isSuccess, int rspCode) {
            if (!mIsLogOut) {
                if (isSuccess) {
                    LogUtils.d(TAG, "Logout msg send Success!");
                    mIsLogOut = true;
                    onUserConfirmExit(null);
                    LogUtils.d(TAG, "onSendComplete 执行退出");
                } else {
                    LogUtils.d(TAG, "Logout msg send Failure!");
                    // 发送消息失败直接重新发送
                    try {
                        // Sleeps on the callback's thread for one second before resending. If
                        // interrupted, resending stops and the pending timeout still performs the
                        // exit.
                        Thread.sleep(SLEEP_TIME);
                        sendLogoutMsg();
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, "重发消息休眠失败,消息不在重发", e);
                    }
                }
            } else {
                LogUtils.d(TAG, "onSendComplete 退出已经被执行");
            }
        }

        /**
         * Intentionally empty; the runnable posted in sendLogoutMsgWithTimeOut handles timing out.
         */
        @Override
        public void onTimeOut() {
            //不在处理超时，由前面进行超时；
        }

    }

}
