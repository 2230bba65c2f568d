/*
 * Loads the native networking library and exposes it to Java. Static initialization loads three
 * shared libraries in a fixed order and registers the class with native code. After that, the
 * public native methods join or leave the network, start and stop the service, and send commands,
 * data blocks and files to lists of user ids under a long session id. The static on* methods take
 * transfer, arrival and connection events, log them, and most pass them on to NetSdkService
 * without any user id. isInitJNI reports whether loading succeeded, which every native method
 * needs.
 */
package com.nd.eci.sdk.lib;

import android.util.Log;

import com.nd.eci.sdk.utils.DataUtil;
import com.nd.pad.icr.network.adhoc.NetSdkService;

import java.util.List;

public final class libsdk {
	private static final String TAG = libsdk.class.getSimpleName();

	/**
	 * Becomes true only after all three libraries load and native_class_init returns. If any step
	 * throws, it stays false, and calling a native method then fails with UnsatisfiedLinkError.
	 */
	private static boolean mAlreadyInitJNI = false;

	/**
	 * Private so the class is never instantiated; all members are static.
	 */
	private libsdk() {
	}

	static {
		// Runs once when the class is first initialized, so touching any member loads the
		// libraries. A later explicit initJNI call after success only logs a warning.
		initJNI();
	}

	public static void initJNI() {
		// The flag is set only when loading worked, so isInitJNI tells whether the native calls
		// can be used.
		if (mAlreadyInitJNI) {
			Log.w(TAG, "WARNING: Already Init JNI!");
		} else {
			try {
				String libpath = System.getProperty("java.library.path");
				Log.d(TAG, "lib path : " + libpath);

				// The two helper libraries are loaded before sdk so they are already in the
				// process when sdk is linked. A failure stops the sequence, and neither
				// native_class_init nor the flag assignment runs.
				System.loadLibrary("gnustl_shared");
				System.loadLibrary("protobuf");
				System.loadLibrary("sdk");

				native_class_init();
				mAlreadyInitJNI = true;
			} catch (UnsatisfiedLinkError ule) {
				Log.e(TAG, "WARNING: Could not load library libJNI.so!");
				Log.e(TAG, "UnsatisfiedLinkError : " + ule);

			} catch (Exception e) {
				Log.e(TAG, "Exception In Initializer Error.");
				Log.e(TAG, "Exception : " + e);
			}
		}
	}

	public static boolean isInitJNI() {
		return mAlreadyInitJNI;
	}

	private static native void native_class_init();

	public static native void native_setLogPathAndName(String logPath,
			String logName);

	public static native void native_setBroadcastPort(int port);

	public static native boolean native_join();

	public static native boolean native_start(String platformLibName,
			int maxContent);

	public static native int native_stop();

	public static native boolean native_disJoin();

	public static native long native_getCurrentTimeStamp();

	public static native long native_createSessionID();

	public static native int native_setRecvFilePath(String filePath);

	public static native long native_sendCmdEx(long sessionId,
			String[] userIdList, byte[] msg, int totalSize, int needRsp);

	public static native long native_sendCmd(long sessionId,
			String[] userIdList, byte[] msg, int totalSize, int needRsp);

	public static native long native_sendData(long sessionId,
			String[] userIdList, byte[] contentInfo, int contentInfoLen,
			byte[] data, int totalSize, int offset);

	public static native long native_sendFile(long sessionId,
			String[] userIdList, String filePath, byte[] contentInfo,
			int contentInfoLen, int blockSize);
	
	public static native void native_pauseSession(long sessionId);
	
	public static native void native_resumeSession(long sessionId);
	
	public static native void native_cancel(long sessionId);

	public static native int native_cancelReceive(long sessionId);

	/**
	 * Only logs the session and the converted user list. Unlike the other send events, nothing is
	 * handed to NetSdkService.
	 */
	public static void onSendProgress(long sessionId, String[] userIdList,
			int[] transferedLengthList) {
		List<String> ListUserIds = DataUtil.StringArray2List(userIdList);
		Log.d(TAG, "On Send Progress : session Id = " + sessionId
				+ ", user Id = " + ListUserIds);
	}

	/**
	 * The user id is logged but not forwarded, so NetSdkService gets the error per session rather
	 * than per recipient.
	 */
	public static void onSendException(long sessionId, String userId,
			int errCode, String errMsg) {
		Log.d(TAG, "On Send Exception : session Id = " + sessionId
				+ ", user Id = " + userId + ", errCode = " + errCode
				+ ", errMsg = " + errMsg);
		NetSdkService.onSendException(sessionId, errCode, errMsg);
	}

	public static void onSendComplete(long sessionId, String userId) {
		Log.d(TAG, "On Send Complete : session Id = " + sessionId
				+ ", user Id = " + userId);
		NetSdkService.onSendComplete(sessionId);
	}

	/**
	 * broadCast.length is read while building the log line, so a null array throws before anything
	 * is forwarded.
	 */
	public static void onBroadcastArrive(long sessionId, byte[] broadCast) {
		Log.d(TAG, "on Broadcast Arrive : session Id = " + sessionId
				+ ", data length = " + broadCast.length);
		NetSdkService.onBroadcastArrive(sessionId, broadCast);
	}

	public static void onCmdArrive(long sessionId, String fromUserId,
			byte[] cmdMsg) {
		Log.d(TAG, "On Cmd Arrive : session Id = " + sessionId + ", from = "
				+ fromUserId + ", data length = " + cmdMsg.length);
		NetSdkService.onCmdArrive(sessionId, cmdMsg);
	}

	/**
	 * Goes to the same NetSdkService.onCmdArrive as onCmdArrive, so the two kinds of command look
	 * the same downstream.
	 */
	public static void onCmdArriveEx(long sessionId, String fromUserId,
			byte[] cmdMsg) {
		Log.d(TAG, "On Cmd Arrive Ex : session Id = " + sessionId + ", from = "
				+ fromUserId + ", data length = " + cmdMsg.length);
		NetSdkService.onCmdArrive(sessionId, cmdMsg);
	}

	/**
	 * Returns NetSdkService's int unchanged to the caller. The log decodes the whole contentInfo
	 * array with the default charset, not just the first contentInfoLen bytes.
	 */
	public static int onDataArriveBegin(long sessionId, String fromUserId,
			byte[] contentInfo, int contentInfoLen) {
		Log.d(TAG, "on Data Arrive Begin : session Id = " + sessionId
				+ ", from = " + fromUserId + ", info = "
				+ new String(contentInfo) + ", data length = " + contentInfoLen);
		return NetSdkService.onDataArriveBegin(sessionId, contentInfo,
				contentInfoLen);
	}

	public static void onDataArriveComplete(long sessionId, byte[] buf) {
		Log.d(TAG, "On Data Arrive Complete : session Id = " + sessionId
				+ ", data length = " + buf.length);
		NetSdkService.onDataArriveComplete(sessionId, buf);
	}

	/**
	 * Only the total is logged, but both lengths are forwarded.
	 */
	public static void onDataArriveProgress(long sessionId,
			int totalTransferedLength, int curTransferedLength) {
		Log.d(TAG, "On Data Arrive Progress : session Id = " + sessionId
				+ ", totalSize = " + totalTransferedLength);
		NetSdkService.onDataArriveProgress(sessionId, totalTransferedLength,
				curTransferedLength);
	}

	public static void onDataArriveException(long sessionId, int errCode,
			String errMsg) {
		Log.d(TAG, "On Data Arrive Exception : session Id = " + sessionId
				+ ", errCode = " + errCode + ", errMsg = " + errMsg);
		NetSdkService.onDataArriveException(sessionId, errCode, errMsg);
	}

	/**
	 * fromUserId is neither logged nor forwarded. The int that NetSdkService returns is passed
	 * straight back.
	 */
	public static int onFileArriveBegin(long sessionId, String fromUserId,
			String filePath, byte[] contentInfo, int fileSize) {
		Log.d(TAG, "On File Arrive Begin : session Id = " + sessionId
				+ ", file path = " + filePath + ", file size = " + fileSize);
		return NetSdkService.onFileArriveBegin(sessionId, filePath,
				contentInfo, fileSize);
	}

	public static void onFileArriveProgress(long sessionId, int fileSize,
			int curTransferedLength) {
		Log.d(TAG, "On File Arrive Progress : session Id = " + sessionId
				+ ", file size = " + fileSize + ", recv size = "
				+ curTransferedLength);
		NetSdkService.onFileArriveProgress(sessionId, fileSize,
				curTransferedLength);
	}

	public static void onFileArriveComplete(long sessionId, String filePath) {
		Log.d(TAG, "On File Arrive Complete : session Id = " + sessionId
				+ ", file path = " + filePath);
		NetSdkService.onFileArriveComplete(sessionId, filePath);
	}

	public static void onFileArriveException(long sessionId, int errCode,
			String errMsg) {
		Log.d(TAG, "on File Arrive Exception : sessionId = " + sessionId
				+ ", errCode = " + errCode + ", errMsg = " + errMsg);
		NetSdkService.onFileArriveException(sessionId, errCode, errMsg);
	}

	public static void onConnectionClosed(int errCode) {
		Log.d(TAG, "on connection closed : errCode = " + errCode);
		NetSdkService.onConnectionClosed(errCode);
	}

	/**
	 * Only logs; no service method is called.
	 */
	public static void onNetworkAvaialble() {
		Log.d(TAG, "onNetworkAvaialble");
	}

	/**
	 * Reports the connection to NetSdkService with a null argument.
	 */
	public static void onConnectionAvaialble() {
		Log.d(TAG, "onConnectionAvaialble");
		NetSdkService.onConnected(null);
	}

	public static void onNetworkCongestion(int level) {
		Log.d(TAG, "onNetworkCongestion : status = " + level);
		NetSdkService.onNetworkCongestion(level);
	}

	public static void onServiceClosed(int errCode) {
		 Log.d(TAG, "onServiceClosed : errCode = " + errCode);
		 NetSdkService.onServiceClosed(errCode);
	}
}
