/*
 * Controls the device status bar through SystemUtil, but only when the ROM version read from
 * Build.TAGS is at least DEF_VERSION. Each public action first checks isStartStateBarFunction,
 * then runs at once if the SystemUtil service is already connected, or connects and runs from
 * onServiceConnected, so the effect can arrive after the method returns. stateBarConnect loads KEY
 * from GlobalHttpConfig and verifies it; forbidStateBar and allowStateBar register and unregister
 * the status-bar block and are called by DeviceKeyLocker.
 */
package com.nd.pad.icr.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.romssdk.dev.SystemUtil;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

/**
 * 对StateBar做特殊处理
 */
public final class DeviceStateBarManager {

    private static final LogTag[] TAG = {LogTag.DEVICE_STATE_BAR};

    /** 禁止手机上的StateBar */
    private static final boolean ENABLE_DEVICE_CONTROL = true;

    private DeviceStateBarManager() {
        // empty
    }

    /**
     * Shared static state: assigned only in stateBarConnect and read by its verify calls,
     * including from the asynchronous connection callback.
     */
    private static String KEY = "";
    /**
     * Minimum ROM version for any status-bar action; under compareVersion the trailing "rel"
     * counts as an empty numeric part.
     */
    private static final String DEF_VERSION = "1.9.33.85.rel";


    /**
     * 机顶盒手势动作栏连接
     */
    public static void stateBarConnect() {
        if (isStartStateBarFunction()) {
            LogUtils.dNoSave(TAG, "包名称:" + AppApplication.getAppContext().getPackageName());
            LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect");
            KEY = (String) GlobalHttpConfig.getArgument("DeviceStateBarKEY");
            if (!SystemUtil.isConnected()) {
                SystemUtil.connect(AppApplication.getAppContext(), new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect onServiceDisconnected");
                    }

                    @Override
                    public void onServiceConnected(final ComponentName name, final IBinder service) {
                        // Runs only when the connection completes, so the verify result is logged
                        // and never reaches the caller.
                        if (SystemUtil.verify(KEY))
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect onServiceConnected pass");
                        else
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect onServiceConnected failed");
                    }
                });
            } else {
                if (SystemUtil.verify(KEY))
                    LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect pass");
                else
                    LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect failed");
            }
        } else {
            LogUtils.dNoSave(TAG, "DeviceStateBarManager stateBarConnect 版本号小于1.9");
        }
    }

    public static void forbidStateBar() {
        if (isStartStateBarFunction()) {
            LogUtils.dNoSave(TAG, "DeviceStateBarManager forbidStateBar");
            if (!SystemUtil.isConnected()) {
                SystemUtil.connect(AppApplication.getAppContext(), new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager forbidStateBar onServiceDisconnected");
                    }

                    @Override
                    public void onServiceConnected(final ComponentName name, final IBinder service) {
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager forbidStateBar connet susses");
                        SystemUtil.registerForbidStatusBar();
                    }
                });
            } else {
                LogUtils.dNoSave(TAG, "DeviceStateBarManager forbidStateBar already connected.");
                // Already connected, so the block is registered before this method returns.
                SystemUtil.registerForbidStatusBar();
            }
        } else {
            LogUtils.dNoSave(TAG, "DeviceStateBarManager forbidStateBar 版本号小于1.9");
        }
    }

    public static void allowStateBar() {
        if (isStartStateBarFunction()) {
            LogUtils.dNoSave(TAG, "DeviceStateBarManager allowStateBar");
            if (!SystemUtil.isConnected()) {
                SystemUtil.connect(AppApplication.getAppContext(), new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager allowStateBar onServiceDisconnected");
                    }

                    @Override
                    public void onServiceConnected(final ComponentName name, final IBinder service) {
                        LogUtils.dNoSave(TAG, "DeviceStateBarManager allowStateBar connet susses");
                        SystemUtil.unregisterForbidStatusBar();
                    }
                });
            } else {
                LogUtils.dNoSave(TAG, "DeviceStateBarManager allowStateBar already connected.");
                SystemUtil.unregisterForbidStatusBar();
            }
        } else {
            LogUtils.dNoSave(TAG, "DeviceStateBarManager allowStateBar 版本号小于1.9");
        }
    }
    public static boolean isStartStateBarFunction() {

        boolean isOpen = false;
        final String rom_verson = Build.TAGS;
        if (ObjectUtils.isNotEmpty(rom_verson)) {
            LogUtils.dNoSave(TAG, "rom_verson:" + rom_verson);
            // Keeps the text after the last ",v"; for example tags "release-keys,v1.9.40.2.rel"
            // give "1.9.40.2.rel", while tags without ",v" are compared whole, so plain
            // "release-keys" fails because its empty first number is shorter than "1".
            final String[] rom_verson_val = rom_verson.split(",v");
            int length = rom_verson_val.length;
            String rom_verson_str;
            if (length > 0) {
                rom_verson_str = rom_verson_val[length -1];
            } else {
                rom_verson_str = rom_verson_val[0];
            }
            // Numeric comparison, dot-separated component by component. For example, "1.9.40" passes
            // because 40 > 33 in the third component.
            if (ObjectUtils.isNotEmpty(rom_verson_str) && (compareVersion(rom_verson_str, DEF_VERSION) >= 0)) {
                isOpen = true;
            }
        }
        return isOpen;
    }

    private static int compareVersion(final String a, final String b) {
        final String[] pa = a.split("\\.");
        final String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            final String na = leadingNumber(i < pa.length ? pa[i] : "");
            final String nb = leadingNumber(i < pb.length ? pb[i] : "");
            // Comparing lengths first orders digit strings of any size correctly with no integer
            // conversion or overflow.
            if (na.length() != nb.length()) {
                return na.length() - nb.length();
            }
            final int c = na.compareTo(nb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns the run of digits at the start of s with leading zeros removed: "007abc" gives "7",
     * while "rel" and "000" both give "", so a zero part and a missing part compare equal.
     */
    private static String leadingNumber(final String s) {
        int end = 0;
        while (end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
            end++;
        }
        int start = 0;
        while (start < end && s.charAt(start) == '0') {
            start++;
        }
        return s.substring(start, end);
    }

}
