/*
 * Sends log messages to Android logcat and, for most levels, also to SLF4J file loggers backed by
 * logback. Callers may pass a tag. When the tag is null, generateTag builds one from the calling
 * stack frame's class, method and line. Info goes only to logcat. Debug is gated at runtime by
 * isDebugLogOpen and goes to the main or network file only on request. Warnings and errors always
 * reach both logcat and the main file. Before each file write, ensureLogFileExist checks that
 * logger's file on disk and restarts its appender if the file is gone. The logger fields and the
 * sLogFileParam rows are matched by position, and setToUpdateProcess changes that match only for
 * calls made after it.
 */
package com.nd.pad.icr.utils;

import android.util.Log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具类
 */
public final class LogUtils {

    /**
     * Compile-time switch checked by i, wLocal and eLocal; debug output is gated separately by
     * isDebugLogOpen.
     */
    private static final boolean IS_LOG_OPEN = true;
    private static final String LOG_PREFIX = "IcrLogPrefix ";
    private static final String LOG_QA = "Log4qa";
    private static final boolean willThrowRuntimeException = false;

    // 获取调用者信息时使用的堆栈深度
    private static final int DEFAULT_TRACE_LEVEL = 5;

    // 调试日志开关
    private static boolean isDebugLogOpen = false;



    // 各日志文件对应的appender名称与文件路径
    private static final String[][] sLogFileParam = {
            {"ICR_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_file.txt"},//日志
            {"ECI_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_file_network.txt"},//网络
            {"CRASH_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_crash.txt"},//异常
            {"CHROMIUM_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_file_chromium.txt"},//chrome内核日志
            {"TEST_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_file_test.txt"},//测试日志
    };

    /**
     * Each logger is tied to one sLogFileParam row by reference identity in ensureLogFileExist
     * (logFile to row 0, logFileNetwork to row 1, and so on). logFile is not final because
     * setToUpdateProcess replaces it.
     */
    private static Logger logFile = LoggerFactory.getLogger("log_file");
    private static Logger logFileNetwork = LoggerFactory.getLogger("log_file_network");
    private static Logger logFileCrash = LoggerFactory.getLogger("log_file_crash");
    private static Logger logFileChromium = LoggerFactory.getLogger("log_file_chromium");
    private static Logger logFileTest = LoggerFactory.getLogger("log_file_test");

    private LogUtils() {
    }

    /**
     * 外部传入是否打印调试日志的标志
     */
    public static void setIsDebugLogOpen(boolean isDebugLogOpen) {
        // Takes effect for the next d or dNet call; nothing is buffered while the flag is off, so
        // earlier debug messages are lost.
        LogUtils.isDebugLogOpen = isDebugLogOpen;
    }

    public static boolean isDebugLogOpen() {
        return isDebugLogOpen;
    }


    /**
     * 保证当前的logger所指向的文件存在。
     */
    public static void ensureLogFileExist(Logger logger) {
        // Maps the logger to its row by identity. Any other logger leaves -1, and the method
        // returns without touching the disk.
        int logFileIndex = -1;
        if (logger == logFile) {
            logFileIndex = 0;
        } else if (logger == logFileNetwork) {
            logFileIndex = 1;
        } else if (logger == logFileCrash) {
            logFileIndex = 2;
        } else if (logger == logFileChromium) {
            logFileIndex = 3;
        } else if (logger == logFileTest) {
            logFileIndex = 4;
        }

        if ((logFileIndex < 0) || (logFileIndex >= sLogFileParam.length)) {
            return;
        }

        // This existence check runs without a lock, so the common case of the file already
        // existing stays cheap.
        boolean isLogFileExist = new File(sLogFileParam[logFileIndex][1]).exists();

        if (!isLogFileExist) {
            // The lock and the second check make only one of several concurrent writers restart
            // the appender. The others see the recreated file and skip the restart.
            synchronized (logger) {
                isLogFileExist = new File(sLogFileParam[logFileIndex][1]).exists();
                if (!isLogFileExist) {

                    // This uses one frame deeper than DEFAULT_TRACE_LEVEL because this method sits
                    // between wLocal or d and generateTag, so the tag names the same caller that
                    // those methods tag.
                    String smlStr = generateTag(6);
                    // Only a logback classic logger exposes appenders by name; for any other SLF4J
                    // binding the missing file is only reported to logcat.
                    if (logger instanceof ch.qos.logback.classic.Logger) {
                        Appender<ILoggingEvent> fileTypeAppender =
                                ((ch.qos.logback.classic.Logger) logger).getAppender(sLogFileParam[logFileIndex][0]);
                        // The appender is looked up by the name in the row's first column.
                        // Stopping and then starting a logback file appender makes it reopen its
                        // path and create the file again.
                        if (fileTypeAppender != null) {
                            // 日志文件被删除后，重启appender以重新创建文件
                            fileTypeAppender.stop();
                            fileTypeAppender.start();

                            String resetAppenderSucessInfo =
                                    "TAG=" + smlStr + " Log file " + sLogFileParam[logFileIndex][1] +
                                            " doesn't exist, restart appender finished";

                            Log.w(smlStr, LOG_PREFIX + resetAppenderSucessInfo);

                            // 向重建后的文件写一条日志
                            logger.warn("TAG=" + smlStr + " Log file not exist detected!");
                        } else {

                            // With no appender of that name, only logcat is told, and the file
                            // stays missing until a later call finds an appender.
                            String resetAppenderFailInfo =
                                    "TAG=" + smlStr + " Log file " + sLogFileParam[logFileIndex][1] +
                                            " doesn't exist, no valid appender " + sLogFileParam[logFileIndex][1] + " found";
                            Log.w(smlStr, LOG_PREFIX + resetAppenderFailInfo);
                        }
                    } else {
                        String noLogbackLoggerInfo = "TAG=" + smlStr + " Log file " +
                                sLogFileParam[logFileIndex][1] +
                                " doesn't exist, no logback logger found";
                        Log.w(smlStr, LOG_PREFIX + noLogbackLoggerInfo);
                    }
                }
            }
        }
    }

    // 设置记录升级的日志路径
    public static void setToUpdateProcess() {
        // The array reference is final but its rows are not. Replacing row 0 and logFile together
        // keeps the identity match in ensureLogFileExist pointing at the update file for every
        // later main-file write from d, w and e.
        sLogFileParam[0] = new String[] {"UPDATE_FILE", "/mnt/sdcard/com.nd.pad.smartclass/log/log_update.txt"};
        logFile = LoggerFactory.getLogger("log_file_update");
    }

    /**
     * 获取崩溃日志Logger
     *
     * @return 返回崩溃日志的Logger实例
     */
    public static Logger getCrashLogger() {
        return logFileCrash;
    }

    private static String generateTag(int lineDepth) {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[lineDepth];
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(),
                caller.getLineNumber());
    }

    /**
     * Writes to logcat only and is never saved to a file. It is not affected by isDebugLogOpen.
     */
    public static void i(String tag, String infoStr) {
        if (IS_LOG_OPEN) {
            String logTag;
            if (tag == null) {
                logTag = generateTag(DEFAULT_TRACE_LEVEL);
            } else {
                logTag = tag;
            }

            Log.i(logTag, LOG_PREFIX + infoStr);
        }
    }

    public static void i(String infoStr) {
        i(null, infoStr);
    }

    /**
     * When isDebugLogOpen is false, nothing is written, not even to logcat. With toSdCard, the
     * main file gets the message at debug level prefixed by "TAG=<tag> ".
     */
    public static void d(String tag, String infoStr, boolean toSdCard) {
        if (isDebugLogOpen) {
            String logTag;
            if (tag == null) {
                logTag = generateTag(DEFAULT_TRACE_LEVEL);
            } else {
                logTag = tag;
            }

            Log.d(logTag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                ensureLogFileExist(logFile);
                logFile.debug("TAG=" + logTag + " " + infoStr);
            }
        }
    }

    public static void d(String infoStr) {
        d(null, infoStr, false);
    }

    public static void d(String infoStr, boolean toSdCard) {
        d(null, infoStr, toSdCard);
    }

    /**
     * Same flow as d, but the file copy goes to the network logger.
     */
    public static void dNet(String tag, String infoStr, boolean toSdCard) {
        if (isDebugLogOpen) {
            String logTag;
            if (tag == null) {
                logTag = generateTag(DEFAULT_TRACE_LEVEL);
            } else {
                logTag = tag;
            }

            Log.d(logTag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                ensureLogFileExist(logFileNetwork);
                logFileNetwork.debug("TAG=" + logTag + " " + infoStr);
            }
        }
    }


    /**
     * 测试日志：总是输出到LogCat，开启测试日志时同时写入测试日志文件
     *
     * @param tag     TAG
     * @param infoStr 日志内容
     */
    public static void dTest(String tag, String infoStr) {
        String logTag;
        if (tag == null) {
            // This depth is one less than in d and i, whose null-tag calls arrive through a
            // one-argument wrapper, so the tag still names the code that called this method.
            logTag = generateTag(DEFAULT_TRACE_LEVEL - 1);
        } else {
            logTag = tag;
        }
        Log.d(logTag, LOG_PREFIX + infoStr);

        // Logcat output here ignores isDebugLogOpen; only the file copy depends on the test-log
        // switch in DebugUtils.
        if (DebugUtils.isEnableTestLog()) {
            ensureLogFileExist(logFileTest);
            logFileTest.debug("[" + logTag + "] " + infoStr);
        }
    }


    /**
     * 测试日志：以Log4qa为TAG输出到LogCat，开启测试日志时同时写入测试日志文件
     *
     * @param infoStr 日志内容
     */
    public static void dTest(String infoStr) {
        // Uses the fixed Log4qa tag in logcat; the file line carries no tag at all.
        Log.d(LOG_QA, LOG_PREFIX + infoStr);

        if (DebugUtils.isEnableTestLog()) {
            ensureLogFileExist(logFileTest);
            logFileTest.debug(infoStr);
        }
    }


    /**
     * Warnings are not gated by isDebugLogOpen, so every call reaches both logcat and the main
     * file.
     */
    private static void wLocal(String tag, String warnStr) {
        if (IS_LOG_OPEN) {
            String logTag;
            if (tag == null) {
                logTag = generateTag(DEFAULT_TRACE_LEVEL);
            } else {
                logTag = tag;
            }

            Log.w(logTag, LOG_PREFIX + warnStr);
            ensureLogFileExist(logFile);
            logFile.warn("TAG=" + logTag + " " + warnStr);
        }
    }

    // 供外部调用的接口
    public static void w(String warnStr) {
        wLocal(null, warnStr);
    }

    /**
     * Same flow as wLocal at error level, so every error also ends up in the main file.
     */
    private static void eLocal(String tag, String errorStr) {
        if (IS_LOG_OPEN) {
            String logTag;
            if (tag == null) {
                logTag = generateTag(DEFAULT_TRACE_LEVEL);
            } else {
                logTag = tag;
            }

            Log.e(logTag, LOG_PREFIX + errorStr);
            ensureLogFileExist(logFile);
            logFile.error("TAG=" + logTag + " " + errorStr);
        }
    }

    // 供外部调用的接口
    public static void e(String errorStr) {
        eLocal(null, errorStr);
    }

    public static void e(String errorStr, Throwable e) {
        // The stack trace follows the message on a new line, so both land in a single logcat entry
        // and a single file entry.
        eLocal(null, errorStr + "\n" + Log.getStackTraceString(e));
    }

    /**
     * Records the message as an error through eLocal, exactly like e(String).
     */
    public static void logOrThrowException(String message) {
        eLocal(null, message);
    }

    /**
     * Logcat only, still subject to isDebugLogOpen. With tags [A, B] the text becomes "[a] [b]
     * msg", using each tag's getTag() value.
     */
    public static void dNoSave(String msg, LogTag... tags) {
        d(null, generateTagString(tags) + msg, false);
    }

    /**
     * Saves to the main file when debug is on. A call with no tags resolves to d(String) instead,
     * which does not save, because Java prefers the non-varargs overload.
     */
    public static void d(String msg, LogTag... tags) {
        d(null, generateTagString(tags) + msg, true);
    }

    public static void w(String msg, LogTag... tags) {
        wLocal(null, generateTagString(tags) + msg);
    }

    public static void e(String msg, Throwable e, LogTag... tags) {
        // A null throwable adds nothing, so the text is just the tag prefix plus the message.
        eLocal(null, generateTagString(tags) + msg + (e != null ? "\n" + Log.getStackTraceString(e) : ""));
    }

    /**
     * Array-first overloads mirror the varargs ones above for callers that keep a shared LogTag[]
     * constant.
     */
    public static void dNoSave(LogTag[] tags, String msg) {
        d(null, generateTagString(tags) + msg, false);
    }

    public static void d(LogTag[] tags, String msg) {
        d(null, generateTagString(tags) + msg, true);
    }

    public static void w(LogTag[] tags, String msg) {
        wLocal(null, generateTagString(tags) + msg);
    }

    public static void e(LogTag[] tags, String msg) {
        eLocal(null, generateTagString(tags) + msg);
    }

    public static void e(LogTag[] tags, String msg, Throwable e) {
        eLocal(null, generateTagString(tags) + msg + (e != null ? "\n" + Log.getStackTraceString(e) : ""));
    }

    //记录Chromium的警告信息
    public static void logChromiumWarning(String logData){
        // Chromium messages go only to their own file, never to logcat, and are written raw
        // without a TAG prefix. The file check runs even when logData is null; null data is
        // dropped.
        ensureLogFileExist(logFileChromium);
        if(logData != null){
            logFileChromium.warn(logData);
        }
    }
    //记录带LogId的Chromium日志
    public static void logChromium(String logId,String logData) {
        ensureLogFileExist(logFileChromium);
        if(logData != null){
            // For logId "7" and data "x" the entry reads: LogId = 7, a begin line, x, then an end
            // line. A null logId prints as "null" through string concatenation.
            String log = "LogId = " + logId + "\n-------log begin---------\n" + logData +"\n-------log end-----------\n";
            logFileChromium.warn(log);
        }
    }

    //记录Chromium打印信息
    public static void logChromiumInfo(String logData) {
        ensureLogFileExist(logFileChromium);
        if(logData != null){
            logFileChromium.info(logData);
        }
    }

    //记录Chromium的错误信息
    public static void logChromiumError(String logData){
        ensureLogFileExist(logFileChromium);
        if(logData != null){
            logFileChromium.error(logData);
        }
    }

    /**
     * 将日志标签转换为String输出
     *
     * @param tags 标签枚举的数组，不会检查标签是否重复
     * @return 日志输出前缀
     */
    private static String generateTagString(LogTag[] tags) {
        // Null arrays and null elements add nothing, so an empty result leaves the message
        // unchanged; duplicate tags are repeated.
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (LogTag tag : tags) {
                if (tag != null) {
                    sb.append("[")
                            .append(tag.getTag())
                            .append("] ");
                }
            }
        }
        return sb.toString();
    }

}
