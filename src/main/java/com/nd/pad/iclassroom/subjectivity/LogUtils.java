/*
 * Writes messages to Android logcat with a fixed prefix. Warnings, errors and debug calls that ask
 * for it also append a timestamped line to one of two log files under the sdcard path. The static
 * initializer deletes either file that has reached the size limit before any logging happens. When
 * no tag is given, one is built from the calling frame's class, method and line. File writes go
 * through writeToFile, which creates missing parent directories and the file first.
 */
package com.nd.pad.iclassroom.subjectivity;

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
    /**
     * Stack frames skipped to reach the logging caller: it counts getStackTrace, generateTag and
     * the LogUtils methods between them, so calling d(null, s, b) or i(null, s) directly names a
     * frame one level further out.
     */
    private static final int DEFAULT_TRACE_LEVEL = 5;

    private static boolean isDebugLogOpen = true;//debug打印开关
    private static final String LOG_FILE_NAME = new File("/sdcard/com.nd.pad.smartclass/log/log_file_iclassroom.txt").getAbsolutePath();//log文件路径
    /**
     * 50L * 1024 * 1024 is 52,428,800 bytes; it is checked only in the static block, so a file can
     * grow past it while the process runs.
     */
    private static final long MAX_LOG_FILE_SIZE = 50L * 1024 * 1024;//当log文件大小超过该数值，删除重建

    private static final String LOG_FILE_NAME_NETWORK = new File("/sdcard", "com.nd.pad.smartclass/log/log_file_network.txt").getAbsolutePath();//log文件路径

    /**
     * This shared formatter is used only inside the synchronized writeToSdCard, which keeps calls
     * to it one at a time.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//时间格式

    private static final boolean IS_LOG_OPEN = true;

    private static final boolean willThrowRuntimeException = false;//遇到异常，是否抛出运行时异常

    static {
        //如果文件大小超过50M，删除重新创建
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
    }

    /**
     * 当log文件大小超过一定数值，就删除文件
     */
    private static void deleteFileIfExceedSize(String filePath, long size) {
        File file = new File(filePath);
        // A directory at the path, or a smaller file, is left alone; the result of delete is
        // ignored.
        if (file.exists()
                && file.isFile()
                && file.length() >= size) {
            file.delete();
        }
    }

    private static String generateTag(int level) {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[level];
        String callerClazzName = caller.getClassName();
        // Keeps the simple class name, so "a.b.Foo" becomes "Foo"; with no dot, lastIndexOf gives
        // -1 and substring(0) keeps it whole. The result looks like "Foo.bar(L:42)".
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
    }

    /**
     * 信息打印，只输出到control台
     * tag为空时以调用者的类名、函数名和行号作为tag
     */
    public static void i(String tag, String infoStr) {
        // Unlike d, this ignores isDebugLogOpen and never writes to a file.
        Log.i(tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag, LOG_PREFIX + infoStr);
    }

    public static void i(String infoStr) {
        i(null, infoStr);
    }

    /**
     * 调试打印，toSdCard为true时同时写入log文件
     */
    public static void d(String tag, String infoStr, boolean toSdCard) {
        if (IS_LOG_OPEN) {
            // Runs on every d call, before the flag check, so a "Test" line appears even when
            // debug output is off.
            Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);
        }
        if (isDebugLogOpen && IS_LOG_OPEN) {
            if (tag == null) {
                tag = generateTag(DEFAULT_TRACE_LEVEL);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME, "D ", tag, infoStr);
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
     * 网络请求过程logger
     */
    public static void dNet(String tag, String infoStr, boolean toSdCard) {
        if (isDebugLogOpen && IS_LOG_OPEN) {
            if (tag == null) {
                // Depth 4 because dNet calls generateTag with no wrapper in between, one frame
                // less than the other methods.
                tag = generateTag(4);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME_NETWORK, "D ", tag, infoStr);
            }
        }
    }

    /**
     * 某些不引起异常，但本应该是正常流程又没生效的，什么都不做或者没有定义过的逻辑，为了保证运行下去，不能抛异常
     * 但是要让开发者知道，情况出错了，需要通过这个log有所感觉和印象
     * 文件和函数名，方便开发者定位问题
     */
    private static void wLocal(String tag, String warnStr) {
        if (tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.w(tag, LOG_PREFIX + warnStr);
        // Warnings reach the log file whatever the debug flags say.
        writeToSdCard(LOG_FILE_NAME, "W ", tag, warnStr);
    }

    public static void w(String tag, String warnStr) {
        wLocal(tag, warnStr);
    }

    public static void w(String warnStr) {
        wLocal(null, warnStr);
    }

    /**
     * 某些引起异常的，或者未知问题的log，同时写入log文件
     */
    private static void eLocal(String tag, String errorStr) {
        if (tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.e(tag, LOG_PREFIX + errorStr);
        writeToSdCard(LOG_FILE_NAME, "E ", tag, errorStr);
    }

    public static void e(String tag, String errorStr) {
        eLocal(tag, errorStr);
    }

    public static void e(String errorStr) {
        eLocal(null, errorStr);
    }

    /**
     * 记录log到sd卡
     */
    private static synchronized void writeToSdCard(String fileName, String level, String tag, String message) {
        long time = System.currentTimeMillis();
        Date current = new Date(time);
        // Each line reads level, formatted time, " timeInMill=" with epoch millis, " TAG=" and the
        // message, for example "E <time> timeInMill=<millis> TAG=Foo.bar(L:42) failed".
        writeToFile(fileName, level + sFormat.format(current) + " timeInMill=" + time + " TAG=" + tag + " " + message);
    }

    public static void logOrThrowException(String message) {
        eLocal(null, message);
        // While the flag is false, this only logs and returns.
        if (willThrowRuntimeException) {
            throw new RuntimeException(message);
        }
    }

    public static boolean writeToFile(String path, String message) {
        File verFile = new File(path);
        BufferedWriter out = null;

        try {
            // If creating the file or its directories throws, the catch below turns that into a
            // false result.
            if (!verFile.exists()) {
                createFile(verFile);
            }
            // Opening in append mode adds one line per call; the writer is opened and closed on
            // every write.
            out = new BufferedWriter(new FileWriter(verFile, true));
            out.append(message).append("\n");

            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, which is printed rather than rethrown.
        return false;
    }

    /**
     * A missing file gets its parent directories built first; an existing directory at the path
     * throws, and an existing file is left as is.
     */
    public static void createFile(File f) throws IOException {
        if (!f.exists()) {
            // make directories
            createDir(f.getParentFile());

            // create file
            if (!f.createNewFile()) {
                throw new IOException("fail to create file:" + f.getAbsolutePath());
            }
        } else {
            if (f.isDirectory()) {
                throw new IOException("cannot create file, the file to create is a directory:"
                        + f.getAbsolutePath());
            }
        }
    }

    public static void createDir(File f) throws IOException {
        if (f.exists() && !f.isDirectory()) {
            throw new IOException("the dir:" + f.getAbsolutePath() + " to create is an existing file");
        } else if (!f.exists() && !f.mkdirs() && !f.isDirectory()) {
            throw new IOException("cannot create dir:" + f.getAbsolutePath());
        }
    }

}
