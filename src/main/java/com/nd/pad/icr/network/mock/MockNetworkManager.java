/*
 * Stands in for the real network bridge. Outgoing sends are handed to an optional INetHandler and
 * then acknowledged as successful. Incoming commands, data, files and connection changes are
 * replayed from mock event objects to whichever listeners are set. init() must run first: it
 * starts a dedicated HandlerThread whose Handler carries the delayed callbacks, and it registers
 * the singleton with the default EventBus so posted mock events reach the onEventAsync overloads.
 * Those overloads schedule callbacks with the delays each event carries, while the
 * onMockEventReceive overloads deliver them at once on the caller's thread.
 */
package com.nd.pad.icr.network.mock;

import android.os.Handler;
import android.os.HandlerThread;

import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IConnectionChangeListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.bridge.network.INetworkBridge;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class MockNetworkManager implements INetworkBridge {
	
	/**
	 * Sees each outgoing command or data message together with the mock session id that the send
	 * call then returns.
	 */
	public interface INetHandler{
		public void handlerMessage(long seq, NetworkMessage message);
	}
	
	private INetHandler mNetHandler;

	/**
	 * Built eagerly; the private constructor keeps this the only instance, so listeners and
	 * mNetHandler are shared by every caller of getInstance().
	 */
	private static MockNetworkManager sInstance = new MockNetworkManager();

	/**
	 * Each listener is replaced wholesale by its setter; while one is null, the matching callbacks
	 * are skipped but still logged.
	 */
	private ICommandReceivedListener commandReceivedListener;
	private IDataReceivedListener dataReceivedListener;
	private IFileReceiveListener fileReceiveListener;
	IConnectionChangeListener connectionChangedListener;

	/**
	 * Created in init(); any postDelayed below throws NullPointerException if init() has not run
	 * yet.
	 */
	private Handler mockMsgReceivedHandler;

	public void setNetHandler(INetHandler netHandler){
		mNetHandler = netHandler;
	}
	private MockNetworkManager() {
		
	}

	public static MockNetworkManager getInstance() {
		return sInstance;
	}

	public void init() {
		// One looper thread serves every delayed callback, so they run one at a time in order of
		// due time, and callbacks due at the same time run in posting order.
		HandlerThread ht = new HandlerThread("mock-message-handler-thread");
		ht.start();
		mockMsgReceivedHandler = new Handler(ht.getLooper());
		// EventBus calls the onEventAsync overloads for posted MockReceivedCmd, MockReceivedData,
		// MockReceivedFile and MockConnectionChanged events on a background thread, not on the
		// poster's thread.
		EventBus.getDefault().register(this);
	}

	// Mock message receive
	public void onEventAsync(final MockReceivedCmd mockMessage) {
		LogUtils.dNoSave("Mock cmd received : " + mockMessage, LogTag.MOCK_NET);
		// The command is delivered after mockMessage.delay ms with a freshly drawn session id; the
		// event's own sessionId field is not read.
		mockMsgReceivedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (commandReceivedListener != null) {
					commandReceivedListener.onMessageReceived(
							acquireMockSessionId(), mockMessage.message);
				}
			}
		}, mockMessage.delay);
	}
	
	/**
	 * Same delivery as the async overload, but immediate and on the caller's thread, so delay has
	 * no effect.
	 */
	public void onMockEventReceive(MockReceivedCmd mockMessage){
		LogUtils.dNoSave("Mock cmd received : " + mockMessage, LogTag.MOCK_NET);
		if (commandReceivedListener != null) {
			commandReceivedListener.onMessageReceived(
					acquireMockSessionId(), mockMessage.message);
		}
	}

	// Mock data receive
	public void onEventAsync(final MockReceivedData mockData) {
		LogUtils.dNoSave("Mock data received : " + mockData, LogTag.MOCK_NET);
		// A null payload counts as size 0, so every progress report is 0 and onSuccess receives
		// null.
		final int totalSize = mockData.data != null ? mockData.data.length : 0;

		// OnBegin
		mockMsgReceivedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.dNoSave("Mock data received onBegin", LogTag.MOCK_NET);
				if (dataReceivedListener != null) {
					dataReceivedListener.onBegin(mockData.sessionId,
							mockData.dataInfo, totalSize);
				}
			}
		}, mockData.dataDelay);

		// OnProgress
		long delay = mockData.dataDelay;
		// Progress is reported only for at least two steps and a positive interval; otherwise the
		// result is posted at dataDelay + progressInterval.
		if (mockData.progressCount >= 2 && mockData.progressInterval > 0) {
			// Integer division: with 7 bytes and a count of 2 the step is 3, so the last report is
			// 6, not 7.
			final int progress = totalSize / mockData.progressCount;
			// Runs progressCount + 1 times starting from 0; with 10 bytes, count 2, interval 1000
			// and dataDelay 0, onBegin fires at 0 ms, progress 0, 5 and 10 at 1000, 2000 and 3000
			// ms, and the result at 4000 ms.
			for (int i = 0; i <= mockData.progressCount; i++) {
				final int received = i * progress;
				delay += mockData.progressInterval;
				mockMsgReceivedHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtils.dNoSave("Mock data received onProgress "
								+ received, LogTag.MOCK_NET);
						if (dataReceivedListener != null) {
							dataReceivedListener.onProgress(mockData.sessionId,
									totalSize, received);
						}
					}
				}, delay);
			}
		}

		// On finish result
		mockMsgReceivedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The result comes one interval after the last progress post; success picks
				// onSuccess with the payload, otherwise onFail.
				if (mockData.success) {
					LogUtils.dNoSave("Mock data received onSuccess",
							LogTag.MOCK_NET);
					if (dataReceivedListener != null) {
						dataReceivedListener.onSuccess(mockData.sessionId,
								mockData.data);
					}
				} else {
					LogUtils.dNoSave("Mock data received onFail",
							LogTag.MOCK_NET);
					if (dataReceivedListener != null) {
						dataReceivedListener.onFail(mockData.sessionId);
					}
				}
			}
		}, mockData.progressInterval + delay);
	}
	
	/**
	 * Immediate, caller-thread version: the delays are still summed but never used for timing.
	 */
	public void onMockEventReceive(MockReceivedData mockData){
		LogUtils.dNoSave("Mock data received : " + mockData, LogTag.MOCK_NET);
		final int totalSize = mockData.data != null ? mockData.data.length : 0;
		LogUtils.dNoSave("Mock data received onBegin", LogTag.MOCK_NET);
		if (dataReceivedListener != null) {
			dataReceivedListener.onBegin(mockData.sessionId,
					mockData.dataInfo, totalSize);
		}
		
		long delay = mockData.dataDelay;
		if (mockData.progressCount >= 2 && mockData.progressInterval > 0) {
			final int progress = totalSize / mockData.progressCount;
			for (int i = 0; i <= mockData.progressCount; i++) {
				final int received = i * progress;
				delay += mockData.progressInterval;
				LogUtils.dNoSave("Mock data received onProgress "
						+ received, LogTag.MOCK_NET);
				if (dataReceivedListener != null) {
					dataReceivedListener.onProgress(mockData.sessionId,
							totalSize, received);
				}
			}
		}

		if (mockData.success) {
			LogUtils.dNoSave("Mock data received onSuccess",
					LogTag.MOCK_NET);
			if (dataReceivedListener != null) {
				
				// On success the listener hears onBegin and a full-size onProgress a second time
				// just before onSuccess.
				dataReceivedListener.onBegin(mockData.sessionId, mockData.dataInfo, totalSize);
				dataReceivedListener.onProgress(mockData.sessionId, totalSize, totalSize);
				dataReceivedListener.onSuccess(mockData.sessionId,
						mockData.data);
			}
		} else {
			LogUtils.dNoSave("Mock data received onFail",
					LogTag.MOCK_NET);
			if (dataReceivedListener != null) {
				dataReceivedListener.onFail(mockData.sessionId);
			}
		}
	}

	// Mock file receive
	public void onEventAsync(final MockReceivedFile mockFile) {
		LogUtils.dNoSave("Mock file received : " + mockFile, LogTag.MOCK_NET);

		// OnBegin
		mockMsgReceivedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.dNoSave("Mock file received onBegin", LogTag.MOCK_NET);
				if (fileReceiveListener != null) {
					fileReceiveListener.onBegin(mockFile.sessionId,
							mockFile.filePath, mockFile.fileSize,
							mockFile.fileInfo);
				}
			}
		}, mockFile.delay);

		// When needToReceive is false, only onBegin is scheduled; no progress or result follows.
		if (!mockFile.needToReceive) {
			return;
		}

		// OnProgress
		long delay = mockFile.delay;
		if (mockFile.progressCount >= 2 && mockFile.progressInterval > 0) {
			// Same step rule as for data, based on fileSize; a fileSize of 0 gives all-zero
			// reports.
			final int progress = mockFile.fileSize / mockFile.progressCount;
			for (int i = 0; i <= mockFile.progressCount; i++) {
				final int received = i * progress;
				delay += mockFile.progressInterval;
				mockMsgReceivedHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtils.dNoSave("Mock file received onProgress "
								+ received, LogTag.MOCK_NET);
						if (fileReceiveListener != null) {
							fileReceiveListener.onProgress(mockFile.sessionId,
									mockFile.fileSize, received);
						}
					}
				}, delay);
			}
		}

		// On finish result
		mockMsgReceivedHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mockFile.success) {
					LogUtils.dNoSave("Mock file received onSuccess",
							LogTag.MOCK_NET);
					if (fileReceiveListener != null) {
						fileReceiveListener.onSuccess(mockFile.sessionId,
								mockFile.filePath);
					}
				} else {
					LogUtils.dNoSave("Mock file received onFail",
							LogTag.MOCK_NET);
					if (fileReceiveListener != null) {
						// The failure code is fixed at -1 because the event carries no field for
						// it.
						fileReceiveListener.onFail(mockFile.sessionId, -1);
					}
				}
			}
		}, mockFile.progressInterval + delay);

	}
	
	/**
	 * Immediate, caller-thread twin of the file overload; needToReceive still stops it after
	 * onBegin.
	 */
	public void onMockEventReceive(MockReceivedFile mockFile){
		LogUtils.dNoSave("Mock file received : " + mockFile, LogTag.MOCK_NET);

		// OnBegin
		
				LogUtils.dNoSave("Mock file received onBegin", LogTag.MOCK_NET);
				if (fileReceiveListener != null) {
					fileReceiveListener.onBegin(mockFile.sessionId,
							mockFile.filePath, mockFile.fileSize,
							mockFile.fileInfo);
				}

		if (!mockFile.needToReceive) {
			return;
		}

		// OnProgress
		long delay = mockFile.delay;
		// Progress and result here reach the listener back to back, since delay is summed but
		// never waited on.
		if (mockFile.progressCount >= 2 && mockFile.progressInterval > 0) {
			final int progress = mockFile.fileSize / mockFile.progressCount;
			for (int i = 0; i <= mockFile.progressCount; i++) {
				final int received = i * progress;
				delay += mockFile.progressInterval;
				LogUtils.dNoSave("Mock file received onProgress "
						+ received, LogTag.MOCK_NET);
				if (fileReceiveListener != null) {
					fileReceiveListener.onProgress(mockFile.sessionId,
							mockFile.fileSize, received);
				}
			}
		}

		// On finish result
		if (mockFile.success) {
			LogUtils.dNoSave("Mock file received onSuccess",
					LogTag.MOCK_NET);
			if (fileReceiveListener != null) {
				fileReceiveListener.onSuccess(mockFile.sessionId,
						mockFile.filePath);
			}
		} else {
			LogUtils.dNoSave("Mock file received onFail",
					LogTag.MOCK_NET);
			if (fileReceiveListener != null) {
				fileReceiveListener.onFail(mockFile.sessionId, -1);
			}
		}
	}

	// Mock connection change
	public void onEventAsync(MockConnectionChanged mockMessage) {
		// Type 0 connects and 1 disconnects the given teacherId, 2 reports congestion, and any
		// other value does nothing.
		switch (mockMessage.type) {
		case 0:
			LogUtils.dNoSave(
					"Mock connect to : " + mockMessage.teacherId,
					LogTag.MOCK_NET);
			if (connectionChangedListener != null)
				connectionChangedListener.onConnected(mockMessage.teacherId);
			break;
		case 1:
			LogUtils.dNoSave(
					"Mock disconnect from : " + mockMessage.teacherId,
					LogTag.MOCK_NET);
			if (connectionChangedListener != null)
				connectionChangedListener
						.onDisconnected(mockMessage.teacherId);
			break;
		case 2:
			// nextInt(3) picks a status of 0, 1 or 2 at random, independent of the event's
			// contents.
			final int status = new Random().nextInt(3);
			LogUtils.dNoSave("Mock congestion to : " + status,
					LogTag.MOCK_NET);
			if (connectionChangedListener != null)
				connectionChangedListener.onNetworkCongestion(status);
		default:
			break;
		}
	}

	/**
	 * Delayed acknowledgement: with a callback it posts onSendComplete(success, 0) to the handler
	 * thread after delay ms; with no callback, nothing is scheduled or logged.
	 */
	private void mockMessageSent(final long sessionId,
			final IMessageSendCallback callback, final boolean success,
			long delay) {
		if (callback != null) {
			mockMsgReceivedHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.dNoSave("Mock message sent, sessionId = "
							+ sessionId, LogTag.MOCK_NET);
					callback.onSendComplete(success, 0);
				}
			}, delay);
		}
	}

	/**
	 * Immediate acknowledgement on the caller's thread, delivered before the calling send method
	 * returns.
	 */
	private void mockMessageSent(final long sessionId,
			final IMessageSendCallback callback, final boolean success) {
		if (callback != null) {
			LogUtils.dNoSave("Mock message sent, sessionId = " + sessionId,
					LogTag.MOCK_NET);
			callback.onSendComplete(success, 0);
		}
	}

	// ///////////////////// INetworkBridge methods
	public long acquireMockSessionId() {
		// Math.random() is below 1, so the id falls in 0..Long.MAX_VALUE; each call draws anew and
		// keeps no record of earlier ids.
		long mockSessionId = (long) (Math.random() * Long.MAX_VALUE);
		return mockSessionId;
	}

	@Override
	public void setTeacherId(String teacherId) {

	}

	@Override
	public long sendCommand(NetworkMessage message,
			IMessageSendCallback callback) {
		// Delegates with a fixed timeout; the returned value is the session id from the
		// three-argument overload.
		return sendCommand(message, 2147483, callback);
	}

	@Override
	public long sendData(NetworkMessage dataInfo, byte[] data,
			IMessageSendCallback callback) {

		return sendData(dataInfo, data, 2147483, callback);
	}

	@Override
	public long sendCommand(NetworkMessage message, int timeOut,
			IMessageSendCallback callback) {
		// mNetHandler receives the id and message before the callback fires, so it always sees a
		// send first.
		long session = acquireMockSessionId();
		if(mNetHandler != null){
			mNetHandler.handlerMessage(session, message);
		}
		// Commands are acknowledged as successful synchronously, before this method returns the
		// session id.
		mockMessageSent(session, callback, true);
		LogUtils.dNoSave("Mock cmd sending, sessionId = " + session,
				LogTag.MOCK_NET);
		return session;
	}

	@Override
	public long sendData(NetworkMessage message, IMessageSendCallback callback) {
		// Passes the message on alone, so it reaches the overload that has no payload bytes.
		return sendData(message, 2147483, callback);
	}

	@Override
	public long sendData(NetworkMessage message, int timeOut,
			IMessageSendCallback callback) {
		long session = acquireMockSessionId();
		if(mNetHandler != null){
			mNetHandler.handlerMessage(session, message);
		}
		// Data sends are acknowledged as successful 1000 ms later on the handler thread, after
		// this method has already returned the session id.
		mockMessageSent(session, callback, true, 1000);
		LogUtils.dNoSave("Mock data sending, sessionId = " + session,
				LogTag.MOCK_NET);
		return session;
	}

	@Override
	public long sendData(NetworkMessage dataInfo, byte[] data, int timeOut,
			IMessageSendCallback callback) {
		// mNetHandler sees the message (not the payload bytes) at once; the callback comes 1000 ms
		// later on the handler thread.
		long session = acquireMockSessionId();
		if(mNetHandler != null){
			mNetHandler.handlerMessage(session, dataInfo);
		}
		mockMessageSent(session, callback, true, 1000);
		LogUtils.dNoSave("Mock data sending, sessionId = " + session,
				LogTag.MOCK_NET);
		return session;
	}

	@Override
	public void cancelSend(long sessionId) {

	}

	@Override
	public long getCurrentTimeStamp() {
		return System.currentTimeMillis();
	}

	@Override
	public void setCommandReceivedListener(ICommandReceivedListener listener) {
		// Callbacks already posted read this field when they run, so a listener set or cleared now
		// affects them too.
		this.commandReceivedListener = listener;
		if (listener != null) {
			LogUtils.dNoSave("Command receive listener set",
					LogTag.MOCK_NET);
		} else {
			LogUtils.dNoSave("Command receive listener removed",
					LogTag.MOCK_NET);
		}
	}

	@Override
	public void setDataReceivedListener(IDataReceivedListener listener) {
		this.dataReceivedListener = listener;
		if (listener != null) {
			LogUtils.dNoSave("Data receive listener set", LogTag.MOCK_NET);
		} else {
			LogUtils.dNoSave("Data receive listener removed",
					LogTag.MOCK_NET);
		}
	}

	@Override
	public void setFileReceiveListener(IFileReceiveListener listener) {
		this.fileReceiveListener = listener;
		if (listener != null) {
			LogUtils.dNoSave("File receive listener set", LogTag.MOCK_NET);
		} else {
			LogUtils.dNoSave("File receive listener removed",
					LogTag.MOCK_NET);
		}
	}

	@Override
	public void setConnectionChangeListener(IConnectionChangeListener listener) {
		this.connectionChangedListener = listener;
		if (listener != null) {
			LogUtils.dNoSave("Connection change listener set",
					LogTag.MOCK_NET);
		} else {
			LogUtils.dNoSave("Connection change listener removed",
					LogTag.MOCK_NET);
		}
	}

	@Override
	public void cancelReceive(long sessionId) {

	}

	@Override
	public void pauseSession(long sessionId) {

	}

	@Override
	public void resumeSession(long sessionId) {

	}

}
