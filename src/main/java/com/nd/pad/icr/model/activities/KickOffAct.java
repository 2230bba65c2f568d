/*
 * Handles being kicked off. A command arriving through the listener built at start makes the
 * activity send a KickOff message, carrying a localized hint, to the UI layer. When the UI answers
 * with a KickOff message, the activity wipes the saved and in-session password, clears activity
 * history, signs off and finishes with exit code 3. The contents of the incoming command are
 * ignored.
 */
package com.nd.pad.icr.model.activities;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.dispatcher.annotation.MsgHandler;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.model.activities.common.BaseClassAct;
import com.nd.pad.icr.model.activities.common.TriggerParams;
import com.nd.pad.icr.model.activities.common.annotation.ClassAct;
import com.nd.pad.icr.model.login.KickOffResponse;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.LoginDataPersister;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.smartclass.R;

/**
 * [踢下线流程]<br/>
 * 类: KickOffAct <br/>
 * 描述: 踢下线活动 <br/>
 * 功能: 踢下线活动 <br/>
 * 用法: 踢下线活动 <br/>
 */
@ClassAct(actType = ActType.KICK_OFF)
public class KickOffAct extends BaseClassAct {

    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.KICK_OFF };

    private ICommandReceivedListener listener;

    @Override
    protected boolean onBeforeStart(TriggerParams triggerParams) {
        // The listener exists only after onBeforeStart has run, and getCommandReceivedListener
        // returns null before then.
        listener = new ICommandReceivedListener() {

            @Override
            public void onMessageReceived(long sessionHandle, NetworkMessage commandMessage) {
                // Any command delivered to this listener is treated as a kick-off.
                onKickOff();

            }
        };
        return true;
    }

    @Override
    public ICommandReceivedListener getCommandReceivedListener(long sessionHandle) {
        // The same listener is returned for every session handle.
        return listener;
    }

    /**
     * 函数: onKickOff <br/>
     * 描述: 踢下线 <br/>
     * 用法: 踢下线 <br/>
     */
    private void onKickOff() {
        // 发送到UI层显示
        LogUtils.d(TAG, "接收踢下线广播，发往UI层处理等待回调");
        // Nothing else happens here. Logout work waits until the UI sends KickOff back to
        // onShowLoginUI.
        activityManager.sendMessageToUI(createKickOffMessage());

    }

    /**
     * 函数: onShowLoginUI <br/>
     * 描述: 显示登录界面 <br/>
     * 用法: 显示登录界面 <br/>
     * 
     * @param message
     */
    @MsgHandler(msgType = "KickOff", autoCreateActivity = false)
    public void onShowLoginUI(Message message) {
        LogUtils.d(TAG, "UI层完成处理，清空密码和课堂活动置为未登录跳转登录活动");
        // 清空保存的密码
        LoginDataPersister.savaPassword(null);
        // 清空会话中的密码
        ClassroomManager.getInstance().getSessionContext().setPassword(null);
        // 清空活动历史
        activityManager.clear(this);
        // 注销
        activityManager.getCurrentState().signOff();
        // The exit code is set before finish so that it is in place when the activity closes.
        setExitCode(3);
        // 关闭退出
        finish();

    }

    /**
     * 函数: createKickOffMessage <br/>
     * 描述: 创建踢下线消息 <br/>
     * 用法: 创建踢下线消息 <br/>
     * 
     * @return Message
     */
    private Message createKickOffMessage() {
        KickOffResponse response = new KickOffResponse();
        // prompt ,kicked off logout
        response.setMessage(AppApplication.getAppContext().getString(R.string.kick_off_hint));
        // The message type matches the @MsgHandler type of onShowLoginUI, so the UI can return the
        // same type to complete the flow.
        Message message = MessageFactory.createMessage("KickOff", response);
        return message;
    }

}
