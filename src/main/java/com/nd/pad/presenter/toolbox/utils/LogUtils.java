/*
 * Sends debug and warning messages to Android's Log, or, once setLogService has stored a
 * LogService, to that service instead. The service sits in one static field shared by all callers,
 * and setting it back to null restores Android logging.
 */
package com.nd.pad.presenter.toolbox.utils;

import android.util.Log;

import com.nd.pad.module.service.log.LogService;

/**
 * 日志输出Utils
 */
public class LogUtils {

    private static LogService mLogService;

    public static LogService getLogService() {
        return mLogService;
    }

    public static void setLogService(LogService logService) {
        mLogService = logService;
    }

    /**
     * Debug日志输出
     * @param TAG 日志输出Tag
     * @param logContent 日志内容
     */
    public static void d(String TAG, String logContent){
        if (mLogService == null){
            Log.d(TAG, logContent);
        }else {
            // The service gets tag and content joined with a colon, e.g. tag "IcrJsonUtils" and
            // content "boom" become "IcrJsonUtils:boom".
            mLogService.d(TAG + ":" + logContent);
        }
    }

    /**
     * Warn日志输出
     * @param TAG 日志输出Tag
     * @param logContent 日志内容
     */
    public static void w(String TAG, String logContent){
        if (mLogService == null){
            Log.w(TAG, logContent);
        }else {
            mLogService.w(TAG + ":" + logContent);
        }
    }
}
