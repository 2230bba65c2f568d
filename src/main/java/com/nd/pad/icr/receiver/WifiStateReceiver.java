/*
 * Checks whether the device sits on an internal network each time connectivity changes or the
 * app-init broadcast arrives. When a connected active network exists, a task is queued on a
 * single-thread executor. The task fetches an IP record over HTTP and copies its is_lan flag into
 * ExceptionSubmitter.isLan, which is the state this receiver shares with the exception submitter.
 */
package com.nd.pad.icr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <pre>
 * desc   : 监听网络的变化，连接时查询是否为内网设备
 * </pre>
 */
public class WifiStateReceiver extends BroadcastReceiver {

    private static final String TAG = WifiStateReceiver.class.getSimpleName();
    private ExecutorService mExecutorService; // 线程池

    private static final String HOSTS = "http://icr-service.example/v0.1/ip";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The custom action equals InitBackgroundService.APP_INIT_ACTION, so a check also runs
        // when initialization starts, not only on network changes.
        if ("com.nd.pad.icr.init".equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 只取初始化及网络状态发生变化的
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which the null test
            // below covers.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null && info.isConnected()) {
                //请求网络，查询是否为内网设备
                if (mExecutorService == null) {
                    // Created lazily on this receiver instance; its single worker runs queued
                    // lookups one after another.
                    mExecutorService = Executors.newSingleThreadExecutor();
                }
                mExecutorService.submit(new MyTaskRunnable());
            }
        }
    }

    class MyTaskRunnable implements Runnable {

        @Override
        public void run() {
            ClientResource clientResource = new ClientResource(HOSTS);
            IpAddressInfo ipAddressInfo = null;
            try {
                ipAddressInfo = clientResource.get(IpAddressInfo.class);
            } catch (ResourceException e) {
                // On a request failure ipAddressInfo stays null, so isLan keeps whatever value it
                // held before.
                e.printStackTrace();
            }

            if (ipAddressInfo != null) {
                ExceptionSubmitter.isLan = ipAddressInfo.isLan;
                Log.d(TAG, ipAddressInfo.toString());
            }

        }
    }

    static final class IpAddressInfo {

        private String ip;

        /**
         * Maps the JSON key is_lan onto this field, while ip binds by its own name.
         */
        @JsonProperty("is_lan")
        private boolean isLan;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public boolean isLan() {
            return isLan;
        }

        public void setLan(boolean lan) {
            isLan = lan;
        }

        @Override
        public String toString() {
            String isLanString;
            if (isLan) {
                isLanString = "是内网设备";
            } else {
                isLanString = "不是内网设备";
            }
            return new StringBuilder().append("IpAddressInfo.ip:")
                    .append(ip)
                    .append("ipAddressInfo.is_lan:")
                    .append(isLanString).toString();
        }
    }
}
