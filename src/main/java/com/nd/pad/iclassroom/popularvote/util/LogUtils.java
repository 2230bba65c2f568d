/*
 * Wraps android.util.Log with a common prefix and, for some calls, appends the same entry to a
 * text file on external storage. The debug methods d and dNet obey the debug switch and write to
 * the iclassroom or network file only when asked. Warn and error calls always log and always write
 * to the iclassroom file, while info goes only to Logcat. When no tag is given, one is built from
 * a stack frame. At class load, either log file is deleted if it has reached the size limit.
 */
package com.nd.pad.iclassroom.popularvote.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 提供日志处理功能
 */
public class LogUtils {

    /**
     * 日志前缀，日志工具具备sd卡输出能力，使用统一的标识显示输出日志，方便分析日志
     */
    private static final String LOG_PREFIX = "IcrLogPrefix ";

    /**
     * 总开关，控制是否输出LOG
     */
    private static final boolean IS_LOG_OPEN = true;

    /**
     * 是否DEBUG开关是否开启
     */
    private static boolean isDebugLogOpen = IS_LOG_OPEN;

    /**
     * log文件大小不能超过50M
     */
    private static final long MAX_LOG_FILE_SIZE = 50 * 1024 * 1024;


    /**
     * Absolute paths are fixed at class load. The iclassroom file sits in a log subfolder, while
     * the network file sits directly under com.nd.pad.icr.
     */
    private static final String LOG_FILE_NAME = new File("/sdcard/com.nd.pad.icr/log/log_file_iclassroom.txt").getAbsolutePath();
    private static final String LOG_FILE_NAME_NETWORK = new File("/sdcard",  "com.nd.pad.icr/log_file_network.txt").getAbsolutePath();

    static {
        //初始化如果log文件大小超过50M, 则删除log文件, 重新从0开始
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
    }

    private static void deleteFileIfExceedSize(String filePath, long fileSize){
        File file = new File(filePath);
        // The limit 50 * 1024 * 1024 is 52,428,800 bytes. A file at or above it is deleted, and
        // one below it is kept and appended to.
        if(file.exists() && file.isFile() && file.length() >= fileSize){
            file.delete();
        }
    }

    /**
     * 动态获取调用者的类信息的深度
     */
    private static final int DEFAULT_TRACE_LEVEL = 5;

    private static String generateTag(int traceLevel){
        // The index counts frames from the top of the current stack, so each method between the
        // public entry point and generateTag shifts which frame is reported. The one-argument
        // wrappers reach here through two layers and use 5, while dNet calls it directly and uses
        // 4, so both land on the same caller position.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[traceLevel];
        String callerClazzName = caller.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(),caller.getLineNumber());
    }

    /** Log the message at the info level */
    public static void i(String tag, String infoStr){
        Log.i((tag == null)? generateTag(DEFAULT_TRACE_LEVEL): tag, LOG_PREFIX + infoStr);
    }

    /** Log the message at the info level */
    public static void i(String infoStr){
        i(null, infoStr);
    }


    /** Log the message at the debug level */
    public static void d(String tag, String infoStr, boolean toSdCard){
        // Runs on every d call before the switch is checked, so this line is logged even when
        // debug output is off.
        Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);
        if(!isDebugLogOpen){
            return;
        }
        if(tag == null){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.d(tag, LOG_PREFIX + infoStr);
        if(toSdCard){
            writeToSdCard(LOG_FILE_NAME, "D ",tag, infoStr);
        }

    }

    /** Log the message at the debug level , not using iclassroom.log file*/
    public static void d(String infoStr){
        d(null, infoStr, false);
    }

    /** Log the message at the debug level */
    public static void d(String infoStr, boolean toSdCard){
        d(null, infoStr,toSdCard);
    }

    /** Log the message at the debug level , writing to log_file_network.txt */
    public static void dNet(String tag, String infoStr, boolean toSdCard){
        if(!isDebugLogOpen){
            return;
        }
        if(tag == null){
            tag = generateTag(4);
        }
        Log.d(tag, LOG_PREFIX + infoStr);
        if(toSdCard){
            writeToSdCard(LOG_FILE_NAME_NETWORK, "D ",tag, infoStr);
        }

    }

    /** Log the message at the warn level */
    private static void wLocal(String tag, String warnStr){
        if(tag == null){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.w(tag, LOG_PREFIX + warnStr);
        // Unlike d, warnings ignore the debug switch and always reach the file.
        writeToSdCard(LOG_FILE_NAME, "W ",tag, warnStr);
    }

    public static void w(String tag, String warnStr){
        wLocal(tag, warnStr);
    }

    /** Log the message at the warn level */
    public static void w(String warnStr){
        wLocal(null, warnStr);
    }

    /** Log the message at the error level */
    private static void eLocal(String tag, String errorStr){
        if(tag == null){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.e(tag, LOG_PREFIX + errorStr);
        writeToSdCard(LOG_FILE_NAME, "E ",tag, errorStr);
    }

    public static void e(String tag, String errorStr){
        eLocal(tag, errorStr);
    }

    /** Log the message at the error level */
    public static void e(String errorStr){
        eLocal(null, errorStr);
    }

    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * synchronized serializes appends from different threads and guards the shared
     * SimpleDateFormat, which is not thread-safe. Each entry is one line: level letter, formatted
     * local time, epoch milliseconds, tag, then message.
     */
    private static synchronized void writeToSdCard(String path, String level, String tag, String message){
        long time = System.currentTimeMillis();
        Date current = new Date(time);
        writeToFile(path, level + sFormat.format(current) + " timeInMill="+ time + " TAG=" + tag + " " + message);
    }

    private static final boolean willThrowRuntimeException = false;

    /**
     * 输出错误日志
     * @param message 错误消息
     */
    public static void logOrThrowException(String message){
            eLocal(null, message);
    }

    /**
     * Appends one line, first creating the file and its parent folders if needed. Any exception is
     * printed and reported as false, and the writer is closed in every case.
     */
    public static boolean writeToFile(String filePath, String writeContent) {
        File verFile = new File(filePath);
        BufferedWriter out = null;
        try {
            if (!verFile.exists()) {
                createFile(verFile);
            }
            out = new BufferedWriter(new FileWriter(verFile, true));
            out.append(writeContent).append("\n");
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 创建一个文件。如果父目录不存在，会自动创建父目录
     *
     * @param f
     * @throws IOException
     */
    public static void createFile(File f) throws IOException {
        // An existing regular file is left as is; an existing directory at the path is an error.
        if (!f.exists()) {
            createDir(f.getParentFile());
            if (!f.createNewFile()) {
                throw new IOException("fail to create file:" + f.getAbsolutePath());
            }
        } else if (f.isDirectory()) {
            throw new IOException("cannot create file, the file to create is a directory:" + f.getAbsolutePath());
        }
    }

    /**
     * 创建一个目录。如果该目录的父目录不存在，会自动创建父目录
     *
     * @param f
     * @throws IOException
     */
    public static void createDir(File f) throws IOException {
        if (f.exists()) {
            if (!f.isDirectory()) {
                throw new IOException("the dir:" + f.getAbsolutePath() + " to create is an existing file");
            }
        } else {
            // mkdirs returns false if the folder already exists, so the isDirectory check also
            // treats a folder created in the meantime as success.
            if (!f.mkdirs() && !f.isDirectory()) {
                throw new IOException("cannot create dir:" + f.getAbsolutePath());
            }
        }
    }
}
