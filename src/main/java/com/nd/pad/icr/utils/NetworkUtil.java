/*
 * Reports whether the active network is a connected WiFi or Ethernet link and gives its display
 * name. getNetworkName first calls isConnected and then reads the active network again to choose
 * between the WiFi SSID and a localized Ethernet label. Any other type, such as mobile data,
 * counts as not connected.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nd.pad.smartclass.R;

/**
 * 网络的工具类。
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 判断当前的以太网或无线网络是否已连接
     *
     * @param context 应用上下文对象
     * @return {@code true}已连接，{@code false}未连接
     */
    public static boolean isConnected(Context context) {
        // 获取连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which leaves the
        // result false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean avaliable = false;

        if (info != null && ((ConnectivityManager.TYPE_ETHERNET == info.getType())
                || (ConnectivityManager.TYPE_WIFI == info.getType()))) {
            avaliable = info.isConnected();
        }

        return avaliable;
    }

    /**
     * 获取目前连接的网络的名称。
     */
    public static String getNetworkName(Context context) throws Exception {
        String networkName = null;

        // Unless isConnected passed, no branch runs and the method returns null.
        if (isConnected(context)) {
            // 获取连接管理器
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // WifiManager usually reports the SSID inside double quotes. The regex strips one
                // leading and one trailing quote, so "\"Lab\"" becomes Lab.
                networkName = wifiMgr.getConnectionInfo().getSSID().replaceAll("(^\")|(\"$)", "");
            } else if (ConnectivityManager.TYPE_ETHERNET == info.getType()) {
                // Ethernet has no SSID, so a fixed string from the app's resources is used as the
                // name.
                networkName = context.getString(R.string.ethernet_connection);
            }
        }

        return networkName;
    }

}
