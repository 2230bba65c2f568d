/*
 * A process-wide singleton that starts three HandlerThreads on first use, one each for general,
 * UI-related and logging work, and hands out a Handler bound to each. Every getter is synchronized
 * and calls initIfNeeded first, so the threads start once and the returned handlers are never
 * null.
 */
package com.nd.pad.icr.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 异步执行工具类. 需要异步执行的Runnable，都可以通过它的getHandler来获得Handler然后post出去
 * 
 */
public class AsyncProcessor {

    /**
     * Created when the class loads, but no thread starts until initIfNeeded runs.
     */
    private static AsyncProcessor mInstance = new AsyncProcessor();

    /**
     * 工作线程的 Hander
     */
    private Handler mMsgHandler;
    /**
     * 处理UI相关的handler
     */
    private Handler mUIHandler;
    /**
     * 处理Log相关的handler，Log处理相关的，使用mLogHandler.
     */
    private Handler mLogHandler;

    private AsyncProcessor() {}

    /** 获取单例 */
    public static AsyncProcessor getInstance() {
        return mInstance;
    }

    /** 初始化工作线程 */
    public synchronized void initIfNeeded() {
        // All three handlers are created together in this block, so checking two of them tells
        // whether setup has already run.
        if ((mMsgHandler == null) || (mUIHandler == null)) {
            HandlerThread msgThread = new HandlerThread("message-handler-thread");
            msgThread.start();
            // Runnables posted to this handler run on the new background thread's looper.
            mMsgHandler = new Handler(msgThread.getLooper());

            HandlerThread uiThread = new HandlerThread("ui-handler-thread");
            uiThread.start();
            // This handler also runs on its own background thread, not on the Android main thread.
            mUIHandler = new Handler(uiThread.getLooper());

            HandlerThread logThread = new HandlerThread("log-handler-thread");
            logThread.start();
            mLogHandler = new Handler(logThread.getLooper());
        }
    }

    public synchronized Handler getHandler() {
        initIfNeeded();
        return mMsgHandler;
    }

    public synchronized Handler getUIHandler() {
        initIfNeeded();
        return mUIHandler;
    }

    public synchronized Handler getLogHandler() {
        initIfNeeded();
        return mLogHandler;
    }
}
