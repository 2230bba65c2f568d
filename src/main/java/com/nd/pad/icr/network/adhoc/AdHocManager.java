/*
 * Keeps one process-wide bridge to a bound ad hoc network service reached over Binder. The
 * constructor starts the service, init binds to it, and onServiceConnected then starts it with the
 * saved teacher ip and port, joins, or replays a connected report. Service events arrive on binder
 * threads in mNetCallback, are logged under a lock on mMsgHandler, and are re-posted to that
 * handler, where the current NetworkManager listeners are called. Outgoing sends register their
 * IMessageSendCallback in mSendCallbacks under the id from createSessionId; a completion, a send
 * exception, an id mismatch or a thrown exception removes it. When the service process is lost,
 * onServiceDisconnected fails pending receives and sends and reports a disconnect.
 */
package com.nd.pad.icr.network.adhoc;

import static com.nd.pad.icr.exception.ExceptionSubmitConstant.InfoKey.NETWORK_STATE;
import static com.nd.pad.icr.exception.ExceptionSubmitConstant.Reason.CALL_NETWORK_SERVICE_FAILED;
import static com.nd.pad.icr.exception.ExceptionSubmitConstant.Reason.CAN_NOT_CREATE_SESSION_ID;
import static com.nd.pad.icr.exception.ExceptionSubmitter.buildInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.FileReceiveCode;
import com.nd.pad.icr.bridge.network.ICommandReceivedListener;
import com.nd.pad.icr.bridge.network.IConnectionChangeListener;
import com.nd.pad.icr.bridge.network.IDataReceivedListener;
import com.nd.pad.icr.bridge.network.IFileReceiveListener;
import com.nd.pad.icr.bridge.network.IMessageSendCallback;
import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ActType;
import com.nd.pad.icr.network.NetworkManager;
import com.nd.pad.icr.network.NetworkMessageConvertor;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.dialog.DebugInfoHelper;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 自组网服务管理类
 */
public class AdHocManager {

    /**
     * Single-tag array passed to every LogUtils call here, so all of this class's output carries
     * the ad hoc tag.
     */
    private static LogTag[] TAG = { LogTag.AD_HOC };

    /**
     * Written by onConnected and onDisconnected on binder threads and read only when building the
     * report for a failed session id request; volatile so that read sees the latest value without
     * a lock.
     */
    private volatile boolean isConnected = false;

    /** 自组网服务回调接口 */
    private INetSdkCallback.Stub mNetCallback = new INetSdkCallback.Stub() {

        // Service error codes: ECI_SESSION_CANCEL and ECI_SESSION_REPLACED turn a data receive
        // failure into onCancel instead of onFail, and TIME_OUT turns a send exception into
        // onTimeOut instead of onSendComplete(false, code).
        private static final int ECI_SESSION_CANCEL = -18;
        private static final int ECI_SESSION_REPLACED = -19;
        private static final int TIME_OUT = -11;

        /** 网络服务连接成功 */
        @Override
        public void onConnected(final String teacherId) throws RemoteException {
            // The flag is set outside the lock and only feeds failure reports. Every callback in
            // this stub holds the mMsgHandler monitor, so work from concurrent binder threads is
            // logged and posted one callback at a time.
            isConnected = true;
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "网络已连接, teacherId = " + teacherId);
                DebugInfoHelper.updateNetworkState(DebugInfoHelper.NetworkState.GOOD);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read from NetworkManager when the runnable runs on the
                        // handler thread, not when the event arrives, so a listener set in between
                        // still gets the event; a null listener drops it.
                        IConnectionChangeListener ccl = NetworkManager.getInstance().getConnectionChangedListener();
                        if (ccl != null) {
                            ccl.onConnected(teacherId);
                        }
                    }
                });
            }
        }

        /** 网络服务断开连接 */
        @Override
        public void onDisconnected(final String teacherId, final int reason) throws RemoteException {
            // Cleared before the post, so a session id failure reported from here on records a
            // disconnected state even before listeners hear of it.
            isConnected = false;
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "网络断开, teacherId = " + teacherId + ", reason = " + reason);
                DebugInfoHelper.updateNetworkState(DebugInfoHelper.NetworkState.DISCONNECTED);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IConnectionChangeListener ccl = NetworkManager.getInstance().getConnectionChangedListener();
                        if (ccl != null) {
                            ccl.onDisconnected(teacherId);
                        }
                    }
                });
            }
        }

        /** 收到指令 */
        @Override
        public void onCmdArrive(final long sessionId, byte[] data) throws RemoteException {
            synchronized (mMsgHandler) {
                // Parsing happens on the binder thread so the log can show the message; the parsed
                // value is handed to the listener as the convertor returned it, with no null check
                // in this path.
                final NetworkMessage nm = NetworkMessageConvertor.convertToNetworkMessage(data);
                LogUtils.d(TAG, "收到指令, sessionId = " + sessionId + ", nm = " + nm + ", dataLen = "
                        + (data != null ? data.length : 0));
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ICommandReceivedListener listener = NetworkManager.getInstance().getCommandReceivedListener();
                        if (listener != null) {
                            listener.onMessageReceived(sessionId, nm);
                        }
                    }
                });
            }
        }

        /** 收到广播 */
        @Override
        public void onBroadcastArrive(final long sessionId, byte[] data) throws RemoteException {
            synchronized (mMsgHandler) {
                // Broadcasts go through the same command listener as onCmdArrive, so a receiver
                // can tell them apart only by sessionId and message content.
                final NetworkMessage nm = NetworkMessageConvertor.convertToNetworkMessage(data);
                LogUtils.d(TAG, "收到广播, 按指令处理, sessionId = " + sessionId + ", nm = " + nm + ", dataLen = "
                        + (data != null ? data.length : 0));
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ICommandReceivedListener listener = NetworkManager.getInstance().getCommandReceivedListener();
                        if (listener != null) {
                            listener.onMessageReceived(sessionId, nm);
                        }
                    }
                });
            }
        }

        /** 开始接收数据 */
        @Override
        public int onDataArriveBegin(final long sessionId, byte[] dataInfo, final int totalSize) throws RemoteException {
            synchronized (mMsgHandler) {
                // Unlike most callbacks, this one answers the service synchronously, and the
                // return code decides the transfer before any listener runs. An unparsable
                // description cancels the receive and returns ERROR_INVALID_DATAINFO.
                final NetworkMessage nm = NetworkMessageConvertor.convertToNetworkMessage(dataInfo);
                if (nm == null) {
                    LogUtils.e(TAG, "数据接收开始异常, 数据描述信息无效");
                    cancelReceive(sessionId);
                    return DataReceiveCode.ERROR_INVALID_DATAINFO.getCode();
                } else {
                    LogUtils.d(TAG, "数据接收开始, sessionId = " + sessionId + ", nm = " + nm + ", dataLen = "
                            + (dataInfo != null ? dataInfo.length : 0) + ", totalSize = " + totalSize);
                    // The listener is captured here on the binder thread, so ACCEPT is returned
                    // only when one exists. Its onBegin runs later on the handler thread, and a
                    // result of zero or below cancels after acceptance: onBegin returning 0 for
                    // session 7 leads to cancelReceive(7).
                    final IDataReceivedListener listener = NetworkManager.getInstance().getDataReceivedListener();
                    if (listener != null) {
                        mMsgHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int result = listener.onBegin(sessionId, nm, totalSize);
                                if (result <= 0) {
                                    cancelReceive(sessionId);
                                }
                            }
                        });
                        // ACCEPT goes back before the posted onBegin has run, so progress for this
                        // session may already be arriving when the listener decides.
                        return DataReceiveCode.ACCEPT.getCode();
                    } else {
                        LogUtils.d(TAG, "没有数据接收监听器，接收异常");
                        // Without a listener the session is cancelled on the service as well as
                        // refused through the return code.
                        cancelReceive(sessionId);
                        return DataReceiveCode.ERROR_NO_LISTENER.getCode();
                    }
                }
            }
        }

        /** 数据接收进度更新 */
        @Override
        public void onDataArriveProgress(final long sessionId, final int totalSize, final int recvSize)
                throws RemoteException {
            // Progress values come straight from the service; nothing ties totalSize here to the
            // one given in onDataArriveBegin.
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "数据接收进度更新, sessionId = " + sessionId + ", totalSize = " + totalSize
                        + ", recvSize = " + recvSize);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IDataReceivedListener listener = NetworkManager.getInstance().getDataReceivedListener();
                        if (listener != null) {
                            listener.onProgress(sessionId, totalSize, recvSize);
                        }
                    }
                });
            }
        }

        /** 数据接收完成 */
        @Override
        public void onDataArriveComplete(final long sessionId, final byte[] data) throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "数据接收完成, sessionId = " + sessionId + ", dataLen = " + (data != null ? data.length : 0));
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IDataReceivedListener listener = NetworkManager.getInstance().getDataReceivedListener();
                        if (listener != null) {
                            listener.onSuccess(sessionId, data);
                        }
                    }
                });
            }
        }

        /** 数据接收失败 */
        @Override
        public void onDataArriveException(final long sessionId, final int errorCode, String errorMsg)
                throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "数据接收失败, sessionId = " + sessionId + ", errorCode = " + errorCode + ", errorMsg = "
                        + errorMsg);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IDataReceivedListener listener = NetworkManager.getInstance().getDataReceivedListener();
                        if (listener != null) {
                            // Only the two session cancel codes map to onCancel. Every other code,
                            // including UNKNOWN_ERROR for session 0 sent by onServiceDisconnected,
                            // maps to onFail.
                            if (errorCode == ECI_SESSION_CANCEL || errorCode == ECI_SESSION_REPLACED) {
                                listener.onCancel(sessionId);
                            } else {
                                listener.onFail(sessionId);
                            }
                        }
                    }
                });
            }
        }

        /** 发送失败 */
        @Override
        public void onSendException(final long sessionId, final int errorCode, String errorMsg) throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "发送失败, sessionId = " + sessionId + ", errorCode = " + errorCode + ", errorMsg = "
                        + errorMsg);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IMessageSendCallback callback;
                        // The entry is removed under the map lock, so whichever of onSendComplete,
                        // onSendException or a synchronous failure path removes it first is the
                        // only one to notify; later events for that id find nothing. Code -11
                        // calls onTimeOut, while code -5 calls onSendComplete(false, -5).
                        synchronized (mSendCallbacks) {
                            callback = mSendCallbacks.remove(sessionId);
                        }
                        if (callback != null) {
                            if (errorCode == TIME_OUT) {
                                callback.onTimeOut();
                            } else {
                                callback.onSendComplete(false, errorCode);
                            }
                        }
                    }
                });
            }
        }

        /** 数据发送完成 */
        @Override
        public void onSendComplete(final long sessionId) throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "发送成功, sessionId = " + sessionId);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success always reports code 0 to the callback removed for this id.
                        IMessageSendCallback callback;
                        synchronized (mSendCallbacks) {
                            callback = mSendCallbacks.remove(sessionId);
                        }
                        if (callback != null) {
                            callback.onSendComplete(true, 0);
                        }
                    }
                });
            }
        }

        /** 文件接收开始 */
        @Override
        public int onFileArriveBegin(final long sessionId, final String filePath, byte[] fileInfo, final int totalSize)
                throws RemoteException {
            synchronized (mMsgHandler) {
                // Same synchronous accept logic as onDataArriveBegin, with FileReceiveCode values
                // and the file listener.
                final NetworkMessage nm = NetworkMessageConvertor.convertToNetworkMessage(fileInfo);
                if (nm == null) {
                    LogUtils.e(TAG, "文件接收开始异常, 文件描述信息无效");
                    cancelReceive(sessionId);
                    return FileReceiveCode.ERROR_INVALID_FILEINFO.getCode();
                } else {
                    LogUtils.d(TAG, "文件接收开始, sessionId = " + sessionId + ", filePath = " + filePath + ", totalSize = "
                            + totalSize + ", nm = " + nm + ", dataLen = " + (fileInfo != null ? fileInfo.length : 0));
                    final IFileReceiveListener listener = NetworkManager.getInstance().getFileReceiveListener();
                    if (listener != null) {
                        mMsgHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener also receives the filePath chosen by the service; a
                                // result of zero or below cancels after ACCEPT has already been
                                // returned.
                                int result = listener.onBegin(sessionId, filePath, totalSize, nm);
                                LogUtils.d(TAG, "文件接收开始结果 = " + result);
                                if (result <= 0) {
                                    cancelReceive(sessionId);
                                }
                            }
                        });
                        return FileReceiveCode.ACCEPT.getCode();
                    } else {
                        LogUtils.d(TAG, "没有文件接收监听器，接收异常");
                        cancelReceive(sessionId);
                        return FileReceiveCode.ERROR_NO_LISTENER.getCode();
                    }
                }
            }
        }

        /** 文件接收进度变更 */
        @Override
        public void onFileArriveProgress(final long sessionId, final int totalSize, final int recvSize)
                throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "文件接收进度更新, sessionId = " + sessionId + ", totalSize = " + totalSize
                        + ", recvSize = " + recvSize);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IFileReceiveListener listener = NetworkManager.getInstance().getFileReceiveListener();
                        if (listener != null) {
                            listener.onProgress(sessionId, totalSize, recvSize);
                        }
                    }
                });
            }
        }

        /** 文件接收完成 */
        @Override
        public void onFileArriveComplete(final long sessionId, final String filePath) throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "文件接收完成, sessionId = " + sessionId + ", filePath = " + filePath);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IFileReceiveListener listener = NetworkManager.getInstance().getFileReceiveListener();
                        if (listener != null) {
                            listener.onSuccess(sessionId, filePath);
                        }
                    }
                });
            }
        }

        /** 文件接收失败 */
        @Override
        public void onFileArriveException(final long sessionId, final int errorCode, String errorMsg)
                throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "文件接收失败, sessionId = " + sessionId + ", errorCode = " + errorCode + ", errorMsg = "
                        + errorMsg);
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike data failures, every file failure code, the cancel codes
                        // included, goes to onFail together with its errorCode.
                        IFileReceiveListener listener = NetworkManager.getInstance().getFileReceiveListener();
                        if (listener != null) {
                            listener.onFail(sessionId, errorCode);
                        }
                    }
                });
            }
        }

        /** 网络拥塞详情 */
        @Override
        public void onNetworkCongestion(final int status) throws RemoteException {
            synchronized (mMsgHandler) {
                LogUtils.d(TAG, "网络传输状况更新, status = " + status);
                // The debug state is updated on the binder thread from the raw status, before
                // listeners see it.
                DebugInfoHelper.updateNetworkState(DebugInfoHelper.NetworkState.getNetworkState(status));
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IConnectionChangeListener ccl = NetworkManager.getInstance().getConnectionChangedListener();
                        if (ccl != null) {
                            ccl.onNetworkCongestion(status);
                        }
                    }
                });
            }
        }

        /** 服务端关闭 */        
        @Override
        public void onServiceClosed(final int errCode) throws RemoteException {
            synchronized (mMsgHandler) {
                // 上课准备, 服务退出
                final NetworkMessage nm = new NetworkMessage();
                // Nothing arrives from the service here. A NetworkMessage with only its activity
                // type set to CLASS_PREPARE goes through the command listener with sessionId -1,
                // so receivers handle a closed service as that activity; errCode is not used.
                nm.setActivityType(ActType.CLASS_PREPARE.getCode());
                LogUtils.d(TAG, "服务关闭回调, 模拟接收200广播");
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ICommandReceivedListener listener = NetworkManager.getInstance().getCommandReceivedListener();
                        if (listener != null) {
                            listener.onMessageReceived(-1, nm);
                        }
                    }
                });
            }
        }

        // The stub is itself the Binder object, so asBinder returns the same instance that
        // setCallback hands to the service.
        @Override
        public IBinder asBinder() {
            return mNetCallback;
        }
    };

    /**
     * Delay in milliseconds applied to every synchronous send failure posted through
     * notifySendFailLater.
     */
    private static final int SEND_FAIL_NOTIFY_DELAY = 100;
    /**
     * Disconnect reason used only by onServiceDisconnected when the service process itself is
     * lost.
     */
    private static final int REASON_NETWORK_CRASH = 101;

    /**
     * Returned by getCurrentTimeStamp on failure and used as the error code for synthetic
     * failures.
     */
    public static final int UNKNOWN_ERROR = -1;
    /**
     * Chunk size for sendData: 1000 * 1024 = 1,024,000 bytes per sendDataUpdate call.
     */
    private static final long DATA_TRANS_LENGTH = 1000 * 1024;

    /**
     * Seeded from DebugUtils in the constructor and pushed to the service on every bind;
     * enableEciDebugLog changes it only while a service is bound.
     */
    private boolean mIsDebugLogEnabled = false;

    /**
     * Created eagerly when the class loads, so the first use of AdHocManager already starts
     * NetSdkService.
     */
    private static AdHocManager sInstance = new AdHocManager();

    public static AdHocManager getInstance() {
        return sInstance;
    }

    /**
     * Static like mService. Set once start has been called on the current binding and cleared only
     * by onServiceDisconnected; init uses it to choose between join and start.
     */
    private static boolean mHasStarted;

    private AdHocManager() {
        // The handler comes from AsyncProcessor, so every listener call from this class runs on
        // that handler's thread in post order.
        mIsDebugLogEnabled = DebugUtils.enableEciLog();
        mMsgHandler = AsyncProcessor.getInstance().getHandler();
        Context context = AppContextUtils.getContext();
        // Starting the service as well as binding later keeps it running after unbindService; the
        // application context is used because the singleton outlives any caller.
        Intent intent = new Intent(context, NetSdkService.class);
        context.startService(intent);
    }

    /** 网络服务连接回调接口 */
    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(TAG, "onServiceConnected 网络服务已连接 当前线程id:" + Thread.currentThread().getId());
            // Android delivers this on the main thread. The callback is registered first so the
            // service can report the results of start, join or the replayed onConnected below.
            mService = INetSdkService.Stub.asInterface(iBinder);
            try {
                mService.setCallback(mNetCallback);
                mService.enableEciDebugLog(isEciDebugLogEnabled());

                // Three cases: a stopped service is started with the ip and port saved by the last
                // init; a running, connected one gets ensureAutoReconnect and a locally replayed
                // onConnected with an empty teacherId so listeners learn of the existing
                // connection; a running, unconnected one is asked to join.
                if (!mService.isRunning()) {
                    /** 网络未启动 */
                    // Started with the IP and port that init was called with.
                    mService.start(mTeacherIp, mTeacherPort);
                    mHasStarted = true;
                    LogUtils.d(TAG, "网络服务未运行，启动完毕");
                } else {
                    LogUtils.d(TAG, "网络服务已运行");
                    if (mService.isConnected()) {
                        /** 网络已连接 */
                        mService.ensureAutoReconnect();
                        mNetCallback.onConnected("");
                        LogUtils.d(TAG, "网络已连接，模拟上报");
                    } else {
                        /** 网络未连接 */
                        mService.join();
                        LogUtils.d(TAG, "网络未连接，调用join");
                    }
                }
            } catch (RemoteException e) {
                // Any RemoteException skips the remaining setup steps; mService stays assigned.
                LogUtils.e(TAG, "网络服务连接失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(TAG, "onServiceDisconnected 网络服务断开，可能底层崩了");
            // Android calls this when the service process is lost, not on unbindService. Clearing
            // mService and mHasStarted makes the next init go through bindService again.
            mService = null;
            mHasStarted = false;
            try {
                // 模拟各种断开上报
                mNetCallback.onDataArriveException(0, UNKNOWN_ERROR, "");
                mNetCallback.onFileArriveException(0, UNKNOWN_ERROR, "");
                Long[] pending;
                synchronized (mSendCallbacks) {
                    // The keys are copied under the lock because onSendException's runnables
                    // remove entries on the handler thread, which would otherwise modify the map
                    // while it is being iterated.
                    pending = mSendCallbacks.keySet().toArray(new Long[0]);
                }
                for (Long id : pending) {
                    mNetCallback.onSendException(id, UNKNOWN_ERROR, "");
                }
                mNetCallback.onDisconnected("", REASON_NETWORK_CRASH);
                LogUtils.d(TAG, "断开上报完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "网络服务断开连接失败", e);
            }
        }
    };

    /**
     * Static and shared across the process; null means no bound service, and each public call that
     * uses the service checks it first.
     */
    private static INetSdkService mService;

    /**
     * Also the monitor that serialises the callbacks in mNetCallback.
     */
    private Handler mMsgHandler;

    /**
     * Pending send callbacks keyed by session id, guarded by their own monitor because caller,
     * binder and handler threads all touch the map. A null callback can be stored; removing it
     * then notifies nobody.
     */
    private final HashMap<Long, IMessageSendCallback> mSendCallbacks = new HashMap<>();

    /** The IP and port of the last init, for onServiceConnected to start the service with. */
    private String mTeacherIp;
    private int mTeacherPort;

    public boolean init(Context context) {
        // Takes the teacher address from DebugUtils and defers to the three-argument init.
        String ip = DebugUtils.getTeacherIp();
        int port = DebugUtils.getTeacherPort();
        return init(context, ip, port);
    }

    /**
     * Returns false while the service is not bound, because binding is asynchronous. Starting then
     * happens later in onServiceConnected, with this ip and port.
     */
    public boolean init(Context context, String ip, int port) {
        // The address is saved before the bound check, so a pending bind starts with this call's
        // values, and a later init before the bind completes replaces them.
        mTeacherIp = ip;
        mTeacherPort = port;
        if (mService == null) {
            LogUtils.d(TAG, "网络服务未连接，请求绑定");
            Intent intent = new Intent(context, NetSdkService.class);
            // BIND_AUTO_CREATE creates the service if needed; the result only tells whether the
            // bind request was accepted, and false is returned either way.
            boolean bindResult = context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            LogUtils.d(TAG, "网络服务绑定结果 " + bindResult);
        } else {
            try {
                // With a live binding, a started service only needs join. Otherwise start is
                // called and mHasStarted is set whatever start returned, so the next init joins
                // rather than starting again.
                if (mHasStarted) {
                    LogUtils.d(TAG, "服务已启动，开启网络连接");
                    boolean res = mService.join();
                    LogUtils.d(TAG, "开启网络连接结果 = " + res);
                    return res;
                } else {
                    LogUtils.d(TAG, "服务未启动，启动之");
                    boolean res = mService.start(ip, port);
                    LogUtils.d(TAG, "服务启动结果 = " + res);
                    mHasStarted = true;
                    return res;
                }
            } catch (RemoteException e) {
                LogUtils.e(TAG, "网络服务初始化失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
        // Reached after a bind request or a RemoteException.
        return false;
    }

    public void join() {
        // Asks the bound service to rejoin; the boolean result is only logged.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接，无法重连");
        } else {
            try {
                LogUtils.d(TAG, "调用重连请求");
                boolean res = mService.join();
                LogUtils.d(TAG, "重连调用完毕，结果 = " + res);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "调用重连失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }

    public void release() {
        // disJoin leaves the binding and mService in place, so join can reconnect later without a
        // new bind.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接，无需释放");
        } else {
            try {
                LogUtils.d(TAG, "释放网络连接");
                mService.disJoin();
                LogUtils.d(TAG, "网络连接已释放");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "释放网络连接失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }

    public void disconnectService() {
        // The callback is cleared first so no further events arrive, then the binding is dropped.
        // Because unbindService does not trigger onServiceDisconnected, pending send callbacks are
        // not failed and mHasStarted keeps its value; the started service keeps running.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接，无需断开");
        } else {
            try {
                LogUtils.d(TAG, "断开网络服务");
                mService.setCallback(null);
                LogUtils.d(TAG, "断开网络服务完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "断开网络服务失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
            // unbindService and clearing mService run whether or not setCallback threw.
            Context context = AppContextUtils.getContext();
            context.unbindService(mConn);
            mService = null;
            LogUtils.d(TAG, "解绑网络服务完毕");
        }
    }

    public boolean isEciDebugLogEnabled() {
        return mIsDebugLogEnabled;
    }

    public void enableEciDebugLog(boolean enabled) {
        // The flag is stored only while bound; with no service the call is dropped, so the next
        // onServiceConnected pushes the earlier value.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            mIsDebugLogEnabled = enabled;
            try {
                LogUtils.d(TAG, "开关网络日志 " + enabled);
                mService.enableEciDebugLog(enabled);
                LogUtils.d(TAG, "开关网络日志完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "开关日志失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }

    public void cancelSession(long sessionId) {
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            try {
                LogUtils.d(TAG, "取消发送数据, sessionId = " + sessionId);
                // Cancelling leaves the entry in mSendCallbacks; it is removed only if the service
                // later reports onSendException or onSendComplete for this id.
                mService.cancelSession(sessionId);
                LogUtils.d(TAG, "取消发送数据完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "取消发送数据失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }

    /**
     * 发送控制指令
     * 
     * @param data 数据内容
     * @param timeout 发送超时时间
     * @param callback 发包回调
     * @return sessionId
     */
    public long sendCmd(byte[] data, int timeout, IMessageSendCallback callback) {
        // Returns a positive session id on success and -1 on any failure. Every failure except an
        // exception is also posted to the callback: -11000 without a service, -11003 for empty
        // data, -11001 when no session id is issued, -11002 when the service echoes a different
        // id. An exception logs, posts UNKNOWN_ERROR to a registered callback and returns -1.
        long sessionId = -1;
        // Failures before a session exists go to the caller's callback directly, since nothing has
        // been registered in mSendCallbacks yet.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
            notifySendFailLater(callback, -11000);
        } else {
            if (data == null || data.length == 0) {
                LogUtils.w(TAG, "指令内容为空");
                notifySendFailLater(callback, -11003);
            } else {
                try {
                    // Only ids above zero count as issued; zero or a negative value leads to the
                    // -11001 branch.
                    sessionId = mService.createSessionId();
                    if (sessionId > 0) {
                        synchronized (mSendCallbacks) {
                            // Registered before sendCmd so a completion arriving on a binder
                            // thread before sendCmd returns still finds its callback.
                            mSendCallbacks.put(sessionId, callback);
                        }
                        LogUtils.d(TAG,
                                "发送指令, size = " + data.length + "bytes, sessionId = " + sessionId + ", content = "
                                        + StringUtils.getString(data));
                        long res = mService.sendCmd(sessionId, data, timeout);
                        LogUtils.d(TAG, "发送指令完毕, 原sessionId = " + sessionId + ", 返回的sessionId = " + res);
                        // The service echoes the id on success. Any other value, e.g. 0 for
                        // session 42, removes the entry and reports -11002, while sessionId keeps
                        // 42 and that is what the method returns.
                        if (res != sessionId) {
                            LogUtils.d(TAG, "发送指令失败, 返回的sessionId不一致");
                            IMessageSendCallback cb;
                            synchronized (mSendCallbacks) {
                                cb = mSendCallbacks.remove(sessionId);
                            }
                            if (cb != null) {
                                notifySendFailLater(cb, -11002);
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "发送指令失败, 无法申请sessionId, content = " + StringUtils.getString(data));
                        // The report carries the last connection state seen by the callbacks, as
                        // the string true or false.
                        Map<String, String> info = buildInfo(null, NETWORK_STATE.name(), String.valueOf(isConnected));
                        ExceptionSubmitter.getInstance().submitException(CAN_NOT_CREATE_SESSION_ID, info);
                        notifySendFailLater(callback, -11001);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "发送指令异常", e);
                    // If createSessionId itself threw, sessionId is still -1 and nothing was
                    // registered, so no callback is told; otherwise the registered one gets
                    // UNKNOWN_ERROR.
                    notifyPendingSendFail(sessionId, UNKNOWN_ERROR);
                    sessionId = -1;
                }
            }
        }

        return sessionId;
    }

    /**
     * 发送数据
     * 
     * @param dataInfo 数据描述信息
     * @param data 数据内容，分段发送
     * @param sendTimeout 发送超时时间
     * @param callback 发包回调
     * @return sessionId 
     */
    public long sendData(byte[] dataInfo, byte[] data, int sendTimeout, IMessageSendCallback callback) {
        // Same checks as sendCmd, with -11005 for empty dataInfo and -11004 for empty data. A
        // transfer is begin with the total length, one update per chunk with its byte offset, then
        // end with dataInfo and the timeout; any id mismatch returns -1 at once after
        // isSendSuccess has reported -11002.
        long sessionId = -1;
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
            notifySendFailLater(callback, -11000);
        } else {
            if (dataInfo == null || dataInfo.length == 0) {
                LogUtils.w(TAG, "数据描述为空 isNull = " + (dataInfo == null));
                notifySendFailLater(callback, -11005);
            } else if (data == null || data.length == 0) {
                LogUtils.w(TAG, "数据内容为空 isNull = " + (data == null));
                notifySendFailLater(callback, -11004);
            } else {
                try {
                    sessionId = mService.createSessionId();
                    if (sessionId > 0) {
                        synchronized (mSendCallbacks) {
                            mSendCallbacks.put(sessionId, callback);
                        }
                        LogUtils.d(TAG,
                                "发送数据, size = " + data.length + "bytes, sessionId = " + sessionId + ", info = "
                                        + StringUtils.getString(dataInfo));
                        long res = mService.sendDataBegin(sessionId, data.length);
                        LogUtils.d(TAG, "sendDataBegin  sessionId:" + sessionId + "res:" + res);
                        if (isSendSuccess(res, sessionId)) {
                            // Chunks are DATA_TRANS_LENGTH bytes with a shorter last one:
                            // 2,500,000 bytes are sent at offsets 0, 1,024,000 and 2,048,000, the
                            // last chunk holding 452,000 bytes. The compound assignment narrows
                            // the long constant back to int.
                            int lastEndIndex = 0;
                            while (lastEndIndex < data.length) {
                                int startIndex = lastEndIndex;
                                lastEndIndex += DATA_TRANS_LENGTH;
                                if (lastEndIndex > data.length) {
                                    lastEndIndex = data.length;
                                }
                                byte[] dataFragment = Arrays.copyOfRange(data, startIndex, lastEndIndex);
                                res = mService.sendDataUpdate(sessionId, dataFragment, startIndex);
                                LogUtils.d(TAG, "sendDataUpdate sessionId:" + sessionId + "res:" + res);
                                if (!isSendSuccess(res, sessionId)) {
                                    // Returning here needs no further cleanup, because
                                    // isSendSuccess has already removed and notified the callback.
                                    return -1;
                                }
                            }
                            // dataInfo is sent only after all bytes, together with the send
                            // timeout.
                            res = mService.sendDataEnd(sessionId, dataInfo, sendTimeout);
                            if (!isSendSuccess(res, sessionId)) {
                                LogUtils.d(TAG, "sendDataEnd fail, 原sessionId = " + sessionId + ", 返回的sessionId = " + res);
                                return -1;
                            } else {
                                LogUtils.d(TAG, "发送数据完毕, 原sessionId = " + sessionId + ", 返回的sessionId = " + res);
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        LogUtils.d(TAG, "发送数据失败, 无法申请sessionId, info = " + StringUtils.getString(dataInfo));
                        Map<String, String> info = buildInfo(null, NETWORK_STATE.name(), String.valueOf(isConnected));
                        ExceptionSubmitter.getInstance().submitException(CAN_NOT_CREATE_SESSION_ID, info);
                        notifySendFailLater(callback, -11001);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "发送数据异常", e);
                    notifyPendingSendFail(sessionId, UNKNOWN_ERROR);
                    sessionId = -1;
                }
            }
        }
        return sessionId;
    }

    /**
     * Compares the id the service echoed with the one sent. On a mismatch it removes the pending
     * callback and fails it with -11002, so callers only need to return.
     */
    private boolean isSendSuccess(long res, long sessionId) {
        if (res != sessionId) {
            LogUtils.d(TAG, "发送数据失败, 返回的sessionId不一致");
            IMessageSendCallback cb;
            synchronized (mSendCallbacks) {
                cb = mSendCallbacks.remove(sessionId);
            }
            if (cb != null) {
                notifySendFailLater(cb, -11002);
            }
            return false;
        } else {
            return true;
        }
    }

    /** 通知发送失败回调（有延迟） */
    private void notifySendFailLater(final IMessageSendCallback cb, final int errorCode) {
        // Runs cb.onSendComplete(false, errorCode) on the handler thread SEND_FAIL_NOTIFY_DELAY
        // milliseconds later.
        mMsgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cb.onSendComplete(false, errorCode);
            }
        }, SEND_FAIL_NOTIFY_DELAY);
    }

    private void notifyPendingSendFail(long sessionId, int errorCode) {
        // Removing under the lock first means the failure is reported only if no completion or
        // other failure has already taken the entry.
        IMessageSendCallback cb;
        synchronized (mSendCallbacks) {
            cb = mSendCallbacks.remove(sessionId);
        }
        if (cb != null) {
            notifySendFailLater(cb, errorCode);
        }
    }

    /**
     * 设置教师端ID
     * 
     * @param teacherId 教师端ID
     */
    public void setTeacherId(String teacherId) {
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            // Only null is refused here; any other string goes to the service unchanged.
            if (teacherId == null) {
                LogUtils.w(TAG, "教师id为空，不允许设置");
            } else {
                try {
                    LogUtils.d(TAG, "设置教师id为" + teacherId);
                    mService.setTeacherId(teacherId);
                    LogUtils.d(TAG, "设置教师id完毕");
                } catch (RemoteException e) {
                    LogUtils.e(TAG, "设置教师id异常", e);
                    ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
                }
            }
        }
    }

    /**
     * 获取自组网网络服务器时间戳，返回值为-1表示出错
     * 
     * @return 服务器时间戳
     **/
    public long getCurrentTimeStamp() {
        // UNKNOWN_ERROR (-1) is returned when unbound or when the call throws; otherwise the
        // service's value is returned as is.
        long ret = UNKNOWN_ERROR;
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            try {
                ret = mService.getCurrentTimeStamp();
            } catch (RemoteException e) {
                LogUtils.e(TAG, "获取自组网时间戳异常", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
        return ret;
    }

    /**
     * 取消数据接收
     * 
     * @param sessionId sessionId
     */
    public void cancelReceive(long sessionId) {
        // Also called by the begin callbacks, on the binder thread inside the mMsgHandler lock and
        // from runnables on the handler thread; it takes no lock of its own.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            try {
                LogUtils.d(TAG, "取消接收, sessionId = " + sessionId);
                mService.cancelReceive(sessionId);
                LogUtils.d(TAG, "取消接收完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "取消接收失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }
    
    /**
     * 暂停网络会话
     * @param sessionId 要暂停的sessionId
     */
    public void pauseSession(long sessionId){
        // Pause and resume are forwarded by id with no local state; mSendCallbacks entries stay in
        // place meanwhile.
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            try {
                LogUtils.d(TAG, " 暂停网络会话, sessionId = " + sessionId);
                mService.pauseSession(sessionId);
                LogUtils.d(TAG, " 暂停网络会话完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, " 暂停网络会话失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }
    
    /**
     * 恢复网络会话
     * @param sessionId 要恢复的sessionId
     */
    public void resumeSession(long sessionId){
        if (mService == null) {
            LogUtils.w(TAG, "网络服务未连接");
        } else {
            try {
                LogUtils.d(TAG, "恢复网络会话, sessionId = " + sessionId);
                mService.resumeSession(sessionId);
                LogUtils.d(TAG, "恢复网络会话完毕");
            } catch (RemoteException e) {
                LogUtils.e(TAG, "恢复网络会话失败", e);
                ExceptionSubmitter.getInstance().submitException(CALL_NETWORK_SERVICE_FAILED, null, e);
            }
        }
    }

}
