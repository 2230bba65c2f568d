/*
 * Singleton bridge that forwards every network operation to the AdHocManager singleton. Outgoing
 * commands and data follow one pattern: clamp the timeout to 2147483, encode the NetworkMessage
 * into bytes with NetworkMessageConvertor, then pass them to AdHocManager. AdHocManager returns a
 * long session id, and that id is what cancelSend, pauseSession and resumeSession take. The four
 * receive-side listeners are only stored and exposed through getters; no method here calls them.
 */
package com.nd.pad.icr.network;

import android.content.Context;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IConnectionChangeListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.bridge.network.INetworkBridge;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.network.adhoc.AdHocManager;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

/** 创建到底的网络模块，用于调用底层AdHoc */
public class NetworkManager implements INetworkBridge {
	private static LogTag[] TAG = new LogTag[] { LogTag.AD_HOC };

	/** 单例 */
	private static NetworkManager sInstance = new NetworkManager();

	/** 控制命令接受监听器 */
	private ICommandReceivedListener commandReceivedListener;

	/** 批量数据接受监听器 */
	private IDataReceivedListener dataReceivedListener;

	/** 文件接收监听器 */
	private IFileReceiveListener fileReceiveListener;

	/** adhoc网络状态监听器 */
	private IConnectionChangeListener connectionChangedListener;

	/** 单例模式 */
	private NetworkManager() {
	}

	/** 单例模式 */
	public static NetworkManager getInstance() {
		return sInstance;
	}

	/**
	 * 初始化AdHoc
	 * 
	 * @param context
	 *            初始化需要
	 */
	public void init(Context context) {
		// Only forwards the context; this class keeps no state of its own from it.
		AdHocManager.getInstance().init(context);
	}

	/**
	 * @param teacherId
	 *            网络模块里设置老师ID
	 */
	@Override
	public void setTeacherId(String teacherId) {
		AdHocManager.getInstance().setTeacherId(teacherId);
	}

	@Override
	public long sendCommand(NetworkMessage commandInfo,
			IMessageSendCallback callback) {
		// Uses the upper limit 2147483 as the timeout, the same value that the clamping in the
		// three-argument overload falls back to.
		return sendCommand(commandInfo, 2147483,
				callback);
	}

	@Override
	public long sendData(NetworkMessage dataInfo, byte[] data,
			IMessageSendCallback callback) {
		// Delegates to the four-argument sendData with the maximum timeout of 2147483.
		return sendData(dataInfo, data, 2147483,
				callback);
	}

	@Override
	public long sendCommand(NetworkMessage commandInfo, int timeOut,
			IMessageSendCallback callback) {
		// 超时超出范围时取上限值
		timeOut = (timeOut < 0 || timeOut > 2147483) ? 2147483
				: timeOut;
		// A null commandInfo makes the convertor return null, and that null array is what
		// AdHocManager.sendCmd receives.
		byte[] eciCommandInfo = NetworkMessageConvertor
				.convertToEciMessage(commandInfo);
		return AdHocManager.getInstance()
				.sendCmd(eciCommandInfo, timeOut, callback);
	}

	@Override
	public long sendData(NetworkMessage dataInfo, IMessageSendCallback callback) {
		// Chains through the three-argument overload, which adds a null byte payload, so the data
		// message travels without extra bytes.
		return sendData(dataInfo, 2147483, callback);
	}

	@Override
	public long sendData(NetworkMessage dataInfo, int timeOut,
			IMessageSendCallback callback) {
		return sendData(dataInfo, null, timeOut, callback);
	}

	@Override
	public long sendData(NetworkMessage dataInfo, byte[] data, int timeOut,
			IMessageSendCallback callback) {

		// Same clamping as sendCommand: a negative value such as -1, or anything above the cap
		// such as 3000000, becomes 2147483, while 500 passes unchanged and zero is kept.
		timeOut = (timeOut < 0 || timeOut > 2147483) ? 2147483
				: timeOut;
		byte[] eciDataInfo = NetworkMessageConvertor
				.convertToEciMessage(dataInfo);
		// The encoded message header and the raw payload are passed separately; data is null when
		// this is reached through the shorter overloads.
		return AdHocManager.getInstance().sendData(eciDataInfo, data, timeOut,
				callback);
	}

	@Override
	public void cancelSend(long sessionId) {
		AdHocManager.getInstance().cancelSession(sessionId);
	}

	@Override
	public long getCurrentTimeStamp() {
		return AdHocManager.getInstance().getCurrentTimeStamp();
	}

	@Override
	public void setCommandReceivedListener(ICommandReceivedListener listener) {
		// Replaces any earlier listener; passing null clears it, and only the log line tells the
		// two cases apart.
		this.commandReceivedListener = listener;
		if (listener != null) {
			LogUtils.d(TAG, "CommandReceivedListener set");
		} else {
			LogUtils.d(TAG, "CommandReceivedListener removed");
		}
	}

	@Override
	public void setDataReceivedListener(IDataReceivedListener listener) {
		this.dataReceivedListener = listener;
		if (listener != null) {
			LogUtils.d(TAG, "DataReceivedListener set");
		} else {
			LogUtils.d(TAG, "DataReceivedListener removed");
		}
	}

	@Override
	public void setFileReceiveListener(IFileReceiveListener listener) {
		this.fileReceiveListener = listener;
		if (listener != null) {
			LogUtils.d(TAG, "FileReceiveListener set");
		} else {
			LogUtils.d(TAG, "FileReceiveListener removed");
		}
	}

	@Override
	public void setConnectionChangeListener(IConnectionChangeListener listener) {
		this.connectionChangedListener = listener;
		if (listener != null) {
			LogUtils.d(TAG, "ConnectionChangedListener set");
		} else {
			LogUtils.d(TAG, "ConnectionChangedListener removed");
		}
	}

	@Override
	public void cancelReceive(long sessionId) {
		LogUtils.d(TAG, "cancelReceive sessionId：" + sessionId);
		// Unlike cancelSend, which calls cancelSession, this goes to the receiving side of the
		// session in AdHocManager.
		AdHocManager.getInstance().cancelReceive(sessionId);
	}

	/**
	 * These getters let other code fetch the registered listeners; each returns null if none was
	 * set or if it was removed.
	 */
	public ICommandReceivedListener getCommandReceivedListener() {
		return commandReceivedListener;
	}

	public IDataReceivedListener getDataReceivedListener() {
		return dataReceivedListener;
	}

	public IFileReceiveListener getFileReceiveListener() {
		return fileReceiveListener;
	}

	public IConnectionChangeListener getConnectionChangedListener() {
		return connectionChangedListener;
	}

	@Override
	public void pauseSession(long sessionId) {
		AdHocManager.getInstance().pauseSession(sessionId);
	}

	@Override
	public void resumeSession(long sessionId) {
		AdHocManager.getInstance().resumeSession(sessionId);
	}

}
