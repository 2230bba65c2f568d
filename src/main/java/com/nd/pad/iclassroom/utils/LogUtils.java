/*
 * Wraps android.util.Log so each message carries the IcrLogPrefix marker. When the tag is null, it
 * builds a tag naming the calling class, method and line. Debug output is gated by flags, while
 * info, warning and error output is not. Warnings and errors are also appended to the native log
 * file, and debug lines reach the native or network file only when toSdCard is set. File appends
 * pass through writeToSdCard, which timestamps the line, then writeToFile, which creates any
 * missing directories.
 */
package com.nd.pad.iclassroom.utils;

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
    private static final boolean IS_LOG_OPEN = true;
    private static boolean isDebugLogOpen = true;
    private static final int DEFAULT_TRACE_LEVEL = 5;
    private final static boolean willThrowRuntimeException = false;
    private static final String LOG_FILE_NAME;
    private static final String LOG_FILE_NAME_NETWORK;
    private static final long MAX_LOG_FILE_SIZE = 50*1024*1024;
    static {
        LOG_FILE_NAME = new File("/sdcard/com.nd.pad.smartclass/log/log_file_native.txt").getAbsolutePath();
        LOG_FILE_NAME_NETWORK =
                new File("/sdcard", "com.nd.pad.smartclass/log/log_file_network.txt").getAbsolutePath();
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);

    }

    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static void deleteFileIfExceedSize(String filePath, long size) {
        File file = new File(filePath);
        if (file.exists() && file.isFile() && file.length() >= size) {
            file.delete();
        }
    }

    /**
     * The index is counted from the top of the current stack, so which frame it picks depends on
     * how many logging frames sit above generateTag. dNet is called directly and uses one less
     * than DEFAULT_TRACE_LEVEL. The other methods use the full level, which matches entry through
     * a one-argument overload, or through w and e, whose public methods add a wLocal or eLocal
     * frame.
     */
    private static String generateTag(int level) {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[level];
        String callerClazzName = caller.getClassName();
        // For com.a.Foo only Foo remains; with no dot, lastIndexOf gives -1 and the whole name is
        // kept, so tags come out like Foo.bar(L:42).
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(),
                caller.getLineNumber());
    }

    public static void i(String tag, String infoStr) {
        if (null==tag){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.i(tag, LOG_PREFIX + infoStr);
    }

    public static void i(String infoStr) {
        i(null, infoStr);
    }

    /**
     * The line tagged Test is logged on every call; the message itself is logged only when both
     * IS_LOG_OPEN and isDebugLogOpen are true.
     */
    public static void d(String tag, String infoStr, boolean toSdCard) {
        Log.d("Test","IS_LOG_OPEN = "+ IS_LOG_OPEN+", isDebugLogOpen = "+isDebugLogOpen);
        if (IS_LOG_OPEN && isDebugLogOpen) {
            if (null==tag){
                tag = generateTag(DEFAULT_TRACE_LEVEL);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME,"D ",tag,infoStr);
            }
        }
    }

    public static void d(String infoStr) {
        d(null,infoStr,false);
    }
    public static void d(String infoStr,boolean toSdCard) {
        d(null,infoStr,toSdCard);
    }

    /**
     * Checks only isDebugLogOpen and appends to the separate network file rather than the native
     * one.
     */
    public static void dNet(String tag, String infoStr, boolean toSdCard) {
        if (isDebugLogOpen) {
            if (null==tag){
                tag = generateTag(DEFAULT_TRACE_LEVEL-1);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if (toSdCard) {
                writeToSdCard(LOG_FILE_NAME_NETWORK,"D ",tag,infoStr);
            }
        }
    }

    public static void w(String tag, String warnStr) {
        wLocal(tag, warnStr);
    }

    /**
     * Warnings and errors ignore both debug flags and always go to the native log file as well as
     * logcat.
     */
    private static void wLocal(String tag, String warnStr) {
        if (null==tag){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.w(tag, LOG_PREFIX + warnStr);
        writeToSdCard(LOG_FILE_NAME,"W ",tag,warnStr);
    }

    public static void w(String warnStr) {
        wLocal(null,warnStr);
    }

    public static void e(String tag, String errorStr) {
        eLocal(tag, errorStr);
    }

    private static void eLocal(String tag, String errorStr) {
        if (null==tag){
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.e(tag, LOG_PREFIX + errorStr);
        writeToSdCard(LOG_FILE_NAME,"E ",tag, errorStr);
    }

    public static void e(String errorStr) {
        eLocal(null,errorStr);
    }

    private static void writeToSdCard(String fileName,String level, String tag, String message) {
        final long time = System.currentTimeMillis();
        Date current = new Date(time);
        String formatted;
        // SimpleDateFormat keeps mutable state, so concurrent callers share sFormat only under
        // this lock.
        synchronized (sFormat) {
            formatted = sFormat.format(current);
        }
        writeToFile(fileName,level+ formatted + " timeInMill=" + time + " TAG=" + tag + " " + message);
    }

    public static void logOrThrowException(final String message) {
        eLocal(null,message);
    }


    /**
     * Appends one line and returns true once it is flushed. Any exception, including failure to
     * create the file, is printed and yields false, and the writer is closed in both cases.
     */
    public static boolean writeToFile(String path, String message) {
        BufferedWriter out = null;
        try {
            File verFile = new File(path);
            if (!verFile.exists()) {
                createFile(verFile);
            }
            out = new BufferedWriter(new FileWriter(verFile, true));
            out.append(message).append("\n");
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Parent directories are created first so createNewFile can succeed; an existing file is left
     * alone, while an existing directory at the path is an error.
     */
    public static void createFile(File f) throws IOException {
        if(!f.exists()) {
            createDir(f.getParentFile());
            if(!f.createNewFile()) {
                throw new IOException("fail to create file:" + f.getAbsolutePath());
            }
        } else if(f.isDirectory()) {
            throw new IOException("cannot create file, the file to create is a directory:" + f.getAbsolutePath());
        }

    }

    public static void createDir(File f) throws IOException {
        if(f.exists() && !f.isDirectory()) {
            throw new IOException("the dir:" + f.getAbsolutePath() + " to create is an existing file");
        } else {
            // mkdirs returns false if the directory appeared in the meantime, so isDirectory is
            // checked before treating it as a failure.
            if(!f.exists() && !f.mkdirs() && !f.isDirectory()) {
                throw new IOException("cannot create dir:" + f.getAbsolutePath());
            }
        }
    }



}
