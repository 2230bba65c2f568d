/*
 * Wraps android.util.Log and adds LOG_PREFIX to every message. When no tag is given it builds one
 * from the call stack. Debug output is gated by two flags and can also be appended to one of two
 * text files on external storage. Info goes only to logcat. Warnings and errors skip the flags and
 * are always appended to the main log file. Both files are deleted once, when the class loads, if
 * they have reached 50 MiB. writeToFile creates any missing directories and the file through
 * createFile and createDir before appending a line.
 */
package com.nd.pad.iclassroom.camera;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    // 是否输出日志
    private static final boolean IS_LOG_OPEN = true;

    /**
     * Since IS_LOG_OPEN is true this is false, so logOrThrowException only logs; it throws only
     * when the compile-time switch turns logging off.
     */
    private static final boolean willThrowRuntimeException = !IS_LOG_OPEN;

    /**
     * 调试日志开关
     */
    private static boolean isDebugLogOpen = IS_LOG_OPEN;

    /**
     * 输出日志的最大文件长度，超过此长度将删除重新记
     */
    private static final long MAX_LOG_FILE_SIZE = 50 * 1024 * 1024;

    /**
     * getAbsolutePath only normalizes the path string; nothing is created on disk here.
     */
    private static final String LOG_FILE_NAME =
        new File("/sdcard/com.nd.pad.smartclass/log/log_file_iclassroom.txt").getAbsolutePath();
    private static final String LOG_FILE_NAME_NETWORK =
        new File("/sdcard", "com.nd.pad.smartclass/log/log_file_network.txt").getAbsolutePath();

    static {
        // Runs once, on first use of the class. A file of 52,428,800 bytes or more is deleted;
        // later writes never check the size again, so a file can grow past the limit until the
        // next process start.
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
    }

    private static void deleteFileIfExceedSize(String absolutePath, long max_file_size) {

        File file = new File(absolutePath);
        if (file.exists() && file.isFile()) { // 只有log文件存在 && 是文件时才去判断是否超过大小
            if (file.length() >= max_file_size) { // 大于规定的大小则删除
                file.delete();
            }
        }
    }

    /**
     * 统一输出日志的前缀标志
     */
    private static final String LOG_PREFIX = "IcrLogPrefix ";

    /**
     * 默认显示的tag的层级
     */
    private static final int DEFAULT_TRACE_LEVEL = 5;

    /**
     * 写入文件的日志时间格式
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * 此函数返回的tag会显示为：所在类.方法(L:行数)
     * 例： XMPPConnectionBase.sendXmlNode(L:404)
     *
     * @param level 调用生成tag的方法的堆栈层级
     *
     * @return 返回格式化后的tag
     */
    private static String generateTag(int level) {
        // level counts frames from the top of this thread's stack. Each public method adds one
        // frame before reaching the code that calls this, so the level picks the frame of the
        // application code that called the logger.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[level];
        String callerClazzName = caller.getClassName();
        // Keeps only the simple name, so "com.x.y.Foo" becomes "Foo", giving a tag such as
        // "Foo.bar(L:42)".
        callerClazzName = callerClazzName.substring(callerClazzName
            .lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(),
            caller.getLineNumber());
    }

    /**
     * 输出INFO等级的Log
     *
     * @param tag
     * @param infoStr
     */
    public static void i(String tag, String infoStr) {
        // Info messages are never written to a file and ignore both log switches.
        Log.i(tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag, LOG_PREFIX + infoStr);
    }

    /**
     * 输出INFO等级的Log
     *
     * @param infoStr
     */
    public static void i(String infoStr) {
        i(null, infoStr);
    }

    /**
     * 输出DEBUG等级的Log
     *
     * @param tag 可以传null, 传null则自动生成带行号等信息的tag
     * @param infoStr 输出的内容
     * @param toSdCard 是否输出到sdcard
     */
    public static void d(String tag, String infoStr, boolean toSdCard) {
        Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);

        // isDebugLogOpen is checked at runtime, while IS_LOG_OPEN is a compile-time constant.
        if (IS_LOG_OPEN && isDebugLogOpen) {
            tag = tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag;
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME, "D ", tag, infoStr);
            }
        }
    }

    /**
     * 输出DEBUG等级的Log, toSdCard默认为false
     *
     * @param infoStr 输出的内容
     */
    public static void d(String infoStr) {
        d(null, infoStr, false);
    }

    /**
     * 输出DEBUG等级的Log
     *
     * @param toSdCard 是否输出到sdcard
     * @param infoStr 输出的内容
     */
    public static void d(String infoStr, boolean toSdCard) {
        d(null, infoStr, toSdCard);
    }

    /**
     * 输出DEBUG等级的Log
     *
     * @param tag
     * @param infoStr
     */
    public static void dNet(String tag, String infoStr, boolean toSdCard) {
        if (IS_LOG_OPEN && isDebugLogOpen) {
            // One level less than DEFAULT_TRACE_LEVEL because callers reach this method directly,
            // without the extra frame that d(String) adds by calling the three-argument d.
            tag = tag == null ? generateTag(DEFAULT_TRACE_LEVEL - 1) : tag;
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME_NETWORK, "D ", tag, infoStr);
            }
        }
    }

    /**
     * 输出warning等级的Log
     *
     * @param tag
     * @param warnStr
     */
    private static void wLocal(String tag, String warnStr) {
        // Warnings ignore both switches, and every warning is also appended to the main log file.
        tag = tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag;
        Log.w(tag, LOG_PREFIX + warnStr);
        writeToSdCard(LOG_FILE_NAME, "W ", tag, warnStr);
    }

    /**
     * 输出warning等级的Log
     *
     * @param tag
     * @param warnStr
     */
    public static void w(String tag, String warnStr) {
        wLocal(tag, warnStr);
    }

    /**
     * 输出warning等级的Log
     *
     * @param warnStr
     */
    public static void w(String warnStr) {
        wLocal(null, warnStr);
    }

    /**
     * 输出ERROR等级的Log
     *
     * @param tag
     * @param errorStr
     */
    private static void eLocal(String tag, String errorStr) {
        // Errors, like warnings, are always logged and appended to the main log file, whatever the
        // switches say.
        tag = tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag;
        Log.e(tag, LOG_PREFIX + errorStr);
        writeToSdCard(LOG_FILE_NAME, "E ", tag, errorStr);
    }

    /**
     * 输出ERROR等级的Log
     *
     * @param tag
     * @param errorStr
     */
    public static void e(String tag, String errorStr) {
        eLocal(tag, errorStr);
    }

    /**
     * 输出ERROR等级的Log
     *
     * @param errorStr
     */
    public static void e(String errorStr) {
        eLocal(null, errorStr);
    }

    /**
     * @param fileName 写到哪个文件
     * @param level 打印的日志等级
     * @param tag 标签
     * @param message 信息
     */
    private static void writeToSdCard(String fileName, String level, String tag, String message) {
        long time = System.currentTimeMillis();
        Date current = new Date(time);
        String formatted;
        // SimpleDateFormat keeps internal state and is not thread-safe, so the shared instance is
        // locked while it formats.
        synchronized (sFormat) {
            formatted = sFormat.format(current);
        }
        // Each line holds the level letter, the formatted time, the raw epoch milliseconds, the
        // tag and the message.
        writeToFile(fileName, level + formatted + " timeInMill=" + time + " TAG=" + tag + " " + message);
    }

    /**
     * @param errorMessage
     */
    public static void logOrThrowException(String errorMessage) {
        eLocal(null, errorMessage);
        if (willThrowRuntimeException) {
            throw new RuntimeException(errorMessage);
        }
    }

    // ============================ 输出到本地文件 ========================================//

    /**
     * 把一行信息追加写到文件末尾，文件不存在时先创建
     */
    public static boolean writeToFile(String fileName, String message) {

        File verFile = new File(fileName);
        BufferedWriter bw = null;
        try {
            if (!verFile.exists()) {
                createFile(verFile);
            }
            // The true flag opens the file in append mode, so existing lines are kept.
            bw = new BufferedWriter(new FileWriter(verFile, true));
            bw.append(message).append("\n"); // 追加到文件后面
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including failing to create the file or its directories, is printed and
            // reported as false instead of being thrown.
            return false;
        } finally {
            if (bw != null) {
                try {
                    // Closing in finally releases the file handle even when the append fails.
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static void createFile(File f) throws IOException {
        if (!f.exists()) {
            // Parent directories must exist before createNewFile can succeed.
            createDir(f.getParentFile());
            if (!f.createNewFile()) {
                throw new IOException("fail to create file:" + f.getAbsolutePath());
            }
        }
        else {
            // An existing regular file is accepted as is; only a directory at that path is
            // rejected.
            if (f.isDirectory()) {
                throw new IOException("cannot create file, the file to create is a directory:" + f.getAbsolutePath());
            }
        }
    }

    public static void createDir(File f) throws IOException {
        if (f.exists()) {
            if (!f.isDirectory()) {
                throw new IOException("the dir:" + f.getAbsolutePath() + " to create is an existing file");
            }
        }
        else if (!f.mkdirs()) {
            // mkdirs returns false when another writer created the directory at the same moment,
            // so the directory is checked again and only a real failure throws.
            if (!f.isDirectory()) {
                throw new IOException("cannot create dir:" + f.getAbsolutePath());
            }
        }
    }

}
