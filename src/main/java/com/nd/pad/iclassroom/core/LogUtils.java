/*
 * Static logging helper that writes to Logcat and, for debug logs with toSdCard, warnings and
 * errors, appends a timestamped line to a log file under /sdcard. When no tag is given, it builds
 * one from a caller's stack frame as "Class.method(L:line)". The d and dNet variants are gated by
 * isDebugLogOpen; i, w and e always go to Logcat, and w and e always also go to the main file.
 * Files are appended line by line, with parent directories created on demand, and a file is
 * deleted once at class load if it has reached the size limit.
 */
package com.nd.pad.iclassroom.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @brief 日志输出工具类
 * 
 */
public class LogUtils {

    private static final boolean IS_LOG_OPEN = true;

    private static boolean isDebugLogOpen = IS_LOG_OPEN;

    private static final int DEFAULT_TRACE_LEVEL = 5;

    private static final boolean willThrowRuntimeException = false;

    /**
     * Debug, warning and error lines go to this main file; only dNet writes to the network file
     * below.
     */
    private static final String LOG_FILE_NAME = new File("/sdcard/com.nd.pad.icr/log/log_file_iclassroom.txt").getAbsolutePath();
    private static final String LOG_FILE_NAME_NETWORK = new File("/sdcard",
            "com.nd.pad.icr/log_file_network.txt").getAbsolutePath();

	// 日志标记前缀
	private static final String LOG_PREFIX = "IcrLogPrefix ";
	
    /**
     *  日志最大 长度
     */
    private static final long MAX_LOG_FILE_SIZE = 50 * 1024 *1024;
    
    static {
        // Checked only once, when the class first loads; files can grow past the limit during the
        // rest of the run.
        deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
        deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
    }

    private static void deleteFileIfExceedSize(String fileName, long maxLength) {
        File file = new File(fileName);
        if(file.exists() && file.isFile() && file.length() >= maxLength) {
            file.delete();
        }
    }

    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    private static String generateTag(int traceLevel) {
        // The index counts frames from the top of the current stack, so the level selects how far
        // above generateTag the named caller sits. 4 is used where a public method calls
        // generateTag directly; 5 is used where there is one more LogUtils frame, as in e → eLocal
        // or i(String) → i(tag, String).
        StackTraceElement caller = Thread.currentThread().getStackTrace()[traceLevel];
        String callerClazzName = caller.getClassName();  
        // Keeps the simple class name: "a.b.Foo" becomes "Foo", and a name with no dot stays whole
        // because lastIndexOf returns -1, giving index 0.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);  
        return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
    }

    /**
     * @param tag 
     * 日志标签
     * @param infoStr 打印的日志
     */
    public static void i(String tag, String infoStr) {
    	/*添加口令很重要，可以方便查询打印的log文件和控制台日志*/
        Log.i(tag == null ? generateTag(DEFAULT_TRACE_LEVEL) : tag, LOG_PREFIX + infoStr);
    }

    /**
     * @param infoStr
     * 打印的日志
     */
    public static void i(String infoStr) {
        i(null, infoStr);
    }
    
    /**Do not use this for network log.*/
    public static void d(String tag, String infoStr, boolean toSdCard) {
        // Emitted on every call before the flag check, so it appears even when debug logging is
        // off.
        Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);
        if(isDebugLogOpen) {
            if(tag == null) {
                tag = generateTag(4);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if(toSdCard) {
                writeToSdCard(LOG_FILE_NAME, "D ", tag, infoStr);
            }
        }       
    }
    
    public static void d(String infoStr) {
        // The tag is computed here, so the frame it names is this method's caller, not d(String,
        // String, boolean).
        d(isDebugLogOpen ? generateTag(4) : null, infoStr, false);
    }
    
    public static void d(String infoStr, boolean toSdCard) {
        d(isDebugLogOpen ? generateTag(4) : null, infoStr, toSdCard);
    }
    
    public static void dNet(String tag, String infoStr, boolean toSdCard) {
        if(isDebugLogOpen) {
            if(tag == null) {
                // The same frame as d, because dNet is called directly and not through a
                // wrapper.
                tag = generateTag(4);
            }
            Log.d(tag, LOG_PREFIX + infoStr);
            if(toSdCard) {
                writeToSdCard(LOG_FILE_NAME_NETWORK, "D ", tag, infoStr);
            }
        }
    }
    
    /**
     * @param tag 
     * 日志标签
     * @param warnStr 
     * 打印的日志
     */
    private static void wLocal(String tag, String warnStr) {
        if(tag == null) {
            // With a null tag from w(String), the frames above generateTag are wLocal, w and the
            // caller, matching level 5.
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.w(tag, LOG_PREFIX + warnStr);
        // Warnings are written to the file regardless of isDebugLogOpen.
        writeToSdCard(LOG_FILE_NAME, "W ", tag, warnStr);
    }
    
    public static void w(String tag, String warnStr) {
        wLocal(tag, warnStr);
    }
    
    /**
     * @param warnStr
     * 打印的日志
     */
    public static void w(String warnStr) {
        wLocal(null, warnStr);
    }



    /**
     * @param tag 
     * 日志标签，为null时使用“类名.方法名(L:行号)”
     * @param errorStr 
     * 打印的日志
     */
    private static void eLocal(String tag, String errorStr) {
        if(tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
        Log.e(tag, LOG_PREFIX + errorStr);
        // Errors are written to the file regardless of isDebugLogOpen.
        writeToSdCard(LOG_FILE_NAME, "E ", tag, errorStr);
    }
    
    /**
     * @param tag 
     * tag
     * @param errorStr 
     * 打印的日志
     */
    public static void e(String tag, String errorStr) {
        eLocal(tag, errorStr);
    }
    
    /**
     * @param errorStr
     * 打印的日志
     */
    public static void e(String errorStr) {
        eLocal(null, errorStr);
    }

    /*  
     * add time log, e.g. "E 2014-02-26 16:10:21 timeInMill=1393402221264 TAG=BaseFragment message"
     */
    private static void writeToSdCard(String fileName, String level, String tag, String message) {
        long time = System.currentTimeMillis();
        Date current = new Date(time);
        String stamp;
        // SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
        synchronized (sFormat) {
            stamp = sFormat.format(current);
        }
        writeToFile(fileName, level + stamp + " timeInMill=" + time + " TAG=" + tag + " " + message);
    }

    /**
     * log the exception message instead of throwing it, so the app is not killed.
     * @param message
     */
    public static void logOrThrowException(final String message) {
        // Passing a null tag routes through generateTag(5), which names the caller of this method,
        // as e(String) does.
        eLocal(null, message);
    }
    
    /**
     * 将数据写入文件
     * 
     */
    public static boolean writeToFile(String fileName, String message) {
        // Any exception while creating or writing sets the result to false; close failures are
        // only printed and leave it unchanged.
        boolean result = true;

        File verFile = new File(fileName);
        
        BufferedWriter out = null;

        try {

            if (!verFile.exists()) {
                // Creates missing parent directories and the empty file first, so the FileWriter
                // below does not fail on a new path.
                createFile(verFile);
            }

            // 这里面使用追加的方式解决日志覆盖问题
            out = new BufferedWriter(new FileWriter(verFile, true));
            // The FileWriter opened in append mode adds this line after the existing content.
            out.append(message).append("\n");
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
    
    public static void createFile(File f) throws IOException {
        if (!f.exists()) {
            createDir(f.getParentFile());
            // createNewFile returns false if the file appeared in the meantime or could not be
            // made, and that is reported as an IOException.
            if (!f.createNewFile()) 
                throw new IOException("fail to create file:" + f.getAbsolutePath());
        } else if (f.isDirectory()){
            throw new IOException("cannot create file, the file to create is a directory:" + f.getAbsolutePath());
        }
    }
    
    public static void createDir(File f) throws IOException {
        // Fails when the directory path is already taken by a regular file.
        if (f.exists() && !f.isDirectory()) {
            throw new IOException("the dir:"
                    + f.getAbsolutePath() + " to create is an existing file");
        } else if (!f.exists() && !f.mkdirs() && !f.isDirectory()){
            throw new IOException("cannot create dir:"+ f.getAbsolutePath());
        }
    }

}
