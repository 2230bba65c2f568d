/*
 * Wraps Android logging so info, error, debug and warn lines go to logcat with a shared prefix.
 * Error and warn lines, and debug lines that opt in, are also appended to a native log file;
 * network debug lines go to a separate file. When the class loads, each file is deleted if it has
 * reached 50 MB, so size is checked only then, not on each write. A null tag is replaced by one
 * built from the caller's stack frame. Each file write opens, appends and closes the file for that
 * one line.
 */
package com.nd.pad.presenter.ruler.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

    private static final String LOG_PREFIX = "IcrLogPrefix ";

    //关于log日志文件
    private static final String LOG_FILE_NAME = new File("/sdcard/com.nd.pad.smartclass/log/", "log_file_native.txt").getAbsolutePath();
    private static final String LOG_FILE_NAME_NETWORK = new File("/sdcard", "com.nd.pad.smartclass/log/log_file_network.txt").getAbsolutePath();
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; the int product fits before it is widened to long.
     */
    private static final long MAX_LOG_FILE_SIZE = 50 * 1024 *1024; // 50M

    static {
        // A file at or above the limit is removed whole, not trimmed; the next write recreates it
        // through createFile.
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
    }

    private static void deleteFileIfExceedSize(String path, long maxFileSizeInByte) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            long fileSized = file.length();
            if (fileSized >= maxFileSizeInByte) {
                file.delete();
            }
        }
    }

    /**
     * 默认当前操作Log开关被打开
     */
    private static final boolean IS_LOG_OPEN = true;
    /**
     * Gates only d and dNet; i, e and w always log.
     */
    private static boolean isDebugLogOpen = IS_LOG_OPEN;

    /**
     * 默认自动生成的TAG的时候，向上回溯5层。
     */
    private static final int DEFAULT_TRACE_LEVEL = 5;

    /**
     * SimpleDateFormat is not thread-safe, so writeToSdCard formats under a lock on this instance.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static final boolean willThrowRuntimeException = false;

    /**
     * 没有传入合法TAG的时候，自动生成一个TAG。
     *
     * @param traceLevel 调用栈中向上回溯的层数。
     * @return "classname.methodname(L:lineNum)"
     */
    private static String generateTag(final int traceLevel) {
        // The depth fits one public overload between caller and core method, e.g. e(msg) to eLocal
        // to generateTag; calling three-argument d with a null tag directly skips that frame, so
        // the tag names the caller's caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[traceLevel];
        String tag = caller.getClassName();
        // lastIndexOf gives -1 for a class with no package, so +1 keeps the whole name; "a.b.Foo"
        // becomes "Foo", and the tag reads "Foo.bar(L:42)".
        tag = tag.substring(tag.lastIndexOf(".") + 1);
        tag = String.format(Locale.CHINA, "%s.%s(L:%d)",
                tag, caller.getMethodName(), caller.getLineNumber());
        return tag;
    }

    /**************************************************操作日志*******************************************************/
    public static void i(String tag, String infoStr) {
        Log.i(tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag, LOG_PREFIX + infoStr);
    }
    public static void i(String infoStr) {
        i(null, infoStr);
    }

    /**************************************************错误日志*******************************************************/
    private static void eLocal(String tag, String errorStr) {
        if (tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.e(tag, LOG_PREFIX + errorStr);
        // Errors go to both logcat and the file whatever isDebugLogOpen holds.
        writeToSdCard(LOG_FILE_NAME, "E ", tag, errorStr);
    }

    public static void e(String tag, String errorStr) {
        eLocal(tag, errorStr);
    }

    public static void e(String errorStr) {
        eLocal(null, errorStr);
    }

    /**************************************************debug日志*******************************************************/
    /**
     * 输出顺序：tag在前。
     */
    public static void d(String tag, String infoStr, boolean writeToSDCard) {
        // This runs before the gate, so every d call adds a logcat line under "Test", even when
        // debug logging is off.
        Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);
        if (isDebugLogOpen) {
            if (tag == null) {
                tag = generateTag(DEFAULT_TRACE_LEVEL);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            // Unlike e and w, file output for debug lines is chosen per call.
            if (writeToSDCard) {
                writeToSdCard(LOG_FILE_NAME, "D ", tag, infoStr);
            }
        }
    }

    public static void d(String infoStr) {
        d(null, infoStr, false);
    }

    public static void d(String infoStr, boolean writeToSDCard) {
        d(null, infoStr, writeToSDCard);
    }

    /**
     * 专门为network所使用的日志，写入独立的network日志文件。
     */
    public static void dNet(String tag, String infoStr, boolean writeToSDCard) {
        if (isDebugLogOpen) {
            if (tag == null) {
                // One level less than the others because callers reach dNet directly, with no
                // wrapping overload frame.
                tag = generateTag(DEFAULT_TRACE_LEVEL - 1);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if (writeToSDCard) {
                writeToSdCard(LOG_FILE_NAME_NETWORK, "D ", tag, infoStr);
            }
        }
    }

    /**************************************************warn日志*******************************************************/
    private static void wLocal(String tag, String warnStr) {
        if (tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.w(tag, LOG_PREFIX + warnStr);
        writeToSdCard(LOG_FILE_NAME, "W ", tag, warnStr);
    }

    public static void w(String tag, String warnStr) {
        wLocal(tag, warnStr);
    }

    public static void w(String warnStr) {
        wLocal(null, warnStr);
    }

    /**************************************************writeToSdCard*******************************************************/
    private static void writeToSdCard(String fileName, String priority, String tag, String message) {
        long timeInMill = System.currentTimeMillis();
        Date date = new Date(timeInMill);
        String datetime;
        synchronized (sFormat) {
            datetime = sFormat.format(date)+ " " ;
        }
        // Each line holds the priority, the formatted local time, the raw epoch millis, the tag
        // and then the message, e.g. "W <time> timeInMill=<ms> TAG=Foo.bar(L:42) text".
        writeToFile(fileName, priority + datetime + "timeInMill=" + timeInMill + " TAG=" + tag + " "+ message);
    }

    public static void logOrThrowException(String msg) {
        // Sends msg down the error path, to logcat and the native file, with a tag taken from this
        // method's caller.
        eLocal(null, msg);
    }

    /**
     * append to file write.
     */
    public static boolean writeToFile(String filePath, String message) {
        // Returns false on any failure to create or write the file; exceptions are printed, not
        // rethrown.
        boolean success = true;
        File file = new File(filePath);
        BufferedWriter bw = null;
        try {
            if (!file.exists()) {
                createFile(file);
            }
            // Append mode keeps existing content, and the writer lives only for this call, so no
            // handle stays open between log lines.
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.append(message);
            bw.append("\n");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // Closing in finally frees the handle even when the append failed; a close failure is
            // printed and leaves the result unchanged.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     *在当前目录下创建文件。如果本身就存在，则直接返回，如果父目录没有建立，则进行父目录的建立。
     *
     */
    public static void createFile(File file) throws IOException {
        // An existing regular file is left as it is, and an existing directory at the path raises
        // IOException.
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            // Parents are made first so that createNewFile does not fail on a missing directory.
            createDir(parentFile);
            boolean success = file.createNewFile();
            // A false result becomes an IOException, which writeToFile catches and reports as
            // false.
            if (!success) {
                throw new IOException("fail to create file:" + file.getAbsolutePath());
            }
        } else {
            if (file.isDirectory()) {
                throw new IOException("cannot create file, the file to create is a directory:" + file.getAbsolutePath());
            }
        }
    }

    /**
     * Create the given dir and its missing parents.
     */
    public static void createDir(File dir) throws IOException {
        if (dir.exists() && !dir.isDirectory()) {
            throw new IOException("the dir:" + dir.getAbsolutePath() + " to create is an existing file");
        } else if (!dir.exists()) {
            boolean mkdirsFlag = dir.mkdirs();
            // mkdirs can return false when the directory appeared meanwhile; rechecking
            // isDirectory counts that as success.
            if (!mkdirsFlag && !dir.isDirectory()) {
                throw new IOException("cannot create dir:" + dir.getAbsolutePath());
            }
        }
    }
}
