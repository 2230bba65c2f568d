/*
 * Logs exceptions thrown by EventBus subscribers, with the causing event, under the EVENTBUS tag.
 */
package com.nd.pad.icr.utils.log;

import com.nd.pad.icr.utils.LogUtils;

import de.greenrobot.event.SubscriberExceptionEvent;

/**
 * EventBus 运行异常日志记录器
 *
 */
public class EventBusExpLogger {
    public void onEventBackgroundThread(SubscriberExceptionEvent exp) {
        LogUtils.e("运行异常 " + exp.causingEvent, exp.throwable, LogTag.EVENTBUS);
    }
}
