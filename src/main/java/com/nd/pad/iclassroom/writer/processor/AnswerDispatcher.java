/*
 * Runs queued AnswerProcessor jobs on one background worker thread, in the order they were added.
 * The constructor starts the worker at once, and add() enqueues jobs until stopProcess() closes
 * intake. After that the worker drains the queue, exits, and calls the listener given to
 * waitForProcessing(). relase() sets the status to FINISHED and stops the worker, which ends its
 * loop even if jobs remain queued.
 */
package com.nd.pad.iclassroom.writer.processor;

import com.nd.pad.iclassroom.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据管理
 */
public class AnswerDispatcher {
	

    private static final String TAG = "AnswerDispatcher";

    /**
     * Number of worker threads that startProcessors() creates.
     */
    private static final int THREAD_COUNT = 1;
    
    private final Queue<AnswerProcessor> mQueue;
    
    private Status mStatus;
	
    private Object mLock;

    private ProcessorListener mListener;
    
    private List<Processor> mProcessors;
    
    /**
     * Cleared by stopProcess(). Once false, add() drops jobs, and the worker exits the next time
     * it finds the queue empty.
     */
    volatile boolean canReceive;
    
    /**
     * Counts the jobs add() dropped after intake closed; used only in the log line.
     */
    private int mRequestLossCount;
    
	public static interface ProcessorListener {
		void onFinish();
	}
    
    enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    public AnswerDispatcher() {
    	mQueue = new ConcurrentLinkedQueue<AnswerProcessor>();
    	mStatus = Status.PENDING;
    	mLock = new Object();
    	mProcessors = new ArrayList<Processor>(THREAD_COUNT);
    	canReceive = true;
    	mRequestLossCount = 0;
    	
    	execute();
    }

    /**
     * Only a PENDING dispatcher may start. The constructor already calls this, so any later call
     * throws, reporting RUNNING or FINISHED.
     */
    public void execute() {
        if (getStatus() != Status.PENDING) {
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute dispatcher: the dispatcher is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute dispatcher: the dispatcher has already been executed "
                            + "(a dispatcher can be executed only once)");
                default:
					break;
            }
        }
        
        writeLog("AnswerDispatcher execute");
        
        setStatus(Status.RUNNING);
        
        startProcessors();
    }
    
    private void startProcessors(){
    	for (int i = 0; i < THREAD_COUNT; i++) {
    		mProcessors.add(new Processor());
    		new Thread(mProcessors.get(i)).start();
    	}
    }
    
    /**
     * Only flags each worker to stop; a worker finishes the job it is running before it sees the
     * flag.
     */
    private void releaseProcessors(){
    	List<Processor> temps = mProcessors;
    	int size = temps.size();
    	for (int i = 0; i < size; i++) {
    		mProcessors.get(i).stop();
    	}
    	mProcessors.clear();
    }
    
    /**
     * True when no worker is still flagged as running, including when the list is empty after
     * relase().
     */
    public boolean isProcessorsStop(){
    	List<Processor> temps = mProcessors;
    	boolean isStop = true;
    	int size = temps.size();
    	for (int i = 0; i < size; i++) {
    		if(temps.get(i).isRunning()){
    			isStop = false;
    			break;
    		}
    	}
    	
    	return isStop;
    }
    
    private boolean canReceive(){
    	return canReceive;
    }
    
    public void add(final AnswerProcessor processor){
    	if(!canReceive()){
    		
    		mRequestLossCount++;
    		
    		writeLog("Receive time out. status is Finished, request loss total = " + mRequestLossCount);
    		
    	} else {
    		
    		mQueue.add(processor);
    	}
    }
    
    public boolean isEmpty(){
    	return mQueue.isEmpty();
    }
    
    public Status getStatus(){
    	synchronized (mLock) {
            return mStatus;
        }
    	
    }
    
    public void setStatus(Status status){
    	synchronized (mLock) {
    		mStatus = status;
        }
    }
    
    public void stopProcess(){
    	canReceive = false;
    }
    
    public void relase(){
    	setStatus(Status.FINISHED);
    	releaseProcessors();
    }
    
    /**
     * Only stores the listener. The worker reads it when its loop ends, so a listener set after
     * that point is never called.
     */
    public void waitForProcessing(ProcessorListener listener){
		mListener = listener;
		writeLog("Waiting for processing. ");
    }
    
    private void writeLog(String logmessage){
		LogUtils.d(TAG + " " + logmessage, true);
    }
    
    class Processor implements Runnable{

    	volatile boolean execute = true;
    	
    	public boolean isRunning(){
    		return execute;
    	}
    	
    	public void stop(){
    		execute = false;
    	}
    	
		@Override
		public void run() {
			// The loop ends when the worker is stopped, when the status leaves RUNNING, or when
			// intake is closed and the queue is empty.
			while(execute && getStatus() == Status.RUNNING){
				
	    		try {
	    			
	    			AnswerProcessor processor = mQueue.poll();
	    			
					if(processor == null){
						
						// The worker still sleeps once more before the loop test sees the cleared
						// flag.
						if(!canReceive){
							execute = false;
						}
						
						Thread.sleep(50l);
						continue;
					}
					
					processor.doProcessing();
					
					Thread.sleep(5l);
					
				} catch (Exception e) {
					
					// An exception from a job is logged, and the loop continues with the next job.
					writeLog("ProcessThread execute error by: " + e.getMessage());
				}
			}
			
			if(mListener != null){
				mListener.onFinish();
			}
			
			writeLog("ProcessThread execute success..");
		}
    }
}
