/*
 * Returns a millisecond timestamp aligned with the network time server when possible. At most once
 * a second it asks INetworkBridge for server time and caches two values: the offset of local time
 * minus server time, and the moment of that sync. Between syncs it subtracts the cached offset
 * from local time. Raw local time is returned when the bridge is absent or reports a non-positive
 * time.
 */
package com.nd.pad.icr.utils;

import com.nd.pad.icr.bridge.network.INetworkBridge;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 获取系统时间戳的统一接口
 */
public final class SystemTimeUtil {
    private static final LogTag[] TAG = {LogTag.UTILS_TIME};

    private SystemTimeUtil() {
        // empty constructor
    }

    private static long sLocalServerTimeInterval = 0;
    private static long sLastSyncTime = 0;
    private static final long SYNC_TIME_INTERVAL = 1000;

    /**
     * @return 获取用户系统时间, 向组网时间服务器同步时间
     */
    public static long getUserTime() {
        long time;
        // 距上次同步小于等于1秒, 直接复用上一次同步到的时间差
        long currTime = System.currentTimeMillis();
        // sLastSyncTime starts at 0, so the first call always syncs. It changes only on a
        // successful sync, so after failures each call asks the server again.
        if (currTime - sLastSyncTime > SYNC_TIME_INTERVAL) {
            LogUtils.dNoSave(TAG, "向自组网获取时间戳:" + Thread.currentThread());
            INetworkBridge inetworkBridge = ClassActManager.getInstance()
                    .getNetworkBridge();
            if (null != inetworkBridge) {

                long serverTime = inetworkBridge.getCurrentTimeStamp();
                if (serverTime <= 0) {
                    LogUtils.dNoSave(TAG, "自组网获取时间戳错误，改为获取本地时间");
                    time = System.currentTimeMillis();
                } else {
                    sLastSyncTime = System.currentTimeMillis();
                    time = serverTime;
                    // Positive when the local clock runs ahead. Local 10,300 against server 10,000
                    // gives 300.
                    sLocalServerTimeInterval = sLastSyncTime - serverTime;
                    LogUtils.dNoSave(TAG, "同步后与本地时间的差值:" + sLocalServerTimeInterval);
                }

            } else {
                time = System.currentTimeMillis();
            }
        } else {
            LogUtils.d(TAG, "使用上次同步后与本地时间的差值:" + sLocalServerTimeInterval);
            // With a cached offset of 300, local time 10,500 returns 10,200.
            time = System.currentTimeMillis() - sLocalServerTimeInterval;
        }

        return time;
    }
}
