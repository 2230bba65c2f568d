/*
 * Reads the Wi-Fi MAC address through the system WifiManager, returning null at whichever step the
 * service or its connection info is missing.
 */
package com.nd.pad.nett.simpleassistant.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** The Wi-Fi MAC address; null when it can't be read. */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
