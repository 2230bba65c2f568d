/*
 * Static helper that turns a class lock or unlock into a LockScreen message for the UI. On lock
 * only, it also sends a follow-up CoursewareReceiverProgress message to the activity side, with
 * both going through the ClassActManager singleton.
 */
package com.nd.pad.icr.model.screen;

import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 课堂锁屏状态工具类
 */
public final class LockScreenHelper {
    /**
     * LogTag
     */
    private static final LogTag[] TAG = new LogTag[] {LogTag.LOCK_SCREEN};

    /**
     * 私有构造函数
     */
    private LockScreenHelper() {
        super();
    }

    /**
     * 课堂锁屏状态改变通知
     * @param isLock true为锁屏
     */
    public static void screenlockOp(boolean isLock) {
        LogUtils.d(TAG, "isLock:" + isLock);

        LockScreenResponse lockScreenResponse = new LockScreenResponse();

        // The flag is inverted: isLock true sends lock 0 and false sends lock 1.
        if (isLock) {
            lockScreenResponse.setLock(0);
        } else {
            lockScreenResponse.setLock(1);
        }

        // 发送课堂锁屏状态通知消息
        Message responseMsg = MessageFactory.createMessage("LockScreen", lockScreenResponse);
        ClassActManager.getInstance().sendMessageToUI(responseMsg);

        // Sent after the LockScreen message, so the UI message is dispatched first.
        if (isLock) {
            LogUtils.d(TAG, "发送 询问是否显示课件包传输进度");

            // 发送询问是否显示课件包传输进度消息
            responseMsg = MessageFactory.createMessage("CoursewareReceiverProgress");
            ClassActManager.getInstance().sendMessageToActivity(responseMsg);
        }
    }
}
