/*
 * Bridges a native messaging library to Java. A static initializer loads three shared libraries
 * and then calls native_class_init. Native methods start and stop the service, join a channel and
 * send commands, data and files, while static on* callbacks receive events. Most callbacks only
 * log; command arrival, file transfer events and connection changes go on to CommunicationModule,
 * and file begin also posts a FileArriveBeginEvent. Shared static state holds the latest file
 * session and its start time for timing logs, plus the connection flag and peer list read by
 * getServiceConnected and getTeacher.
 */
package com.nd.eci.sdk.lib;

import com.nd.pad.nett.simpleassistant.event.FileArriveBeginEvent;
import com.nd.pad.nett.simpleassistant.module.CommunicationModule;
import com.nd.pad.nett.simpleassistant.utils.SDKLogUtil;
import com.nd.pad.nett.simpleassistant.utils.StringUtils;

public class libassistantsdk {
	private final static String TAG = libassistantsdk.class.getSimpleName();

	/**
	 * Set only after native_class_init returns, so a later initJNI call just logs a warning.
	 */
	private static boolean mAlreadyInitJNI = false;
	private static String[] teacher;
	/**
	 * Set by onConnectionAvaialble and cleared only by onServiceClosed; onConnectionClosed leaves
	 * it unchanged.
	 */
	private static boolean connected;
	/**
	 * Start time and session id of the most recent file begin; a newer begin overwrites both, so
	 * only that session gets elapsed-time logs.
	 */
	private static long fileBeginTime = 0;
	private static long curFileSession = 0;

	static {
		// Runs when the class is first initialized, so the libraries are loaded before any native
		// method is used.
		initJNI();
	}

	public static void initJNI() {
		if (mAlreadyInitJNI) {
			SDKLogUtil.w(TAG, "WARNING: Already Init JNI!");
		} else {
			// A load failure is logged and not rethrown, and control still reaches
			// native_class_init below.
			try {
				System.loadLibrary("gnustl_shared");
				System.loadLibrary("protobuf");
				System.loadLibrary("sdk");
			} catch (UnsatisfiedLinkError ule) {
				SDKLogUtil.e(TAG, "WARNING: Could not load library libJNI.so!");
				SDKLogUtil.e(TAG, "UnsatisfiedLinkError : " + ule);
			} catch (Exception e) {
				SDKLogUtil.e(TAG, "Exception In Initializer Error.");
				SDKLogUtil.e(TAG, "Exception : " + e);
			} catch (NoClassDefFoundError e) {
				SDKLogUtil.e(TAG, "Exception In Initializer Error.");
				SDKLogUtil.e(TAG, "Exception : " + e);
			}
			native_class_init();
			SDKLogUtil.d(TAG, "native_class_init() finished");

			mAlreadyInitJNI = true;
		}
	}

	public static boolean isInitJNI() {
		return mAlreadyInitJNI;
	}

	/**
	 * 发送进度回调
	 * 
	 * @param userId
	 *            发送给哪一些ID的空,进度回调统一到会话级别
	 * @param progress
	 *            对应上面pid的空发送的进度
	 */
	public static void onSendProgress(long sessionId, String[] userId, int[] progress) {
		// Only the first user and progress are logged, and only when both arrays are non-empty;
		// both must be non-null.
		if (userId.length > 0 && progress.length > 0) {
			SDKLogUtil.d(TAG, "on Send Progress : session Id = " + sessionId + ", user Id = " + userId[0] + ", progress = " + progress[0]);
		}
	}

	/**
	 * 发送异常回调
	 */
	public static void onSendException(long sessionId, String userId, int errCode, String errMsg) {
		SDKLogUtil.d(TAG, "on Send Exception : session Id = " + sessionId + ", user Id = " + userId + ", errCode = " + errCode + ", errMsg = " + errMsg);

	}

	/**
	 * 发送完成回调
	 */
	public static void onSendComplete(long sessionId, String userId) {
		SDKLogUtil.d(TAG, "on Send Complete : session Id = " + sessionId + ", user Id = " + userId);
	}

	/**
	 * 广播通知回调
	 */
	public static void onBroadcastArrive(long sessionId, byte[] msg) {
		// msg must be non-null, since its length is logged.
		SDKLogUtil.d(TAG, "on Broadcast Arrive : session Id = " + sessionId + ", data length = " + msg.length);
	}

	/**
	 * 指令到来
	 */
	public static void onCmdArrive(long sessionId, String from, byte[] msg) {
		SDKLogUtil.d(TAG, "on Cmd Arrive : session Id = " + sessionId + ", from = " + from + ", data length = " + msg.length);
		// Decodes the bytes with the platform default charset and hands the text to
		// CommunicationModule as a finished command.
		CommunicationModule.onCmdFinish(sessionId, new String(msg));
	}

	/**
	 * 指令到来(可携带扩展信息)
	 */
	public static void onCmdArriveEx(long sessionId, String from, byte[] msg) {
		SDKLogUtil.d(TAG, "on Cmd Arrive Ex : session Id = " + sessionId + ", from = " + from + ", data length = " + msg.length);
	}

	/**
	 * 分段数据传输之开始到来
	 * 
	 * @param info
	 *            通用字段，用于携带info
	 * @param dataLen
	 *            为info后面所携带的数据长度
	 */
	public static int onDataArriveBegin(long sessionId, String from, byte[] info, int dataLen) {
		// Logs info decoded with the default charset and answers 1 for every segment.
		SDKLogUtil.d(TAG, "on Data Arrive Begin : session Id = " + sessionId + ", from = " + from + ", info = " + (new String(info))
				+ ", data length = " + dataLen);
		return 1;
	}

	/**
	 * 分段数据传输之完成
	 */
	public static void onDataArriveComplete(long sessionId, byte[] data) {
		SDKLogUtil.d(TAG, "on Data Arrive Complete : session Id = " + sessionId + ", data length = " + data.length);
	}

	/**
	 * 分段数据传输之进度
	 */
	public static void onDataArriveProgress(long sessionId, int totalSize,
			int recvSize) {
		SDKLogUtil.d(TAG, "On Data Arrive Progress : session Id = " + sessionId
				+ ", totalSize = " + totalSize + ", recvSize = " + recvSize);
	}

	/**
	 * 分段数据传输之异常
	 */
	public static void onDataArriveException(long sessionId, int errCode,
			String errMsg) {
		SDKLogUtil.d(TAG, "On Data Arrive Exception : session Id = " + sessionId
				+ ", errCode = " + errCode + ", errMsg = " + errMsg);
	}

	/**
	 * 文件到来之开始
	 * 
	 * @param fileName
	 *            文件名称
	 * @param info
	 *            info 指向一些信息
	 * @param totalSize
	 *            文件大小
	 * @return 处理方式
	 */
	public static int onFileArriveBegin(long sessionId, String from,
			String fileName, byte[] info, int totalSize) {
		// Records the time and session first, so later progress, complete and exception callbacks
		// for this session can log elapsed milliseconds.
		fileBeginTime = System.currentTimeMillis();
		curFileSession = sessionId;
		String fileInfo = new String(info);
		SDKLogUtil.d(TAG, "On File Arrive Begin : session Id = " + sessionId
				+ ", file name = " + fileName + ", file size = " + totalSize
				+ ",file info = " + fileInfo);

		// A blank info string skips the event post, but CommunicationModule is still told about
		// the file below.
		if (!StringUtils.isBlank(fileInfo)){
			new FileArriveBeginEvent(fileName, fileInfo, sessionId).post();
		} else {
			SDKLogUtil.e("bad file info");
		}
		
		CommunicationModule.onFileArriveBegin(sessionId, fileName, new String(
				info), totalSize);
		// 返回类型 1 : 保存文件，SDK内部保存数据
		// 返回类型 2 : 不保存文件，回调中onFileArriveProgress可以统计进度
		// 返回类型 3 : 不保存文件，同时取消传输过程
		return 1;
	}

	/**
	 * 文件到来之进度
	 */
	public static void onFileArriveProgress(long sessionId, int totalSize,
			int recvSize) {
		// A session other than the latest begun one is logged without timing; either way the
		// progress goes on to CommunicationModule.
		if(sessionId == curFileSession) {
			SDKLogUtil.d(TAG, "On File Arrive Progress : session Id = "
					+ sessionId + ", file size = " + totalSize + ", recv size = "
					+ recvSize + ", time = " + (System.currentTimeMillis() - fileBeginTime) + " ms");
		} else {
			SDKLogUtil.d(TAG, "On File Arrive Progress : session Id = "
					+ sessionId + ", file size = " + totalSize + ", recv size = "
					+ recvSize + ", havn't start?");
		}
		CommunicationModule.onFileArriveProgress(sessionId, totalSize, recvSize);
	}

	/**
	 * 文件到来之完毕
	 */
	public static void onFileArriveComplete(long sessionId, String filePath) {
		// Example: a begin at 1000 ms and a completion at 4500 ms log 3500 ms. Resetting
		// curFileSession to 0 makes any later callback for this session log the no-start message.
		if(sessionId == curFileSession) {
			SDKLogUtil.d(TAG, "On File Arrive Complete : session Id = "
					+ sessionId + ", file path = " + filePath
					+ ", time = " + (System.currentTimeMillis() - fileBeginTime) + " ms");
			curFileSession = 0;
		} else {
			SDKLogUtil.d(TAG, "On File Arrive Complete : session Id = "
					+ sessionId + ", file path = " + filePath
					+ ",  havn't start?");
		}
		CommunicationModule.onFileArriveComplete(sessionId, filePath);
	}

	/**
	 * 文件到来之异常
	 */
	public static void onFileArriveException(long sessionId, int errCode,
			String errMsg) {
		// Unlike completion, an exception leaves curFileSession set, so later callbacks for this
		// session still log timing.
		if(sessionId == curFileSession) {
			SDKLogUtil.d(TAG, "On File Arrive Exception : session Id = "
					+ sessionId + ", errCode = " + errCode + ", errMsg = "
					+ errMsg + ", time = " + (System.currentTimeMillis() - fileBeginTime) + " ms");
		} else {
			SDKLogUtil.d(TAG, "On File Arrive Exception : session Id = "
					+ sessionId + ", errCode = " + errCode + ", errMsg = "
					+ errMsg + ", havn't start?");
		}

		CommunicationModule.onFileArriveException(sessionId, errCode, errMsg);
	}

	/**
	 * 连接异常,自动重连
	 */
	public static void onConnectionClosed(int errCode) {
		SDKLogUtil.d(TAG, "onConnectionClosed : errCode = " + errCode);
		// Dropping the peer list makes getTeacher return null until the connection is available
		// again; reConnect then retries the join on a background thread.
		teacher = null;
		reConnect();
	}

	/**
	 * 网络畅通
	 */
	public static void onNetworkAvaialble() {
		SDKLogUtil.d(TAG, "onNetworkAvaialble");
	}

	/**
	 * 连接可用
	 */
	public static void onConnectionAvaialble() {
		SDKLogUtil.d(TAG, "onConnectionAvaialble");
		connected = true;
		// A fresh one-element array is built on each connection and passed to CommunicationModule;
		// getTeacher returns this same array.
		teacher = new String[] { "teacher" };
		CommunicationModule.onConnect(teacher);
	}

	/**
	 * 网络堵塞
	 */
	public static void onNetworkCongestion(int status) {
		SDKLogUtil.d(TAG, "onNetworkCongestion : status = " + status);
	}

	public static void onServiceClosed(int errCode) {
		// Clears the flag read by getServiceConnected before notifying CommunicationModule.
		SDKLogUtil.d(TAG, "onServiceClosed : errCode = " + errCode);
		connected = false;
		CommunicationModule.onDisconnect();
	}

	/**
	 * Logs the requested size and frame rate and returns true.
	 */
	public static boolean startScreenCast(int width, int height, int framerate) {
		SDKLogUtil.d(TAG, "startScreenCast : width = " + width + ", height = "
				+ height + ", framerate = " + framerate);
		return true;
	}
	
	public static boolean stopScreenCast() {
		SDKLogUtil.d(TAG, "stopScreenCast ");
		return true;
	}

	/**
	 * 创建会话ID
	 */
	public static native long native_createSessionID();

	/**
	 * 启动服务
	 * @param host
	 * 			服务器IP
	 * @param port
	 * 			服务器端口
	 * @return 启动服务是否成功
	 */
	public static native boolean native_start(String host, int port);

	/**
	 * 设置日志路径和账号
	 * @param logPath
	 * 			日志路径
	 * @param strID
	 * 			账号ID
	 */
	public static native void native_setLogPathAndName(String logPath, String strID);

	/**
	 * 设置局域网广播端口
	 * @param port
	 * 		端口号
	 */
	public static native void native_setBroadcastPort(int port);

	/**
	 * 停止服务
	 */
	public static native int native_stop();

	/**
	 * 加入一个频道.
	 * @return 调用加入频道对应用层是否成功
	 */
	public static native boolean native_join();

	/**
	 * 退出频道.
	 * @return 调用退出频道对应用层是否成功
	 */
	public static native boolean native_disJoin();

	/**
	 * 暂停一个传输过程
	 * @param sessionID
	 *          会话ID 
	 */
	public static native void native_pauseSession(long sessionID);
	
	/**
	 * 恢复一个传输会话
	 * @param sessionID
	 *   		会话iD
	 */
	public static native void native_resumeSession(long sessionID);
	
	/**
	 * 取消一个发送文件/或者结束一个文件的接收
	 * @param sessionID
	 * 		会话ID
	 */
	public static native void native_cancel(long sessionID);

	/**
	 * 发送一个指令
	 * @param sessionID
	 * 			会话ID
	 */
	public static native long native_sendCmd(long sessionID, String[] pid, byte[] data, int dataLen, int max);

	/**
	 * 发送一个扩展指令
	 * @param id
	 *          会话ID
	 * @param pid
	 *          发送的目的群
	 */
	public static native long native_sendCmdEx(long id, String[] pid, byte[] data, int dataLen,
			int max);

	/**
	 * 发送一段数据
	 * @param id
	 *         会话ID
	 * @param pid
	 *        发送的目的群
	 */
	public static native long native_sendData(long id, String[] pid, byte[] infoData, int infoDataLen,
			byte[] data, int dataLen, int max);
	
	/**
	 * 发送一个文件
	 * @param sessionID
	 *          会话ID
	 */
	public static native long native_sendFile(long sessionID, String[] pid,
			String fileName, byte[] info, int infoLen, int max);

	/**
	 * 取消一个接收
	 * @param sessionID
	 * 			会话ID
	 */
	public static native int native_cancelReceive(long sessionID);

	/**
	 * 设置接收文件的保存路径
	 * @param path
	 * 			路径
	 */
	public static native int native_setRecvFilePath(String path);

	/**
	 * 获取当前时间戳
	 */
	public static native long native_getCurrentTimeStamp();
	
	/**
	 * 推送屏幕数据
	 * @param data
	 * 		屏幕捕捉到的数据
	 * @param nLength
	 * 		数据长度
	 */
	public static native long native_sendScreenVideoStream(byte[] data,
			int nLength);

	/**
	 * Called only from initJNI, after the library load attempts.
	 */
	private static native void native_class_init();

	public static void reConnect() {
		// Each call starts a new thread that waits one second and then calls native_join once; an
		// interrupted sleep is ignored and the join still runs. The join result is not checked, so
		// no further retry follows from here.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SDKLogUtil.d(TAG, " reConnecting ...");
				try{
					Thread.sleep(1000);
				} catch(Exception ex) {
					
				}
				native_join();
			}
		}).start();
	}

	/**
	 * Returns the flag as last set by the connection callbacks; it does not query native state.
	 */
	public static boolean getServiceConnected() {
		return connected;
	}

	/**
	 * Returns the shared array itself, or null before the first connection and after a closed
	 * connection.
	 */
	public static String[] getTeacher() {
		return teacher;
	}
}
