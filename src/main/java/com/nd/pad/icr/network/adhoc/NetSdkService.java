/*
 * An Android bound service that hands clients a Binder for driving a native network session
 * through libsdk: starting, joining and leaving it, stopping it, and sending commands, staged data
 * and session control calls. Start and reconnect requests become messages handled on a private
 * HandlerThread, so native start and join never run on a Binder thread. Native code reports events
 * through the static on* methods, which log, usually clear the broadcast de-duplication record,
 * and post the matching INetSdkCallback call onto a single-thread executor so the client sees
 * events in arrival order. Connection state is static and shared by all of these paths:
 * mMasterId[0], isEciConnected, mInfo and mAutoReconnect, with syncConnection guarding the
 * connect, disconnect and reconnect transitions.
 */
package com.nd.pad.icr.network.adhoc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;

import com.nd.eci.sdk.lib.libsdk;
import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.bridge.network.DataReceiveCode;
import com.nd.pad.icr.bridge.network.FileReceiveCode;
import com.nd.pad.icr.service.InitBackgroundService;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.MD5Util;
import com.nd.pad.icr.utils.ToastUtil;
import com.nd.pad.icr.utils.UuidHelper;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class NetSdkService extends Service {
    /**
     * Returned from onBind; its methods run on Binder threads. Most of them first check
     * libsdk.isInitJNI() and return -1, false or nothing when the native layer is not ready, so
     * callers must treat -1 as failure.
     */
    private final INetSdkService.Stub mBinder = new INetSdkService.Stub() {
        // Per-session staging buffers for data sent in pieces: sendDataBegin allocates one,
        // sendDataUpdate copies chunks into it, and sendDataEnd removes it and passes it to native
        // code. A concurrent map is used because the three calls can arrive on different Binder
        // threads.
        final Map<Long, byte[]> sendBuffers = new ConcurrentHashMap<Long, byte[]>();

        @Override
        public boolean start(String ip, int port) {
            log("start() master ip = " + ip + ", master port = " + port);
            ensureHandlerAvailable();
            final Bundle bundle = new Bundle();
            bundle.putString("ip", ip);
            bundle.putInt("port", port);
            Message msg = new Message();
            msg.what = MESSAGE_SDK_START;
            msg.setData(bundle);
            // Only the latest request survives: start(A) followed by start(B) before the handler
            // runs drops A's pending message and leaves only B queued.
            mHandler.removeMessages(MESSAGE_SDK_START);
            mHandler.sendMessage(msg);
            return true;
        }

        @Override
        public boolean stop() {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("stop() JNI is not ready.");
                return false;
            }
            long start = System.currentTimeMillis();
            // A statusSdk of 0 makes isRunning report false from here on.
            mInfo.statusSdk = 0;

            if (mCallback == null) {
                log("stop() callback is not exist.");
            } else {
                mCallback = null;
            }

            if (mMasterId[0] == null) {
                log("stop() Master Id info is not exist.");
            } else {
                mMasterId[0] = null;
            }
            long end = System.currentTimeMillis();
            log("stop() cost = " + (end - start));
            // disJoin clears mAutoReconnect before the native stop. A disconnect that is reported
            // after this point therefore does not queue MESSAGE_RECONNECT.
            NetSdkService.this.disJoin();
            libsdk.native_stop();
            return true;
        }

        @Override
        public void setTeacherId(String teacherId) throws RemoteException {
            onConnected(teacherId);
        }

        @Override
        public boolean join() throws RemoteException {
            log("join() called");
            mAutoReconnect = true;
            boolean res = true;
            if (!isEciConnected) {
                res = libsdk.native_join();
                log("join() result = " + res);
            } else {
                log("join() eci is connected, no need to join again");
            }

            return res;
        }

        @Override
        public boolean disJoin() throws RemoteException {
            return NetSdkService.this.disJoin();
        }

        @Override
        public void ensureAutoReconnect() throws RemoteException {
            mAutoReconnect = true;
        }

        @Override
        public long createSessionId() throws RemoteException {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("createSessionId() JNI is not ready.");
                return -1;
            }

            // 如果未连接，不允许创建sessionId
            if (mMasterId[0] == null) {
                log("createSessionId() disconnected state not allowed to send");
                return -1;
            }

            long result = libsdk.native_createSessionID();
            return result;
        }

        @Override
        public long sendCmd(long id, byte[] data, int tSecsRequest) {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("sendCmd() JNI is not ready.");
                return -1;
            }
            log("sendCmd() sessionId = " + id + " called");
            long start = System.currentTimeMillis();
            long result = libsdk.native_sendCmd(id, mMasterId, data, data.length, tSecsRequest);
            long end = System.currentTimeMillis();
            log("sendCmd() sessionId = " + result + ", cost = " + (end - start));
            return result;
        }

        @Override
        public long sendDataBegin(long id, int size) {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("sendData() JNI is not ready.");
                return -1;
            }
            if (size > 0) {
                sendBuffers.put(id, new byte[size]);
                log("sendDataBegin sessionId = " + id + " size:" + size);
            } else {
                sendBuffers.remove(id);
            }
            return id;
        }

        @Override
        public long sendDataUpdate(long id, byte[] data, int size) {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("sendData() JNI is not ready.");
                return -1;
            }
            byte[] targetData = sendBuffers.get(id);
            if (data != null) {
                System.arraycopy(data, 0, targetData, size, data.length);
                log("sendDataUpdate sessionId = " + id + " dstPos:" + size);
            }
            return id;
        }

        @Override
        public long sendDataEnd(long id, byte[] info, int tSecsRequest) {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("sendData() JNI is not ready.");
                return -1;
            }
            log("sendData() sessionId = " + id + " called");
            long start = System.currentTimeMillis();
            byte[] targetData = sendBuffers.remove(id);
            long result = libsdk.native_sendData(id, mMasterId, targetData, targetData == null ? 0 : targetData.length, info, info == null ? 0 : info.length, tSecsRequest);
            long end = System.currentTimeMillis();
            log("sendData() sessionId = " + result + ", cost = " + (end - start));
            return result;
        }

        @Override
        public void cancelSession(long id) {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("cancelSession() JNI is not ready.");
                return;
            }
            log("cancelSession() sessionId = " + id + " called");
            long start = System.currentTimeMillis();
            libsdk.native_cancel(id);
            long end = System.currentTimeMillis();
            log("cancelSession() sessionId = " + id + ", cost = " + (end - start));
        }

        @Override
        public long getCurrentTimeStamp() throws RemoteException {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("getCurrentTimeStamp() JNI is not ready.");
                return -1;
            }
            log("getCurrentTimeStamp() called");
            long start = System.currentTimeMillis();
            long result = libsdk.native_getCurrentTimeStamp();
            long end = System.currentTimeMillis();
            log("getCurrentTimeStamp() result = " + result + ", cost = " + (end - start));
            return result;
        }

        @Override
        public CDeviceInfo getDeviceInfo() {
            return mInfo;
        }

        @Override
        public void setCallback(INetSdkCallback handler) {
            log("setCallback start");
            mCallback = handler;
            log("setCallback end");
        }

        @Override
        public void enableEciDebugLog(boolean isEanble) {
            /** not implements  **/
        }

        @Override
        public String getConnectedMasterId() {
            return NetSdkService.mMasterId[0];
        }

        @Override
        public boolean isRunning() throws RemoteException {
            boolean running = false;
            if (mInfo.statusSdk == 1) {
                running = true;
            }
            log("isRunning() is Running ? " + running);
            return running;
        }

        @Override
        public boolean isConnected() throws RemoteException {
            boolean connected = false;
            if (mInfo.statusConnected == 1) {
                connected = true;
            }
            log("isConnected() is Connected ? " + connected);
            return connected;
        }

        @Override
        public void cancelReceive(long sessionId) throws RemoteException {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("cancelSession() JNI is not ready.");
                return;
            }
            log("cancelSession() sessionId = " + sessionId + " called");
            long start = System.currentTimeMillis();
            libsdk.native_cancelReceive(sessionId);
            long end = System.currentTimeMillis();
            log("cancelSession() sessionId = " + sessionId + ", cost = " + (end - start));
        }

        @Override
        public void resumeSession(long id) throws RemoteException {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("native_resumeSession() JNI is not ready.");
                return;
            }
            log("native_resumeSession() sessionId = " + id + " called");
            long start = System.currentTimeMillis();
            libsdk.native_resumeSession(id);
            long end = System.currentTimeMillis();
            log("native_resumeSession() sessionId = " + id + ", cost = " + (end - start));
        }

        @Override
        public void pauseSession(long id) throws RemoteException {
            boolean isInit = libsdk.isInitJNI();
            if (!isInit) {
                log("native_pauseSession() JNI is not ready.");
                return;
            }
            log("native_pauseSession() sessionId = " + id + " called");
            long start = System.currentTimeMillis();
            libsdk.native_pauseSession(id);
            long end = System.currentTimeMillis();
            log("native_pauseSession() sessionId = " + id + ", cost = " + (end - start));
        }
    };

    /**
     * Creates the HandlerThread and the Handler on first use; onCreate and start both call it.
     * mHandler is static while mHt belongs to the instance, so an existing static handler is
     * reused and no new thread is made.
     */
    private void ensureHandlerAvailable() {
        if (mHt == null && mHandler == null) {
            mHt = new HandlerThread("eci-msg-hdl-thread");
            mHt.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mHt.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    final Bundle bundle = msg.getData();
                    switch (msg.what) {
                        case MESSAGE_SDK_START:
                            sdkStart(bundle);
                            break;
                        case MESSAGE_RECONNECT:
                            reconnect();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Works in two phases. Native code calls with null once the link is up, which sets
     * isEciConnected. A later call with the master id, from native code or setTeacherId, records
     * it. A non-null id that arrives before the null call is discarded.
     */
    public static void onConnected(String id) {
        synchronized (syncConnection) {
            //--站点断开重连处理--
            if (id == null) {
                // id为null表示网络层已连接，此时还未获得主控端id
                isEciConnected = true;
                log("onConnected() eci connected");
            } else {
                if (!isEciConnected) {
                    log("onConnected() eci not connected, abandon teacher id " + id);
                    return;
                }
            }

            // Example: onConnected(null) followed by onConnected("T1") sets mMasterId[0] to "T1",
            // sets statusConnected to 1 and notifies the client once. A later onConnected("T2")
            // only replaces the id, with no callback.
            if (mMasterId[0] == null) {
                if (id == null) {
                    log("onConnected() both current and passed in id is null, wait for next incoming message to update state");
                } else {
                    log("onConnected() current is null, update to " + id);
                    mMasterId[0] = id;
                    log("onConnected() onConnected : " + mMasterId[0]);
                    mInfo.statusConnected = 1;

                    resetBroadcastMessage();
                    // Posted rather than called directly so the client call runs outside
                    // syncConnection and in order with other events. It reads mMasterId[0] at run
                    // time, so it reports whatever id is current by then.
                    mThreadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            INetSdkCallback cb = getCallback();
                            if (cb != null) {
                                try {
                                    cb.onConnected(mMasterId[0]);
                                } catch (RemoteException e) {
                                    log("onConnected() " + Log.getStackTraceString(e));
                                }
                            }
                        }
                    });
                }
            } else {
                if (id == null) {
                    log("onConnected() current is not null, passed in is null");
                } else {
                    if (!id.equals(mMasterId[0])) {
                        log("onConnected() different id passed in, current is " + mMasterId[0] + ", passed in is " + id + ", update it");
                        mMasterId[0] = id;
                    }
                }
            }
        }
    }

    /**
     * Called only from onConnectionClosed, which holds syncConnection. isEciConnected and
     * statusConnected are cleared at once. The client callback, clearing the master id and any
     * reconnect are deferred to the executor.
     */
    private static void onDisconnected(final String id, final int reason) {

        boolean isHoldLock = Thread.holdsLock(syncConnection);
        log("onDisconnected  isEciConnected before isHoldLock:" + isHoldLock);
        isEciConnected = false;
        isHoldLock = Thread.holdsLock(syncConnection);
        log("onDisconnected isEciConnected after isHoldLock:" + isHoldLock);

        log("onDisconnected() onDisconnected : reason : " + reason);
        mInfo.statusConnected = 0;
        // A mismatch between the closed id and the recorded one is only logged; the state is
        // cleared either way.
        if (id == null || !id.equals(mMasterId[0])) {
            log("onDisconnected() onDisconnected : id : " + id);
            log("onDisconnected() onDisconnected : local id : " + mMasterId[0]);
        }

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                // The client is told only if a master id is still recorded, so a link that dropped
                // before any id arrived produces no onDisconnected callback.
                if (mMasterId[0] != null && null != cb) {
                    try {
                        cb.onDisconnected(mMasterId[0], reason);
                    } catch (RemoteException e) {
                        log("onDisconnected() " + Log.getStackTraceString(e));
                    }
                }
                synchronized (syncConnection) {
                    // Uses == on purpose against the captured id, so the id is cleared only if it
                    // is still the same string object. An id recorded by onConnected after the
                    // closure is kept.
                    if (mMasterId[0] == id) {
                        mMasterId[0] = null;
                    }
                }

                log("mAutoReconnect :" + mAutoReconnect);
                if (mAutoReconnect) {
                    // Schedules reconnect on the handler thread one second later. reconnect itself
                    // returns early if a master id has reappeared by then.
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RECONNECT, 1000L);
                }
            }
        });
    }

    /**
     * Clearing mAutoReconnect before native_disJoin keeps the resulting disconnect from scheduling
     * a reconnect.
     */
    private boolean disJoin() {
        log("disJoin() called");
        mAutoReconnect = false;
        boolean res = libsdk.native_disJoin();
        log("disJoin() result = " + res);
        return res;
    }

    /**
     * Native code reports a send error here. The later event handlers work the same way: log,
     * clear the broadcast MD5 record so the next identical broadcast is not taken as a repeat,
     * then post the client call to the executor, where a null callback simply drops it.
     */
    public static void onSendException(final long id, final int errCode, final String errMsg) {
        log("onSendException() id = " + id + ", errCode = " + errCode + ", errMsg = " + errMsg);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onSendException(id, errCode, errMsg);
                    } catch (RemoteException e) {
                        log("onSendException() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Reports that the native layer finished sending the given session.
     */
    public static void onSendComplete(final long id) {
        log("OnSendComplete() id = " + id);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onSendComplete(id);
                    } catch (RemoteException e) {
                        log("onSendComplete() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * A null payload is dropped here and never reaches the client.
     */
    public static void onCmdArrive(final long id, final byte[] data) {
        if (data == null) {
            log("onCmdArrive() data is null sessionId :" + id);
            return;
        }
        log("onCmdArrive() receive data : sessionId = " + id + ", data length = " + data.length);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback callback = getCallback();
                if (callback != null) {
                    try {
                        callback.onCmdArrive(id, data);
                    } catch (RemoteException e) {
                        log("onCmdArrive() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Drops a broadcast whose MD5 equals the recorded one. Because every other event clears the
     * record, and so does delivery through consumedBroadcastMessage, only a repeat that arrives
     * before the previous copy has been delivered, with no other event in between, is suppressed.
     * Example: X, then X again while the first is still queued: the second X is ignored.
     */
    public static void onBroadcastArrive(final long id, final byte[] data) {
        if (data == null) {
            log("onBroadcastArrive() data is null sessionId :" + id);
            return;
        }
        log("onBroadcastArrive() receive data : sessionId = " + id + ", data length = " + data.length);

        boolean isSameMsg = false;
        // A fresh uuid tags this delivery, so consumption clears the record only if no newer
        // broadcast has replaced it in the meantime.
        final String uuid = UuidHelper.createNoDividerUUID();
        synchronized (sBroadcastMessage) {
            // A temporary object that only carries the new MD5 for the comparison; the shared
            // record is updated field by field.
            BroadcastMessage broadcastMessage = new BroadcastMessage();
            broadcastMessage.setDataMd5(MD5Util.bytes2MD5(data));
            broadcastMessage.setUuid(uuid);
            if (sBroadcastMessage != null && sBroadcastMessage.getDataMd5() != null) {
                if (sBroadcastMessage.getDataMd5().equals(broadcastMessage.getDataMd5())) {
                    // 相同的数据
                    isSameMsg = true;
                    log("onBroadcastArrive() data as same as last time ignore.");
                } else {
                    log("onBroadcastArrive() data accept.uuid:" + uuid);
                    sBroadcastMessage.setDataMd5(broadcastMessage.getDataMd5());
                    sBroadcastMessage.setUuid(uuid);
                }
            } else {
                log("onBroadcastArrive() data accept.uuid:" + uuid);
                sBroadcastMessage.setDataMd5(broadcastMessage.getDataMd5());
                sBroadcastMessage.setUuid(uuid);
            }
        }
        if (!isSameMsg) {
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    INetSdkCallback callback = getCallback();
                    try {
                        if (callback != null) {
                            callback.onBroadcastArrive(id, data);
                        }
                    } catch (RemoteException e) {
                        log("onBroadcastArrive() " + Log.getStackTraceString(e));
                    } finally {
                        consumedBroadcastMessage(uuid, data);
                    }
                }
            });
        }
    }

    /**
     * 消息已被消费，清空记录以便接收新数据
     */
    private static void consumedBroadcastMessage(final String uuid, final byte[] data) {
        synchronized (sBroadcastMessage) {
            if (sBroadcastMessage != null) {
                if (uuid.equals(sBroadcastMessage.getUuid())) {
                    String dataMd5 = MD5Util.bytes2MD5(data);
                    if (dataMd5.equals(sBroadcastMessage.getDataMd5())) {
                        log("onBroadcastArrive() data consumed, accept new data. consumed uuid :" + uuid);
                        resetBroadcastMessage();
                    }
                } else {
                    log("onBroadcastArrive() data is not last one. consumed uuid :" + uuid);
                }
            }
        }
    }

    /**
     * Returns ACCEPT to native code straight away, before the client has seen the event, so the
     * client cannot refuse the transfer here. A null info is logged but still forwarded.
     */
    public static int onDataArriveBegin(final long id, final byte[] info, final int dataLen) {
        if (info == null) {
            log("onDataArriveBegin() info is null sessionId:" + id);
        }
        log("onDataArriveBegin() receive data : sessionId = " + id + ", data length = " + dataLen);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback callback = getCallback();
                if (callback != null) {
                    try {
                        callback.onDataArriveBegin(id, info, dataLen);
                    } catch (RemoteException e) {
                        log("onDataArriveBegin() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
        return DataReceiveCode.ACCEPT.getCode();
    }

    /**
     * Unlike onCmdArrive, a null payload is still forwarded to the client.
     */
    public static void onDataArriveComplete(final long id, final byte[] data) {
        if (data == null) {
            log("onDataArriveComplete() data is null sessionId:" + id);
        } else {
            log("onDataArriveComplete() receive data : sessionId = " + id + ", data length = " + data.length);
        }

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback callback = getCallback();
                if (callback != null) {
                    try {
                        callback.onDataArriveComplete(id, data);
                    } catch (RemoteException e) {
                        log("onDataArriveComplete() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Forwards the native progress figures unchanged; the client derives any percentage from them.
     */
    public static void onDataArriveProgress(final long id, final int totalSize, final int recvSize) {
        log("onDataArriveProgress() sessionId = " + id + ", totalSize = " + totalSize + ", recvSize = " + recvSize);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback callback = getCallback();
                if (callback != null) {
                    try {
                        callback.onDataArriveProgress(id, totalSize, recvSize);
                    } catch (RemoteException e) {
                        log("onDataArriveProgress() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Forwards a receive error code and message from native code to the client.
     */
    public static void onDataArriveException(final long id, final int errCode, final String errMsg) {
        log("onDataArriveException() sessionId = " + id + ", errCode = " + errCode + ", errMsg = " + errMsg);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback callback = getCallback();
                if (callback != null) {
                    try {
                        callback.onDataArriveException(id, errCode, errMsg);
                    } catch (RemoteException e) {
                        log("onDataArriveException() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Returns the free bytes on external storage as available blocks times block size, for example
     * 1000 blocks of 4096 bytes giving 4,096,000. It returns 0 when storage is not mounted or when
     * any exception occurs.
     */
    private static long getSDCardAvalCount() {
        long SDCardAvalCount = 0;
        try {
            String sdcard = Environment.getExternalStorageState();
            // 判断sdcard是否存在
            if (sdcard != null && sdcard.equals(Environment.MEDIA_MOUNTED)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                log( "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
                log("可用的block数目：:" + availCount + ",剩余空间:" + availCount * blockSize / 1024 + "KB");
                SDCardAvalCount = availCount * blockSize;
            }
        } catch (Exception e) {
            log("获取可用磁盘空间出错：" + Log.getStackTraceString(e));
        }
        return SDCardAvalCount;
    }//getSDCardAvalCount

    /**
     * Prefixes relative paths with RECEIVE_PATH, the directory sdkStart selected, and leaves null
     * and /sdcard paths as they are. Native code always gets ACCEPT; when space is short, the
     * client instead gets the begin event followed by onFileArriveException(-12,
     * "CREATE_FILE_FAILED").
     */
    public static int onFileArriveBegin(final long id, String filePath, final byte[] info, final int totalSize) {
        log("onFileArriveBegin() sessionId = " + id + "filePath = " + filePath + ", totalSize = " + totalSize);
        if (!(filePath == null || filePath.startsWith("/sdcard"))) {
            filePath = RECEIVE_PATH + File.separator + filePath;
            log("onFileArriveBegin() update filePath to " + filePath);
        }
        resetBroadcastMessage();
        final String finalFilePath = filePath;
        // 1 MiB of headroom: a 5,000,000-byte file needs more than 6,048,576 free bytes to take
        // the normal branch.
        final int avalCount=1024*1024;
        // The comparison is strict, and unmounted storage reports 0, so a non-negative size with
        // no storage goes to the failure branch.
        if (totalSize + avalCount < getSDCardAvalCount()) {
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    INetSdkCallback cb = getCallback();
                    if (cb != null) {
                        try {
                            cb.onFileArriveBegin(id, finalFilePath, info, totalSize);
                        } catch (RemoteException e) {
                            log("onFileArriveBegin() " + Log.getStackTraceString(e));
                        }
                    }
                }
            });
        } else {
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    INetSdkCallback cb = getCallback();
                    if (cb != null) {
                        try {
                            // Begin is still delivered so the client knows about the session
                            // before the exception arrives. Its return value is only logged.
                            int ret = cb.onFileArriveBegin(id, finalFilePath, info, totalSize);
                            log("onFileArriveBegin() ret = " + ret + ", but Exception reason is CREATE_FILE_FAILED");

                            cb.onFileArriveException(id, -12, "CREATE_FILE_FAILED");

                        } catch (RemoteException e) {
                            log("onFileArriveBegin() " + Log.getStackTraceString(e));
                        }
                    }
                }
            });
        }
        return FileReceiveCode.ACCEPT.getCode();
    }

    /**
     * Forwards native file-receive progress for the session to the client.
     */
    public static void onFileArriveProgress(final long id, final int totalSize, final int recvSize) {
        log("onFileArriveProgress() sessionId = " + id + ", totalSize = " + totalSize + ", recvSize = " + recvSize);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onFileArriveProgress(id, totalSize, recvSize);
                    } catch (RemoteException e) {
                        log("onFileArriveProgress() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Rewrites the path the same way onFileArriveBegin does, so the client gets matching paths for
     * the begin and complete events.
     */
    public static void onFileArriveComplete(final long id, String filePath) {
        log("onFileArriveComplete() on file receive finish : " + filePath);
        if (!(filePath == null || filePath.startsWith("/sdcard"))) {
            filePath = RECEIVE_PATH + File.separator + filePath;
            log("onFileArriveComplete() update filePath to " + filePath);
        }

        resetBroadcastMessage();
        final String finalFilePath = filePath;
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onFileArriveComplete(id, finalFilePath);
                    } catch (RemoteException e) {
                        log("onFileArriveComplete() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Forwards a native file-receive error code and message to the client.
     */
    public static void onFileArriveException(final long id, final int errCode, final String errMsg) {
        log("onFileArriveException() : sessionId = " + id + ", errCode = " + errCode + ", errMsg = " + errMsg);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onFileArriveException(id, errCode, errMsg);
                    } catch (RemoteException e) {
                        log("onFileArriveException() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Takes syncConnection so the disconnect state changes cannot interleave with onConnected or
     * reconnect. It passes the current master id, which lets the deferred identity check in
     * onDisconnected clear it. An IllegalMonitorStateException is reported to CrashReport rather
     * than thrown back to native code.
     */
    public static void onConnectionClosed(int reason) {

        boolean isHoldLock = Thread.holdsLock(syncConnection);
        log("syncConnection before isHoldLock:" + isHoldLock);
        try {
            synchronized (syncConnection) {
                log("OnConnectionClosed() connection closed");
                isHoldLock = Thread.holdsLock(syncConnection);
                log("onDisconnected before isHoldLock:" + isHoldLock);
                onDisconnected(mMasterId[0], reason);
                isHoldLock = Thread.holdsLock(syncConnection);
                log("onDisconnected after isHoldLock:" + isHoldLock);
            }
        } catch (IllegalMonitorStateException e) {
            CrashReport.postCatchedException(e);
            log("onDisconnected IllegalMonitorStateException ");
        }
        isHoldLock = Thread.holdsLock(syncConnection);
        log("syncConnection after isHoldLock:" + isHoldLock);
    }

    /**
     * Forwards the native congestion status to the client.
     */
    public static void onNetworkCongestion(final int status) {
        log("onNetworkCongestion : status = " + status);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onNetworkCongestion(status);
                    } catch (RemoteException e) {
                        log("onNetworkCongestion() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Forwards the error code native code gives when the service closes.
     */
    public static void onServiceClosed(final int errCode) {
        log("onServiceClosed : errCode = " + errCode);

        resetBroadcastMessage();
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                INetSdkCallback cb = getCallback();
                if (cb != null) {
                    try {
                        cb.onServiceClosed(errCode);
                    } catch (RemoteException e) {
                        log("onServiceClosed() " + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Read on the executor thread when each task runs, not when the event arrives.
     */
    static private INetSdkCallback getCallback() {
        return mCallback;
    }

    /**
     * Runs on the handler thread after MESSAGE_RECONNECT and holds syncConnection. It does nothing
     * if JNI is not ready or a master id arrived within the delay. A failed join is only logged
     * and schedules no retry here.
     */
    private static void reconnect() {
        synchronized (syncConnection) {
            if (!libsdk.isInitJNI()) {
                log("jni not ready");
                return;
            }
            log("reconnect() enter reconnect");
            if (mMasterId[0] != null) {
                log("reconnect() already connected");
                return;
            }

            mAutoReconnect = true;
            if (libsdk.native_join()) {
                log("reconnect() join network success");
            } else {
                log("reconnect() join network fail");
            }
        }
    }

    /**
     * Runs on the handler thread. It picks a receive directory, starts the native layer against
     * the master's ip and port, and joins the network. Join and statusSdk = 1 happen whatever
     * native_start returns.
     */
    private void sdkStart(Bundle bundle) {
        long start = System.currentTimeMillis();

        boolean isInit = libsdk.isInitJNI();
        if (!isInit) {
            log("sdkStart() JNI is not ready.");
            return;
        }

        if (bundle != null) {
            int ret = -1;
            // Three attempts: i = 0 tries RECEIVE_PATH_NORMAL, and i = 1 and i = 2 try
            // RECEIVE_PATH_TEMP. It stops at the first result of 0, and a toast appears only if
            // the third attempt fails.
            for (int i = 0; i <= 2; i++) {
                if (i == 0) {
                    RECEIVE_PATH = RECEIVE_PATH_NORMAL;
                } else {
                    RECEIVE_PATH = RECEIVE_PATH_TEMP;
                }
                ret = libsdk.native_setRecvFilePath(RECEIVE_PATH);

                if (ret == 0) {
                    break;
                }
                if (i == 2) {
                    ToastUtil.show(AppApplication.getAppContext(), "文件目录创建失败，请确认！", true);
                }
            }
            String ip = bundle.getString("ip"); // 主控端ip
            int port = bundle.getInt("port"); // 主控端端口号
            boolean res = libsdk.native_start(ip, port);
            log("sdkStart() master ip = " + ip + ", master port = " + port + ", result = " + res);
            // Set before native_join, so a disconnect raised while joining already schedules a
            // reconnect.
            mAutoReconnect = true;
            res = libsdk.native_join();
            log("sdkStart() join, result = " + res);
            mInfo.statusSdk = 1;
            long end = System.currentTimeMillis();
            log("sdkStart() cost = " + (end - start));
        } else {
            log("sdkStart() bundle == null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate() service:" + this);
        log("onCreate() start service in process:" + android.os.Process.myPid());
        ensureHandlerAvailable();
        mEnableEciDebugLog = enableEciLog();
        log("onCreate() eci debug log is enable=" + mEnableEciDebugLog);
    }

    @Override
    public IBinder onBind(Intent intent) {
        log("onBind()");
        if (!mThreadPool.isShutdown()) {
            log("关闭线程");
            final ExecutorService oldPool = mThreadPool;
            mThreadPool = Executors.newSingleThreadExecutor();
            oldPool.shutdown();
            // The wait runs first on the new pool, not on the main thread, so the callbacks queued
            // after it still follow the old pool's.
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        while (!oldPool.awaitTermination(3, TimeUnit.SECONDS)) {
                            log("等待线程关闭！");
                        }
                    } catch (InterruptedException e) {
                        log("onRebind awaitTermination " + Log.getStackTraceString(e));
                    }
                    // Clears the de-duplication record after the old pool has finished, so the new
                    // client sees the next broadcast even if it repeats the last one.
                    resetBroadcastMessage();
                }
            });
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log("onUnbind()");
        /** remove callback **/
        if (mCallback != null) {
            log("onUnbind() remove callback automatically.");
        }
        mCallback = null;
        disJoin();
        if (null != mHandler) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(NetSdkService.this, InitBackgroundService.class);
                    intent.putExtra("isFromAutoRestart", true);
                    startService(intent);
                    log("restart service after onUnbind.");
                }
            }, DUR_AFTER_UNBIND);

        } else {
            log("onUnbind() mHandler is null.");
        }
        log("onUnbind() schedule restart app.");
        super.onUnbind(intent);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        log("onRebind()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy() service onDestroy");
    }

    /**
     * true only when the ECI_LOG_ENABLE argument is the string "true" in any case. A missing value
     * or any exception, such as a non-String argument, gives false.
     */
    private boolean enableEciLog() {
        boolean enable = false;
        try {
            String temp = (String) GlobalHttpConfig.getArgument("ECI_LOG_ENABLE");
            enable = Boolean.parseBoolean(temp);
            log("enableEciLog() should output debug log?" + enable);
        } catch (Exception e) {
            log("enableEciLog()  " + Log.getStackTraceString(e));
            enable = false;
        }
        return enable;
    }

    /**
     * Sends every message of this class through LogUtils.dNet.
     */
    private static void log(String log) {
        LogUtils.dNet(null, log, true);
    }

    /**
     * 清空BroadcastMessage中记录的数据MD5
     */
    static private void resetBroadcastMessage() {
        synchronized (sBroadcastMessage) {
            sBroadcastMessage.setDataMd5(null);
        }
    }

    /**
     * Static, so all service instances share one handler. Its thread is the one
     * ensureHandlerAvailable started.
     */
    private static Handler mHandler = null;

    private HandlerThread mHt;

    /**
     * Set in onCreate from ECI_LOG_ENABLE; in this class it is only logged.
     */
    private static boolean mEnableEciDebugLog = false;
    /**
     * INetSdkCallback对象，和NetSdkService进程通信用
     **/
    private static INetSdkCallback mCallback = null;

    /**
     * 网络状态等信息
     **/
    private static CDeviceInfo mInfo = new CDeviceInfo();

    /**
     * A one-element array so the same reference can be handed to native sendCmd and sendData. A
     * null in slot 0 means no master id is known.
     */
    private static String[] mMasterId = new String[1];

    /**
     * Single-threaded so client callbacks keep the order events arrived in. onBind replaces it.
     */
    private static ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Never reassigned in this class, so it is always non-null and can also serve as the lock
     * around its own fields.
     */
    private static BroadcastMessage sBroadcastMessage = new BroadcastMessage();

    /**
     * Set true by join, sdkStart, reconnect and ensureAutoReconnect, and false by disJoin. The
     * deferred disconnect task reads it to decide whether to reconnect.
     */
    private static boolean mAutoReconnect = false;

    private static final int MESSAGE_SDK_START = 0x000010;

    private static final int MESSAGE_RECONNECT = 0x000020;

    /**
     * 2000 ms between onUnbind and the restart of InitBackgroundService.
     */
    private static final long DUR_AFTER_UNBIND = 2 * 1000l;

    /**
     * Lock for the connect, disconnect and reconnect transitions of isEciConnected and mMasterId.
     */
    private static final Object syncConnection = new Object();

    /**
     * Set by onConnected(null) and cleared by onDisconnected. While it is false, master ids are
     * ignored and join calls native_join.
     */
    private static boolean isEciConnected = false;

    /**
     * Receive directory in use, chosen by sdkStart from the two values below and used to prefix
     * relative file paths.
     */
    private static String RECEIVE_PATH = "/sdcard/eci/file";
    private static String RECEIVE_PATH_NORMAL = "/sdcard/eci/file";
    private static String RECEIVE_PATH_TEMP = "/sdcard/eci_temp/file";
}
