/*
 * Buffers incoming UI messages and hands them to processors registered per message type, holding
 * them back while a page switch or close is pending. process, the dispatcher callback, puts each
 * message into the main queue. While a closing message is being handled (isOver), it puts messages
 * into a second queue instead. It then flushes at once unless UIStateManager reports a pending
 * navigation, a pending close or the startup screen. flushMessageQueue drains the main queue and
 * refills it from the second queue when it runs dry; it stops at a message that starts a
 * navigation or, once processed, closes the UI. UIStateManager calls flushMessageQueue again when
 * the new page registers or the closing page unregisters, which resumes the drain.
 */
package com.nd.pad.icr.view.common;

import com.nd.pad.icr.dispatcher.IMessageDispatcher;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class UIManager implements IMessageDispatcher{
    /**
     * Eager singleton, created when the class loads.
     */
    private static UIManager sInstance = new UIManager();

    private UIManager(){
    }

    public static UIManager getInstance(){
        return sInstance;
    }

    public void init(){
        // Hands this instance to MessageDispatcher as its UI dispatcher; process is the
        // IMessageDispatcher callback it receives messages through.
        MessageDispatcher.getInstance().bindUIMessageDispatcher(this);
    }

    /**
     * Message type to handlers; a HashSet stores a processor once per type however often it
     * registers, and gives no delivery order.
     */
    private Map<String, Set<IUIProcessor>> processors = new HashMap<String, Set<IUIProcessor>>();

    @SuppressWarnings("WeakerAccess") //don't suggest to private
    public synchronized void registerProcessor(String messageType, IUIProcessor processor) {
        // A null processor is ignored, but a null messageType is accepted as a HashMap key.
        if(processor == null) {
            return;
        }
        Set<IUIProcessor> iuiProcessors = processors.get(messageType);
        if(iuiProcessors == null) {
            iuiProcessors = new HashSet<IUIProcessor>();
            processors.put(messageType, iuiProcessors);
        }
        iuiProcessors.add(processor);
    }

    /**
     * 删除某个Processor所有的注册消息
     * @param processor
     */
    @SuppressWarnings("WeakerAccess") // don't suggest to private
    public synchronized void unRegisterProcessor(IUIProcessor processor) {
        // Removes the processor from every type's set; emptied sets stay in the map, and
        // findProcessor treats them like a missing type.
        if(processor == null || processors.isEmpty()){
            return;
        }
        Collection<Set<IUIProcessor>> processorSets = processors.values();
        for (Set<IUIProcessor> set : processorSets){
            if(null != set) {
                set.remove(processor);
            }
        }
    }

    /**
     * Thresholds apply only to logging while messages are held: 15 queued messages log a warning,
     * 21 or more log an error.
     */
    private static final int MESSAGE_QUEUE_BLOCK_WARNING_SIZE = 10;
    private static final int MESSAGE_QUEUE_BLOCK_ERROR_SIZE = 20;

    /**
     * Main queue, drained by flushMessageQueue.
     */
    private Queue<Message> mMessageQueue = new LinkedList<Message>();
    /**
     * Holds non-closing messages that arrive while isOver is set; moved into the main queue only
     * once the main queue is empty.
     */
    private Queue<Message> mMessageQueue2 = new LinkedList<Message>();

    /**
     * Set when a closing message is queued; cleared whenever a flush finds the main queue empty.
     */
    private boolean isOver = false;

    public boolean isMessageQueueEmpty() {
        // Looks only at the main queue, so messages parked in the second queue still count as
        // empty.
        return mMessageQueue.isEmpty();
    }

    /**
     * 处理消息队列中的所有消息，处理条件
     * 1.当前没有需要等待切换或关闭的界面
     * 2.不处理需要跳转，执行函数内会直接改UIState
     */
    void flushMessageQueue() {
        Message message = mMessageQueue.poll();
        if (message == null) {
            // Refills from the second queue before giving up, so parked messages are delivered
            // only after everything queued ahead of them.
            if (mMessageQueue2.size() > 0) {
                mMessageQueue.addAll(mMessageQueue2);
                mMessageQueue2.clear();
                message = mMessageQueue.poll();
                LogUtils.d("队列2数据 移入队列1 并处理 " + message, LogTag.USM);
            }
            // Cleared even when the second queue was empty, so later messages go straight to the
            // main queue again.
            isOver = false;
            LogUtils.d("重置课堂标记 false", LogTag.USM);
        }
        UIStateManager usm = UIStateManager.getInstance();
        // A true result means navigateIfNeeded has already started a page switch; the polled
        // message is then consumed here without reaching processors, and its properties travel in
        // the Intent instead.
        while (message != null && !usm.navigateIfNeeded(message)) {
            // Runs before processors so latestUIClass reflects an end-of-lesson or reset close
            // before handlers react.
            usm.resetIfNeeded(message);
            Set<IUIProcessor> processors = findProcessor(message);
            if (processors != null) {
                boolean processed = processMessage(processors, message);
                // Stops after a delivered closing message; the rest stay queued until the closing
                // page unregisters and flushes again.
                if (processed && usm.willCauseUIClose(message)) {
                    usm.setWaitingForPageClose(message);
                    break;
                }
            }
            // Same refill and isOver reset as at the start, applied each time the main queue runs
            // dry mid-loop.
            message = mMessageQueue.poll();
            if (message == null){
                if (mMessageQueue2.size() > 0) {
                    mMessageQueue.addAll(mMessageQueue2);
                    mMessageQueue2.clear();
                    message = mMessageQueue.poll();
                    LogUtils.w("队列2数据 移入队列1 并处理 " + message, LogTag.USM);
                }
                isOver = false;
            }
        }
    }

    @Override
    @SuppressWarnings("all") // mMessageQueue.offer call always return true
    public void process(Message message){
        boolean offer;
        UIStateManager usm = UIStateManager.getInstance();
        // For a closing message with the second queue non-empty, both the parked messages and this
        // message are discarded.
        if (usm.willCauseUIClose(message)) {
            if (mMessageQueue2.size() > 0){
                mMessageQueue2.clear();
                LogUtils.d("引发关闭 队列2不为空 清空队列2 " + message, LogTag.USM);
                return;
            }

            offer = mMessageQueue.offer(message);
            // From now on non-closing messages are parked in the second queue until a flush
            // empties the main queue.
            isOver = true;
            LogUtils.d("引发关闭 队列2为空 存入队列1 " + message, LogTag.USM);
        } else {
            if (isOver) {
                offer = mMessageQueue2.offer(message);
                LogUtils.d("上一堂课程正在结束 缓存入队列2 " + message, LogTag.USM);
            } else {
                offer = mMessageQueue.offer(message);
                LogUtils.d("存入队列1 " + message, LogTag.USM);
            }
        }

        // LinkedList.offer always returns true, so the direct-handling branch below is a fallback
        // that mirrors one loop pass of flushMessageQueue.
        if(offer) {
            //if still waiting for navigate/close or the startup UI is showing, cache this message, when navigate finished, flush this queue
            boolean isShowStartUp = usm.isShowingStartUpUI();
            // Any pending page change, pending close or visible startup UI leaves the message
            // queued; flushAfterRegister or unRegisterCurrentUI resume delivery later.
            if (!usm.isWaitingForPageChange() && !usm.isWaitingForPageClose() && !isShowStartUp) {
                flushMessageQueue();
            } else {
                LogUtils.d("正在等待界面跳转或关闭 isShowStartUp:" + usm.isShowingStartUpUI() + "，缓存 " + message, LogTag.USM, LogTag.USM_NAV);
                // Counts only the main queue, not messages parked in the second queue.
                int currentBlockSize = mMessageQueue.size();
                if (currentBlockSize > MESSAGE_QUEUE_BLOCK_ERROR_SIZE) {
                    LogUtils.e("UI队列拥塞严重，当前缓存消息数 = " + currentBlockSize, null, LogTag.USM, LogTag.USM_NAV);
                } else if (currentBlockSize > MESSAGE_QUEUE_BLOCK_WARNING_SIZE) {
                    LogUtils.w("UI队列出现拥塞，当前缓存消息数 = " + currentBlockSize, LogTag.USM, LogTag.USM_NAV);
                }
            }

        } else {
            LogUtils.e("消息无法入队，直接处理", null, LogTag.USM, LogTag.USM_NAV);
            if (UIStateManager.getInstance().navigateIfNeeded(message)){
                return;
            }
            usm.resetIfNeeded(message);
            Set<IUIProcessor> processors = findProcessor(message);
            if(processors != null) {
                boolean processed = processMessage(processors, message);
                if (processed && usm.willCauseUIClose(message)) {
                    usm.setWaitingForPageClose(message);
                }
            }
        }
    }

    private Set<IUIProcessor> findProcessor(final Message message) {
        Set<IUIProcessor> processors = UIManager.this.processors.get(message.getType());
        // Returns null for both a missing and an empty set, so callers skip delivery in either
        // case.
        if (processors == null || processors.isEmpty()) {
            LogUtils.w(null, "No processor registered for message " + message);
            return null;
        }
        else {
            return processors;
        }
    }

    /**
     * Delivers to every non-null processor in set order and returns true if at least one ran; the
     * caller uses this to decide whether a closing message took effect.
     */
    private boolean processMessage(Set<IUIProcessor> processors, Message message) {
        boolean processed = false;
        for (IUIProcessor processor: processors) {
            if (processor != null) {
                LogUtils.d("processor " + processor + " 开始 处理消息" + message.hashCode(), LogTag.USM);
                processor.process(message);
                LogUtils.d("processor " + processor + " 完成 处理消息" + message.hashCode(), LogTag.USM);
                processed = true;
            }
        }
        return processed;
    }

    public void sendMessage(Message message){
        // Sends outward through MessageDispatcher.postToAct rather than into this manager's
        // queues.
        MessageDispatcher.getInstance().postToAct(message);
    }
}
