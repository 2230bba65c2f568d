/*
 * Collects students' answers in rounds of at most five open requests. A student moves from waiting
 * to receiving when a submit request is sent, to success when the answer callback arrives, and to
 * the timeout queue when no answer comes within two seconds. Timed-out students go back into
 * waiting for up to three extra rounds. A separate green channel serves students whose answer is
 * requested individually, one request at a time. A TimeOutTask thread polls every 300 ms; mLock
 * guards the batch queues, and the green list is guarded by its own monitor.
 */
package com.nd.pad.iclassroom.makeword.batches;

import com.nd.pad.iclassroom.makeword.MakeWordPresenter;
import com.nd.pad.iclassroom.makeword.MessageSender;
import com.nd.pad.iclassroom.makeword.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

//接收答案分批次处理
//未接收队列 -> 正在接收队列 -> 接收完成队列
//超出时间队列 -> 未接收队列
public class ReceiveBatches {
    /**
     * Milliseconds allowed between sending a request and receiving the answer, for the batch queue
     * and for the head of the green channel.
     */
    private static final long TIME_OUT = 2000;                 //超时时间定义
    private static final int MAX_RECEIVE = 5;                  //批量每批次最多接收多少学生的答案
    private static final String TAG = "ReceiveBatches";
    /**
     * Created on each start; exit ends its loop, and it is called from stop, when all queues
     * drain, or when retries run out.
     */
    private TimeOutTask timeOutCheckingTask;
    /**
     * True from start until stop, completion or the retry limit; assemblingQueue and
     * doGreenChannel do nothing while it is false.
     */
    private boolean running;
    /**
     * True while the head of the green list has been asked and has neither answered nor timed out,
     * keeping one green request in flight.
     */
    private boolean isGreenChannelRunning;
    /**
     * Guards the waiting, receiving, success and timeout lists inside mData.
     */
    private Object mLock = new Object();
    /**
     * Counts retry rounds since start: retray re-queues while it is 0, 1 or 2 and ends the run
     * once it exceeds 2, so at most three retries happen.
     */
    private int retrayCount = 0;
    private BatchesData mData;  //存放各个状态的用户个数以及状态
    /**
     * Start of the run, used only to log the total duration.
     */
    private long startTime;
    String examId = "";     //通信靠examId进行分组

    /**
     * Set by start; writerAnswerCallback needs it to show an answer to the teacher.
     */
    MakeWordPresenter presenter;

    public ReceiveBatches(String examId) {
        this.examId = examId;
        mData = new BatchesData();
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Only halts sending and the timeout thread; the queues keep their contents.
     */
    public void stop() {
        this.running = false;
        if (this.timeOutCheckingTask != null) {
            this.timeOutCheckingTask.exit();
            this.timeOutCheckingTask = null;
        }
    }

    /**
     * Returns false when already running or when users is null or empty. running must be set
     * before assemblingQueue, which returns at once otherwise, and the first batch is sent before
     * the timeout thread starts.
     */
    public boolean start(MakeWordPresenter presenter, List<String> users) {
        boolean ret = false;
        if (running) {
            LogUtils.d("ReceiveBatches is running.", true);
            ret = false;
        } else {
            if (users != null && users.size() > 0) {
                this.presenter = presenter;
                LogUtils.d("ReceiveBatches start.", true);
                retrayCount = 0;
                mData.init(users);
                //队列初始化
                running = true;
                assemblingQueue();
                //超时线程
                timeOutCheckingTask = new TimeOutTask();
                new Thread(timeOutCheckingTask).start();
                startTime = System.currentTimeMillis();
                ret = true;
            } else {
                LogUtils.d("User is empty.", true);
                ret = false;
            }
        }
        return ret;
    }

    //组装接收队列
    private void assemblingQueue() {
        //判断次队列是否允许继续添加
        if (!running) {
            LogUtils.d("Exit exam...running = false", true);
            return;
        }

        int notReceiveSize = 0;
        int receivingSize = 0;
        int timeOutDatasSize = 0;
        synchronized (mLock) {  //加入到正在接收队列,并且从状态为INCOMPLETE的队列中移除
            List<ReceiveEntity> notReceiveData = mData.getWaitingDatas();
            List<ReceiveEntity> receivingData = mData.getReceivingDatas();
            int receivingEntitiesSize = receivingData.size();
            // Free slots capped by the waiting count. Example: 3 receiving and 10 waiting gives 5
            // - 3 = 2, so the first two waiting students are asked; with only 1 waiting it becomes
            // 1.
            int needSize = MAX_RECEIVE - receivingEntitiesSize;
            if (needSize > notReceiveData.size()) {
                needSize = notReceiveData.size();
            }
            LogUtils.d("assemblingQueue, receivingEntities size = " + receivingEntitiesSize + ", needSize = " + needSize, true);
            List<ReceiveEntity> recevingList = new ArrayList<ReceiveEntity>();
            for (int i = 0; i < needSize; i++) {    //对于没有插入到正在接收队列的学生发停止答案消息
                ReceiveEntity entity = notReceiveData.get(i);
                sendStopMessage(entity);
                recevingList.add(entity);
            }
            // Moving after the loop keeps the indexes used by get(i) stable; the sizes below are
            // read while mLock is still held.
            if (recevingList.size() > 0) {
                notReceiveData.removeAll(recevingList);
                receivingData.addAll(recevingList);
            }
            notReceiveSize = notReceiveData.size();
            receivingSize = receivingData.size();
            timeOutDatasSize = mData.getTimeOutDatas().size();
        }

        // The run ends only when nothing is waiting, being received or timed out. After that,
        // doGreenChannel also does nothing, because running is false.
        if (notReceiveSize == 0 && receivingSize == 0 && timeOutDatasSize == 0) {            //以下条件说明批次结束
            long endTime = System.currentTimeMillis();
            LogUtils.d("stop batches end, use time = " + (endTime - startTime), true);
            this.running = false;
            if (this.timeOutCheckingTask != null) {
                this.timeOutCheckingTask.exit();
            }
        } else if (notReceiveSize == 0 && timeOutDatasSize > 0) {    //所有学生都加入到正在接收队列，并且仍然有超出时间的学生，重新接收
            LogUtils.d("stop batches retry, notReceiveSize " + notReceiveSize + ", timeOutSize = " + timeOutDatasSize, true);
            retray();  //如果到达最大重新接收次数则直接退出
        }
    }

    //发送停止答案消息
    private ReceiveEntity sendStopMessage(ReceiveEntity entity) {
        LogUtils.d("sendStopMessage , userId:" + entity.getUserId(), true);
        // Batch requests pass false as the last argument, while green-channel requests pass true.
        // The timestamp opens the two-second window that TimeOutTask checks.
        MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, false);
        entity.setState(ReceiveState.RECEIVING);
        entity.setStartTime(System.currentTimeMillis());
        return entity;
    }

    //重新接收
    public void retray() {
        synchronized (mLock) {
            if (retrayCount > 2) {
                LogUtils.d("Retray time more than 2, exit", true);
                this.timeOutCheckingTask.exit();
                this.running = false;
            } else {
                List<ReceiveEntity> timeOutData = mData.getTimeOutDatas();
                List<ReceiveEntity> waitingData = mData.getWaitingDatas();
                if (timeOutData.size() > 0) {
                    LogUtils.d("Retray.", true);
                    waitingData.addAll(timeOutData);
                    timeOutData.clear();
                    retrayCount++;
                    // Re-enters assemblingQueue while mLock is held, which Java's reentrant
                    // monitors allow.
                    assemblingQueue();
                }
            }
        }
    }

    //普通通道收到答案后的回调
    public void writerAnswerCallback(String userId) {
        // An answer for a user not in the receiving queue moves nothing, yet the completion
        // callback is still sent and the queue refilled.
        synchronized (mLock) {
            List<ReceiveEntity> receivingData = mData.getReceivingDatas();
            List<ReceiveEntity> successData = mData.getSuccessDatas();
            for (ReceiveEntity entity : receivingData) {
                if (!userId.equals(entity.getUserId()))
                    continue;
                long sendTime = entity.getStartTime();
                long endTime = System.currentTimeMillis();
                LogUtils.d("sendOnlyWriteContentCallback , 收取题目用时 = " + (endTime - sendTime), true);
                // break follows the removal at once, so the for-each iterator is never advanced
                // after the change.
                receivingData.remove(entity);
                successData.add(entity);
                // needShow was set by refreshAnswerGreenChannel while this student was already
                // being received.
                if (entity.isNeedShow()) {
                    LogUtils.d("sendOnlyWriteContentCallback，该用户已在等待接收答案队列，同时又点击了刷新数据", true);
                    List<String> list = new ArrayList<String>(1);
                    list.add(userId);
                    MessageSender.getSender().callTeacher2ShowAnswer(presenter, userId);
                }
                break;
            }
        }
        sendCompletedBatchCallBack(userId);
        // Runs outside mLock and fills the slot just freed.
        assemblingQueue();
    }

    /**
     * Reports the user as COMMITTED; both channels call it after an answer arrives.
     */
    public void sendCompletedBatchCallBack(String userId) {
        LogUtils.d("sendCompletedBatchCallBack, userId = " + userId, true);
        MessageSender.getSender().callbackSendCompletedBatch(userId,
                ReceiveState.COMMITTED);
    }


    //绿色通道
    public void refreshAnswerGreenChannel(String userId) {
        // A student already being received is only flagged, so the batch callback shows the
        // answer. Any other student is dropped from waiting, so the batch will not request them
        // again, then appended to the green list, which starts at once if idle.
        ReceiveEntity entity = this.isReceiving(userId);
        if (entity != null) {
            LogUtils.d("refreshAnswerGreenChannel,该用户已经在等待接收答案，无法走绿色通道，设置needSetAnswer=true, userId = " + userId, true);
            entity.setNeedShow(true);
        } else {
            LogUtils.d("refreshAnswerGreenChannel,走绿色通道, userId = " + userId, true);
            removeWaitingGreenChannel(userId);
            ReceiveEntity receiveEntity = new ReceiveEntity(userId);
            synchronized (mLock) {
                List<ReceiveEntity> greenChannelEntities = mData.getGreenChannelDatas();
                greenChannelEntities.add(receiveEntity);
            }
            doGreenChannel();
        }
    }

    //处理绿色通道队列中的第一个用户
    private void doGreenChannel() {
        if (!running) {
            LogUtils.d("exit exam...mBatchesRunning = false", true);
            return;
        }
        List<ReceiveEntity> greenChannelEntities = mData.getGreenChannelDatas();
        synchronized (greenChannelEntities) { //此时必须同步锁，否则会有小概率两条消息同时走绿色通道
            // Checking and setting isGreenChannelRunning under the same monitor lets only one
            // caller send for the head; the others return and leave the advance to the answer or
            // the timeout.
            if (isGreenChannelRunning) {
                LogUtils.d("doGreenChannel is busy. ", true);
                return;
            }
            if (greenChannelEntities.size() <= 0) {
                LogUtils.d("doGreenChannel is empty. ", true);
                return;
            }
            LogUtils.d("doGreenChannel...", true);
            // The head stays in the list while its request is in flight and leaves on its answer
            // or on timeout.
            ReceiveEntity entity = greenChannelEntities.get(0);
            this.sendStopEntity4GreenChannel(entity);
            isGreenChannelRunning = true;
        }

    }

    //绿色通道
    public void writerAnswerCallback4GreenChannel(String userId) {
        LogUtils.d("sendWriteContentCallback , userId = " + userId, true);
        // Both locks are held so the success list and the green list change together.
        synchronized (mLock) {
            List<ReceiveEntity> greenChannelDatas = mData.getGreenChannelDatas();
            List<ReceiveEntity> successDatas = mData.getSuccessDatas();
            // The entry matching userId is the one answered. If it is no longer queued, a new
            // entry records the answer.
            synchronized (greenChannelDatas) {
                int index = -1;
                for (int i = 0; i < greenChannelDatas.size(); i++) {
                    if (greenChannelDatas.get(i).getUserId().equals(userId)) {
                        index = i;
                        break;
                    }
                }
                ReceiveEntity entity;
                if (index >= 0) {
                    entity = greenChannelDatas.remove(index);
                    long endTime = System.currentTimeMillis();
                    LogUtils.d("sendWriteContentCallback，绿色通道，用时 = " + (endTime - entity.getStartTime()), true);
                    // Only the head has a request in flight, so only its answer frees the channel.
                    // An answer for a later entry removes that entry without clearing the busy
                    // flag.
                    if (index == 0) {
                        isGreenChannelRunning = false;
                    }
                } else {
                    // Happens when the head already timed out and was removed, and the re-sent
                    // request is answered late.
                    entity = new ReceiveEntity(userId);
                }
                successDatas.add(entity);
            }
        }
        sendCompletedBatchCallBack(userId);
        // Moves on to the next queued student, if there is one.
        doGreenChannel();
    }

    //走绿色通道发送停止
    private ReceiveEntity sendStopEntity4GreenChannel(ReceiveEntity entity) {
        LogUtils.d("sendStopEntity4GreenChannel , userId:" + entity.getUserId(), true);
        String userId = entity.getUserId();
        List<String> list = new ArrayList<String>(1);
        list.add(userId);
        MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, true);
        entity.setState(ReceiveState.RECEIVING);
        // TimeOutTask compares this start time with TIME_OUT while the entity is the head of the
        // green list.
        entity.setStartTime(System.currentTimeMillis());
        return entity;
    }

    //绿色通道移除未准备接收队列重复用户
    private void removeWaitingGreenChannel(String userId) {

        //重复的移除
        synchronized (mLock) {
            List<ReceiveEntity> notReceiveData = mData.getWaitingDatas();
            for (ReceiveEntity entity : notReceiveData) {
                // Only the first match is removed, and break follows the removal, so the loop does
                // not go on over the changed list.
                if (entity.getUserId().equals(userId)) {
                    LogUtils.d("用户 userId = " + userId + " 走绿色通道，从未接收队列中移除", true);
                    notReceiveData.remove(entity);
                    break;
                }
            }
        }
    }

    //绿色通道超时处理机制
    private void timeOutGreen() {
        // TimeOutTask calls this while it holds the green list's monitor, which the nested
        // synchronized re-enters. Clearing the flag before doGreenChannel lets the next student be
        // sent at once.
        List<ReceiveEntity> greenChannelEntities = mData.getGreenChannelDatas();
        synchronized (greenChannelEntities) {
            greenChannelEntities.remove(0);
        }
        isGreenChannelRunning = false;
        doGreenChannel();
    }

    //绿色通道超时处理
    private void timeOutGreenSendGetAnswerContentCallback(ReceiveEntity entity) {
        // Sends the timed-out head one more request after it has left the list. A late answer then
        // takes the new-entry path of writerAnswerCallback4GreenChannel.
        LogUtils.d("timeOutGreenSendGetAnswerContentCallback, userId = " + entity.getUserId());
        List<String> list = new ArrayList<String>();
        list.add(entity.getUserId());
        MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, true);
    }

    /**
     * 判断用户是否在接收答案队列中
     *
     * @param userId
     * @return 在接收队列中的实体，不在则为null
     */
    private ReceiveEntity isReceiving(String userId) {
        synchronized (mLock) {
            List<ReceiveEntity> receivingEntities = mData.getReceivingDatas();
            for (ReceiveEntity entity : receivingEntities) {
                if (entity.getUserId().equals(userId))
                    return entity;
            }
            return null;
        }
    }


    //定时检查接收超时的线程
    class TimeOutTask implements Runnable {
        /**
         * Its own volatile flag, not the outer running, controls the loop. After exit, the thread
         * ends once the current sleep and pass finish.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                // An interrupt only cuts the sleep short; the loop goes on and checks its flag
                // after the pass.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                }
                List<ReceiveEntity> timeOutEntities = new ArrayList<ReceiveEntity>();
                long timeNow = 0;
                long sendTime = 0;
                int notReceiveSize = 0;
                int receivingSize = 0;
                synchronized (mLock) {
                    List<ReceiveEntity> receivingEntities = mData.getReceivingDatas();
                    List<ReceiveEntity> timeOutEntitiesList = mData.getTimeOutDatas();
                    List<ReceiveEntity> notReceiveEntities = mData.getWaitingDatas();
                    final int size = receivingEntities.size();
                    timeNow = System.currentTimeMillis();
                    for (int i = 0; i < size; i++) {
                        ReceiveEntity entity = receivingEntities.get(i);
                        sendTime = entity.getStartTime();
                        // Example: a request sent at 1000 ms is overdue at 3100 ms, because 2100 >
                        // 2000. A wait of exactly 2000 ms is not yet a timeout.
                        if (timeNow - sendTime > TIME_OUT) {
                            LogUtils.d("接收答案超时, userId:" + entity.getUserId() + ", timeNow - sendTime = " + (timeNow - sendTime), true);
                            entity.setStartTime(entity.getStartTime() + 1);
                            timeOutEntities.add(entity);
                        }
                    }

                    //超时的用户移入超时队列
                    if (timeOutEntities.size() > 0) {
                        timeOutEntitiesList.addAll(timeOutEntities);
                        receivingEntities.removeAll(timeOutEntities);
                    }
                    notReceiveSize = notReceiveEntities.size();
                    receivingSize = receivingEntities.size();
                }

                // The green head is checked separately under the list's own monitor, and the
                // resend happens after that monitor is released.
                List<ReceiveEntity> greenChannelEntities = mData.getGreenChannelDatas();
                ReceiveEntity greenChannel = null;
                boolean greenTimedOut = false;
                synchronized (greenChannelEntities) {
                    if (greenChannelEntities.size() > 0) {
                        greenChannel = greenChannelEntities.get(0);
                        timeNow = System.currentTimeMillis();
                        sendTime = greenChannel.getStartTime();
                        if (timeNow - sendTime > TIME_OUT) {
                            LogUtils.d("绿色通道接收答案超时, userId:" + greenChannel.getUserId(), true);
                            timeOutGreen();
                            greenTimedOut = true;
                        }
                    }
                }
                if (greenTimedOut) {
                    timeOutGreenSendGetAnswerContentCallback(greenChannel);
                }
                // With no waiting or receiving students, retray re-queues any timeouts, or ends
                // the run once retries are spent.
                if (notReceiveSize == 0 && receivingSize == 0) {
                    retray();
                }
            }
        }
    }

    /**
     * Searches the success list under mLock; true once either channel has recorded the student's
     * answer.
     */
    public boolean isSubmitSuccess(String studentId) {
        boolean ret = false;
        synchronized (mLock) {
            List<ReceiveEntity> successData = mData.getSuccessDatas();
            if (successData != null) {
                for (ReceiveEntity entity : successData) {
                    String needRefreshStudentId = entity.getUserId();
                    if (needRefreshStudentId.equals(studentId)) {
                        ret = true;
                        break;
                    }
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Status strings unknown to ReceiveState are ignored. Stored states take effect only at the
     * next start, through BatchesData.init.
     */
    public void updateState(String userId, String status) {
        ReceiveState cacheState = ReceiveState.get(status);
        if (cacheState != null) {
            mData.getStates().put(userId, cacheState);
        }
    }

}
