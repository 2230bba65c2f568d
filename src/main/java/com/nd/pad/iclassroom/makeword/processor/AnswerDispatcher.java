/*
 * Queues AnswerProcessor items and runs them on a background worker thread that the constructor
 * starts. add enqueues items while intake is open; otherwise it only counts and logs the drop. The
 * worker polls the queue, calls doProcessing on each item and sleeps briefly between polls. After
 * stopProcess, the worker drains the queue, leaves its loop and calls the listener set through
 * waitForProcessing. relase sets FINISHED and clears each worker's flag, which ends the loop even
 * with items still queued.
 */
package com.nd.pad.iclassroom.makeword.processor;

import com.nd.pad.iclassroom.makeword.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 用来处理请求列表：添加和处理分别可以对queue进行操作。
 * 状态为Finished或停止接收后，新的请求会被忽略。
 */
public class AnswerDispatcher {

    private static final String TAG = "AnswerDispatcher";
    
    
    
    private static final int THREAD_COUNT = 1;

    /**
     * 接口回调
     */
    private ProcessorListener mListener;

    /**
     * 非阻塞队列
     */
    private final Queue<AnswerProcessor> mQueue = new ConcurrentLinkedQueue<AnswerProcessor>();
    
    /**
     * Moves from PENDING to RUNNING in execute and to FINISHED in relase; it is read and written
     * only under mLock.
     */
    private Status mStatus = Status.PENDING;
    
    private Object mLock = new Object();
    
    private List<Processor> mProcessors = new ArrayList<Processor>(THREAD_COUNT);
    
    /**
     * Guarded by the dispatcher's own monitor: add, stopProcess and the worker's idle check all
     * touch it inside code synchronized on this instance.
     */
    boolean canReceive = true; 
    
    private int mRequestLossCount = 0;

    /**
     * 异步调用消费线程
     */  
    public AnswerDispatcher() {
        // The constructor already moves the status to RUNNING, so any later call to execute
        // throws.
        execute();// start the service
    }
    
    public void execute() {
        
        // PENDING skips the switch and starts the workers, while RUNNING and FINISHED throw, so
        // workers start at most once per instance.
        if (getStatus() != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute dispatcher:"
                            + " the dispatcher is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute dispatcher:"
                            + " the dispatcher has already been executed "
                            + "(a dispatcher can be executed only once)");
                default:
                    break;
            }
        }
        writeLog("AnswerDispatcher execute");
        setStatus(Status.RUNNING);
        startProcessors();
    }
    
    private void startProcessors() {
        for(int i = 0 ; i < THREAD_COUNT ;i++) {
            Processor processor = new Processor();
            mProcessors.add(processor);
            new Thread(processor).start();
        }
    }
    
    private void releaseProcessors() {
        List<Processor> processors = mProcessors;
        for(int i = 0 ;i< processors.size() ;i++) {
            // stop only clears the flag. Each thread leaves its loop at its next check, after its
            // current item or its 50 ms idle sleep.
            processors.get(i).stop();
        }
        mProcessors.clear();
    }
    
    /**
     * Returns true once no worker still has its flag set, and also when relase has emptied the
     * list.
     */
    public boolean isProcessorsStop() {
        List<Processor> processors = mProcessors;
        for(int i = 0 ;i< processors.size() ;i++) {
            if (processors.get(i).isRunning()) {
                return false;
            }
        }
        return true;
    }
    
    private boolean canReceive() {
        return canReceive;
    }

    /**
     * 
     * @param item 请求项
     */
    public synchronized void add(AnswerProcessor item) {
            if (!canReceive()) {
                mRequestLossCount++;
                writeLog("Receive time out. status is Finished, request loss total = " + mRequestLossCount );
            } else {
                mQueue.add(item);
            }
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public Status getStatus() {
        synchronized (mLock) {
            return mStatus;
        }
    }

    public void setStatus(Status status) {
        synchronized (mLock) {
            mStatus = status;
        }
    }

    /**
     * the receiver get answers loop over
     */
    public synchronized void stopProcess() {
        canReceive = false;
    }
    
    /**
     * release resources
     */
    public void relase() {
        setStatus(Status.FINISHED);
        releaseProcessors();
    }
    
    /**
     * @param listener
     */
    public void waitForProcessing(ProcessorListener listener) {
        mListener = listener;
        writeLog("Waiting for processing. ");
    }

    private void writeLog(String logmessage) {
        LogUtils.d(TAG + " " + logmessage, true);
    }
    /** 
     * callback notified when processing finishes.
     */
    public interface ProcessorListener {
        /**
         * Invoked when the processor thread finishes.
         */
        void onFinish();
    }
    
    enum Status {
        /**
         * Indicates that the dispatcher has not yet been executed.
         */
        PENDING,
        /**
         * Indicates that the dispatcher is running.
         */
        RUNNING,
        /**
         * Indicates that the dispatcher has finished.
         */
        FINISHED,
    }
    
    
    class Processor implements Runnable  {
        
        boolean execute = true;
        
        public boolean isRunning() {
            return execute;
        }
        
        public void stop() {
            execute = false;
        }
        
        @Override
        public void run() {
            while (execute && getStatus() == Status.RUNNING) {
                try {
                    AnswerProcessor proc = mQueue.poll();
                    if (proc == null) {
                        synchronized (AnswerDispatcher.this) {
                            // Both conditions are checked together under the dispatcher's monitor.
                            // While intake is still open, an empty queue only means waiting.
                            if (!canReceive && mQueue.isEmpty()) {// 当队列为空的情况下且接收已经停止
                                 execute = false;
                            }
                        }
                        Thread.sleep(50);
                        continue;
                    }
                    proc.doProcessing();
                    Thread.sleep(5);
                } catch (Exception e) {
                    // An exception from doProcessing, or an interrupted sleep, is logged and the
                    // loop goes on.
                    writeLog("ProcessThread execute error by: " + e.getMessage() );
                }
            }
            // mListener is read only once, after the loop ends, so a listener set by
            // waitForProcessing after that point is never called.
            if (mListener != null) {
                mListener.onFinish();
            }
            writeLog("ProcessThread execute success..");
        }
        
    };

}
