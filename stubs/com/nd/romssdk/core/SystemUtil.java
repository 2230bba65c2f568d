package com.nd.romssdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plain stand-in for the ROM SDK's system service (a device service of the maker's tablets, not
 * rebuilt), written from its caller com.nd.romssdk.dev.SystemUtil. connect/isConnected/disconnect
 * work locally (the connection is reported on the main thread, as a bound service would be);
 * the device jobs answer failure, as there is no device: installs and uninstalls -1, no
 * screenshot, the status bar can't be blocked (-1). verify(key) is a key check and refuses
 * every key.
 */
public final class SystemUtil {
    private static final String TAG = "romssdk.SystemUtil";
    private static final int FAILED = -1;
    private static volatile boolean sConnected;

    private SystemUtil() {
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static boolean connect(Context context, final ServiceConnection connection) {
        sConnected = true;
        final ComponentName name = new ComponentName(context.getPackageName(), SystemUtil.class.getName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(name, new Binder());
            }
        });
        return true;
    }

    public static void disconnect() {
        sConnected = false;
    }

    public static Integer silentInstall(String apkPath) {
        Log.w(TAG, "no device to install " + apkPath);
        return FAILED;
    }

    public static Integer silentInstallAndStartService(String apkPath, String packageName, String className) {
        Log.w(TAG, "no device to install " + apkPath);
        return FAILED;
    }

    public static Integer silentUninstall(String packageName) {
        Log.w(TAG, "no device to uninstall " + packageName);
        return FAILED;
    }

    public static Bitmap systemScreenshot(Context context) {
        return null;
    }

    public static boolean verify(String key) {
        return false;
    }

    public static int registerForbidStatusBar() {
        return FAILED;
    }

    public static int unregisterForbidStatusBar() {
        return FAILED;
    }
}
