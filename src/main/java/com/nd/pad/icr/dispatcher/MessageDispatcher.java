/*
 * Process-wide router that hands each Message to one of two bound IMessageDispatcher handlers.
 * postToAct queues the message on AsyncProcessor's background handler and processes it there;
 * postToUI hops through AsyncProcessor's UI handler, then EventBus, whose onEventMainThread
 * delivers it on the main thread. init must be called so EventBus can reach those event methods,
 * and handlers must be bound before posting. With isForTest set, both posts process synchronously
 * on the caller's thread.
 */
package com.nd.pad.icr.dispatcher;

import android.os.Handler;

import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import de.greenrobot.event.EventBus;

public class MessageDispatcher {

    private IMessageDispatcher uiMessageDispatcher;
    private IMessageDispatcher actMessageDispatcher;

    /**
     * Created eagerly and the constructor is private, so getInstance always returns this one
     * instance.
     */
    private static MessageDispatcher sInstance = new MessageDispatcher();
    /**
     * Public and mutable; when true, both post methods skip the handlers and EventBus entirely.
     */
    public static boolean isForTest = false;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return sInstance;
    }

    public void init() {
        // EventBus finds the onEvent... methods of this instance by name and parameter type once
        // it is registered here.
        EventBus.getDefault().register(this);
    }

    public void bindActMessageDispatcher(IMessageDispatcher messageDispatcher) {
        actMessageDispatcher = messageDispatcher;
    }

    public void bindUIMessageDispatcher(IMessageDispatcher messageDispatcher) {
        uiMessageDispatcher = messageDispatcher;
    }

    /**
     * The dispatcher is checked before the message, so with no dispatcher bound a null message
     * logs an error rather than a warning.
     */
    public void postToAct(final Message message) {
        if (isForTest) {
            if (actMessageDispatcher == null) {
                LogUtils.e("AAcctivity message dispatcher not set, ignore message");
            } else {
                if (message == null) {
                    LogUtils.w("Empty message sent to activity, ignore it");
                    return;
                }
                LogUtils.d("消息已处理 " + message.hashCode(), LogTag.MSG_DIS);
                actMessageDispatcher.process(message);
                LogUtils.d("将消息发往队列 " + message.hashCode(), LogTag.MSG_DIS);
            }
        } else {
            if (actMessageDispatcher == null) {
                LogUtils.e("Activity message dispatcher not set, ignore message");
            } else {
                if (message == null) {
                    LogUtils.w("Empty message sent to activity, ignore it");
                    return;
                }

                // actMessageDispatcher is read when the Runnable runs, not when posting, so
                // binding another dispatcher in between changes where a queued message goes.
                Handler handler = AsyncProcessor.getInstance().getHandler();
                synchronized (handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("消息已处理 " + message.hashCode(), LogTag.MSG_DIS);
                            actMessageDispatcher.process(message);
                        }
                    });
                }
                // Logged right after queuing, so it can appear before the message is actually
                // processed.
                LogUtils.d("将消息发往队列 " + message.hashCode(), LogTag.MSG_DIS);
            }
        }
    }

    /**
     * EventBus calls this on a background thread for an ActMessageWrapper; there is no null check
     * on the bound dispatcher here.
     */
    public void onEventAsync(ActMessageWrapper msgWrapper) {
        actMessageDispatcher.process(msgWrapper.message);
    }

    public void postToUI(final Message message) {
        if (isForTest) {
            if (uiMessageDispatcher == null) {
                LogUtils.e("AAcctivity message dispatcher not set, ignore message");
            } else {
                if (message == null) {
                    LogUtils.w("Empty message sent to activity, ignore it");
                    return;
                }
                LogUtils.d("消息已处理 " + message.hashCode(), LogTag.MSG_DIS);
                uiMessageDispatcher.process(message);
                LogUtils.d("将消息发往队列 " + message.hashCode(), LogTag.MSG_DIS);
            }
        } else {
            if (uiMessageDispatcher == null) {
                LogUtils.e("UI message dispatcher not set, ignore message");
            } else {
                if (message == null) {
                    LogUtils.w("Empty message sent to ui, ignore it");
                    return;
                }

                // The UI handler only forwards to EventBus; the actual processing happens in
                // onEventMainThread.
                Handler handler = AsyncProcessor.getInstance().getUIHandler();
                synchronized (handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d("将UI消息发往EventBus " + message.hashCode(), LogTag.MSG_DIS);
                            // Unless init registered this instance, the wrapper reaches no
                            // subscriber here and the message is not processed.
                            EventBus.getDefault().post(new UIMessageWrapper(message));
                        }
                    });
                }
                LogUtils.d("将UI消息发往队列 " + message.hashCode(), LogTag.MSG_DIS);
            }
        }

    }

    /**
     * Runs on the main thread, reading uiMessageDispatcher at delivery time.
     */
    public void onEventMainThread(UIMessageWrapper msgWrapper) {
        LogUtils.d("UI消息已处理 " + msgWrapper.message.hashCode(), LogTag.MSG_DIS);
        uiMessageDispatcher.process(msgWrapper.message);
    }

    /**
     * The distinct subclasses let EventBus route by event type: UIMessageWrapper only to
     * onEventMainThread and ActMessageWrapper only to onEventAsync.
     */
    private static class MessageWrapper {
        Message message;

        MessageWrapper (Message message) {
            this.message = message;
        }
    }

    private static class UIMessageWrapper extends MessageWrapper {
        UIMessageWrapper(Message message) {
            super(message);
        }
    }

    private static class ActMessageWrapper extends MessageWrapper {
        ActMessageWrapper(Message message) {
            super(message);
        }
    }
}
