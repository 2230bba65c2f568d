/*
 * Static logging helpers that write to Android's Log and, on request, append timestamped lines to
 * one of two log files. Debug output passes through on/off switches, while warnings and errors
 * always go both to logcat and to the native log file. When no tag is given, one is built from the
 * calling frame as Class.method(L:line). Log files of 50 MB or more are deleted when the class
 * loads, and writeToFile creates missing folders before appending.
 */
package com.nd.pad.iclassroom.makeword.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtils {

	private static final boolean IS_LOG_OPEN = true; // 总开关：日志是否打开
	private static final boolean willThrowRuntimeException = false; // 当判定出现代码逻辑错误时，是否上抛异常
	private static boolean isDebugLogOpen = true; // 开发日志开关
	/**
	 * Stack-trace index of the caller when two logging methods sit between generateTag and the
	 * caller, as in d(String) then d(tag, …), or w(String) then wLocal. Adding or removing a layer
	 * shifts it.
	 */
	private static final int DEFAULT_TRACE_LEVEL = 5;
	private static final String LOG_PREFIX = "IcrLogPrefix ";

	private static final String LOG_FILE_NAME = new File("/sdcard/com.nd.pad.icr/log_file_native.txt").getAbsolutePath();
	private static final String LOG_FILE_NAME_NETWORK = new File("/sdcard", "com.nd.pad.icr/log_file_network.txt").getAbsolutePath();
	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes; the product fits in an int before it widens to long.
	 */
	private static final long MAX_LOG_FILE_SIZE = 50 * 1024 * 1024;
	static {
		// 如果日志文件大小超过限制则 删除
		deleteFileIfExceedSize(LOG_FILE_NAME, MAX_LOG_FILE_SIZE);
		deleteFileIfExceedSize(LOG_FILE_NAME_NETWORK, MAX_LOG_FILE_SIZE);
	}

	/**
	 * Size is checked only here, from the static block at class load, so a file can grow past the
	 * limit during a run. A file at exactly the limit is deleted too.
	 */
	private static void deleteFileIfExceedSize(String fileName, long sizeLimit) {
		File logFile = new File(fileName);
		if (logFile.exists() && logFile.isFile() && logFile.length() >= sizeLimit) {
			logFile.delete();
		}
	}
	
	/**
	 * SimpleDateFormat keeps mutable state, so writeToSdCard formats under a lock on this shared
	 * instance.
	 */
	private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 生成tag
	 *
	 * @param traceLevel 调用方法入栈深度
	 */
	private static String generateTag(int traceLevel) {
		StackTraceElement caller = Thread.currentThread().getStackTrace()[traceLevel];		
		String callerClazzName = caller.getClassName();		
		// Keeps the text after the last dot, so com.a.Foo becomes Foo, and a nested class keeps
		// its Outer$Inner form.
		callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);//只保留类名
		return String.format(Locale.CHINA, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
	}

	public static void i(String tag, String infoStr) {
        if (tag == null) {
            tag = generateTag(DEFAULT_TRACE_LEVEL);
        }
    	Log.i(tag, LOG_PREFIX + infoStr);
	}

	public static void i(String infoStr) {
		i(null, infoStr);
	}

	public static void d(String tag, String infoStr, boolean isSdCard) {
		Log.d("Test", "IS_LOG_OPEN = " + IS_LOG_OPEN + ", isDebugLogOpen = " + isDebugLogOpen);
		if (IS_LOG_OPEN && isDebugLogOpen) {
			if (tag == null) {
				tag = generateTag(DEFAULT_TRACE_LEVEL);
			}
			Log.d(tag, LOG_PREFIX + infoStr);
			if (isSdCard) {
				writeToSdCard(LOG_FILE_NAME, "D ", tag, infoStr);
			}
		}
	}

	public static void d(String infoStr) {
		d(null, infoStr, false);
	}

    public static void d(String infoStr, boolean isSdcard) {
		d(null, infoStr, isSdcard);
	}

	/*日志收集*/
	public static void dNet(String tag, String infoStr, boolean isSdCard) {
		// Unlike d, only isDebugLogOpen is checked here. It passes 4 because callers reach
		// generateTag through dNet alone, one layer fewer.
		if (isDebugLogOpen) {
			if (tag == null) {
				tag = generateTag(4);
			}
			Log.d(tag, LOG_PREFIX + infoStr);
			if (isSdCard) {
				writeToSdCard(LOG_FILE_NAME_NETWORK, "D ", tag, infoStr);
			}
		}
	}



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

	private static void writeToSdCard(String fileName, String prefix, String tag, String msg) {
		long currentTimeInMill = System.currentTimeMillis();
		Date date = new Date(currentTimeInMill);
		String formattedTime;
		synchronized (sFormat) {
			formattedTime = sFormat.format(date);
		}
		// Line format: level prefix, time as yyyy-MM-dd HH:mm:ss, raw epoch milliseconds, TAG=
		// with the tag, then the message.
		writeToFile(fileName, 
				prefix + formattedTime + " " + "timeInMill=" + currentTimeInMill + " " + "TAG=" + tag + " " + msg);
	}

	public static void logOrThrowException(String errorStr) {
		eLocal(null, errorStr);
	}

	/**
	 * Opens the file in append mode, writes one line per call and closes it. Any exception is
	 * printed and turns the result to false.
	 */
	public static boolean writeToFile(String filePath, String msg) {
        boolean result = true;
        File file = new File(filePath);
        BufferedWriter out = null;
        try {
            if (!file.exists()) {
                createFile(file);
            }

            out = new BufferedWriter(new FileWriter(file, true));

            out.append(msg).append("\n");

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

    /**
     * An existing regular file is left as it is. An existing directory throws, as does a failed
     * createNewFile.
     */
    public static void createFile(File file) throws IOException {
        if (!file.exists()) {
            createDir(file.getParentFile());
            if (!file.createNewFile()) {
                throw new IOException("fail to create file:" + file.getAbsolutePath());
            }
        } else if (file.isDirectory()) {
            throw new IOException("cannot create file, the file to create is a directory:" + file.getAbsolutePath());
        }
    }

    public static void createDir(File dirFile) throws IOException {
        if (dirFile.exists() && !dirFile.isDirectory()) {
            throw new IOException("the dir:" + dirFile.getAbsolutePath() + " to create is an existing file");
        }
        // mkdirs also returns false when the folder has appeared in the meantime, so isDirectory
        // is checked again before throwing.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            if (!dirFile.isDirectory()) // double check
            {
                throw new IOException("cannot create dir:" + dirFile.getAbsolutePath());
            }
        }
    }

}
