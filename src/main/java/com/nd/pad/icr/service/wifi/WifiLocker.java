/*
 * Keeps the device joined to one Wi-Fi network once a target is locked. Locking records the target
 * SSID and network id and registers a connectivity receiver. On each broadcast, checkAndRestore
 * runs on a single background thread: it turns Wi-Fi on, drops any other SSID and reconnects to a
 * matching saved configuration. After turning Wi-Fi on or reconnecting, it schedules another check
 * 10 seconds later through a main-thread Handler. Unlocking clears the target, unregisters the
 * receiver and drops the pending recheck. The target fields are guarded by the instance monitor,
 * which background tasks also take before reading them.
 */
package com.nd.pad.icr.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WifiLocker {

    private static final String TAG = "WifiLocker";

    /**
     * Ten seconds between turning Wi-Fi on or reconnecting and verifying the result.
     */
    private static final long CHECK_DELAY = 10 * 1000;

    /**
     * A network id that means "match on SSID only" when picking a saved configuration.
     */
    public static final int INVALID_NETWORK_ID = -222;

    /**
     * Static, so checks from every instance run one at a time on the same thread.
     */
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    private final static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null means unlocked; the network receiver is registered exactly while this is non-null.
     */
    private String lockedSsid;

    private int lockedNetworkId;

    /**
     * Taken from the first lock call and kept after unlock, so later unregister calls use the same
     * context that registered.
     */
    private Context appContext;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast arrives on the main thread, and the work is moved off it. The fields
            // are read under the monitor, so after an unlock the SSID is null and the check
            // returns at once.
            sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Connection changed, thread = " + Thread.currentThread().getName());
                    synchronized (WifiLocker.this) {
                        checkAndRestore(appContext, lockedSsid, lockedNetworkId);
                    }
                }
            });
        }
    };

    private final IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * Posted on the main handler only to wait out the delay, then handed to the executor like a
     * broadcast.
     */
    private final Runnable sCheckRunnable = new Runnable() {
        @Override
        public void run() {
            sExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Check again after turn wifi on or reconnect");
                    synchronized (WifiLocker.this) {
                        checkAndRestore(appContext, lockedSsid, lockedNetworkId);
                    }
                }
            });
        }
    };

    /**
     * Locks whatever Wi-Fi is connected now and returns false if none is. When a lock is already
     * held it keeps the old target and still returns true.
     */
    public synchronized boolean lock(Context context) {
        if (lockedSsid == null) { // 尚未锁定

            WifiId wifiId = getCurrentWifiId(context);
            if (wifiId == null) {
                return false;
            }

            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            lockedSsid = wifiId.ssid;
            lockedNetworkId = wifiId.networkId;

            appContext.registerReceiver(networkReceiver, networkFilter);

            Log.d(TAG, "Lock wifi [" + lockedNetworkId + "] " + lockedSsid);
        }
        return true;
    }

    public synchronized boolean lock(Context context, String ssid, int networkId) {
        if (ssid == null) {
            return false;
        }

        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        // Relocking the same SSID keeps the earlier network id and registration even if a
        // different id is passed; a new SSID unlocks first, so the receiver is never registered
        // twice.
        if (!ssid.equals(lockedSsid)) { // 尝试变更锁定
            if (lockedSsid != null) { // 已锁定，先进行解锁
                unlock();
            }

            lockedSsid = ssid;
            lockedNetworkId = networkId;
            appContext.registerReceiver(networkReceiver, networkFilter);

            Log.d(TAG, "Lock wifi [" + lockedNetworkId + "] " + lockedSsid);
        }

        return true;
    }

    public synchronized void unlock() {
        // A no-op when not locked, so the receiver is unregistered once per registration.
        if (lockedSsid != null) {
            lockedSsid = null;
            lockedNetworkId = INVALID_NETWORK_ID;
            appContext.unregisterReceiver(networkReceiver);
            sMainHandler.removeCallbacks(sCheckRunnable);

            Log.d(TAG, "UnLock wifi");
        }
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetwork = connMgr.getActiveNetworkInfo();
        return currentNetwork != null && currentNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns null when the active network is not Wi-Fi or the reported SSID is empty.
     */
    static WifiId getCurrentWifiId(Context context) {
        if (!isWifiConnected(context)) {
            return null;
        }

        // Wifi已经连接上
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiConnInfo = wifiMgr.getConnectionInfo();
        if (wifiConnInfo != null && !TextUtils.isEmpty(wifiConnInfo.getSSID())) {
            WifiId wifiId = new WifiId();
            wifiId.ssid = wifiConnInfo.getSSID();
            wifiId.networkId = wifiConnInfo.getNetworkId();
            return wifiId;
        }
        return null;
    }

    // 如果情况不对，纠正之
    private synchronized void checkAndRestore(Context context, String ssid, int networkId) {
        // A null context means lock was never called, and a null SSID means the locker was
        // unlocked before this queued task ran.
        if (context == null || ssid == null) {
            // 未指定的情况下不做处理
            return;
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Connecting needs the radio on, so this pass only enables it and leaves the reconnect to
        // the recheck 10 seconds later.
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
            Log.d(TAG, "Wifi is disabled, turn it on");
            checkLater();
        } else {
            WifiId wifiId = getCurrentWifiId(context);
            if (wifiId != null) {
                // Already on the target SSID, so there is nothing to correct and no recheck is
                // scheduled.
                if (wifiId.ssid.equals(ssid)) {
                    Log.d(TAG, "Same with we need");
                    return;
                }

                // 主动断开其他不需要的Wifi连接
                wifiMgr.disconnect();
                Log.d(TAG, "Disconnect other wifi: " + wifiId);
            }

            List<WifiConfiguration> configuredWifi = wifiMgr.getConfiguredNetworks();
            // A null list is treated as having no candidates.
            if (configuredWifi != null) {
                LinkedList<WifiConfiguration> wifiList = new LinkedList<WifiConfiguration>();

                for (WifiConfiguration config : configuredWifi) {
                    if (ssid.equals(config.SSID)) {
                        // An exact id match wins at once: for a saved id of 5 and entries with ids
                        // 3 and 5 for the same SSID, id 5 is used. With the sentinel id every SSID
                        // match is collected instead.
                        if (networkId != INVALID_NETWORK_ID && config.networkId == networkId) {
                            reconnectToWifi(wifiMgr, config);
                            return;
                        } else {
                            wifiList.add(config);
                        }
                    }
                }

                if (!wifiList.isEmpty()) { // 别无选择
                    // With no exact id match, the last matching entry in list order is used.
                    reconnectToWifi(wifiMgr, wifiList.getLast());
                    return;
                }
            }

            Log.d(TAG, "Can't find wifi " + ssid);
        }
    }

    private void reconnectToWifi(WifiManager wifiMgr, WifiConfiguration config) {
        // Passing true disables all other saved networks so the device can only join this one,
        // then reconnect starts the attempt.
        wifiMgr.enableNetwork(config.networkId, true);
        wifiMgr.reconnect();
        Log.d(TAG, "Reconnect to [" + config.networkId + "] " + config.SSID);
        checkLater();
    }

    private void checkLater() {
        // Removing first keeps at most one pending recheck; each new request pushes it back a full
        // 10 seconds.
        sMainHandler.removeCallbacks(sCheckRunnable);
        sMainHandler.postDelayed(sCheckRunnable, CHECK_DELAY);
    }

    /**
     * Its fields are filled only by getCurrentWifiId; outside this class they are read through the
     * getters.
     */
    public static class WifiId {
        private String ssid;

        private int networkId;

        public String getSsid() {
            return ssid;
        }

        public int getNetworkId() {
            return networkId;
        }
    }
}
