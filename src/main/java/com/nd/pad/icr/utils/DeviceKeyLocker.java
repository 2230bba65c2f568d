/*
 * Locks and unlocks device controls for an Activity in two steps: DeviceStateBarManager forbids or
 * re-allows the status bar, then the "ndhotkey" system service registers or unregisters the app's
 * package with the value 7. Both steps are guarded by ENABLE_DEVICE_CONTROL, which is fixed at
 * true.
 */
package com.nd.pad.icr.utils;

import android.app.Activity;

import com.nd.pad.hw.INdHotKeyService;
import com.nd.pad.icr.utils.log.LogTag;

/**
 * 屏蔽按键锁(STB控制)
 */
public final class DeviceKeyLocker {

    private static final LogTag[] TAG = {LogTag.DEVICE_KEY_LOCKER};

    private DeviceKeyLocker() {
        // empty
    }

    /** 禁止手机上的按键事件 */
    private static final boolean ENABLE_DEVICE_CONTROL = true;

    /**
     * 锁定设备
     *
     * @param activity 需要传递一个Activity进来
     */
    public static void lockDevice(final Activity activity) {
        // 开启禁止StateBar
        if (ENABLE_DEVICE_CONTROL) {
            DeviceStateBarManager.forbidStateBar();
        }

        // 通过HotKey服务屏蔽按键
        if (ENABLE_DEVICE_CONTROL) {
            INdHotKeyService ks = (INdHotKeyService) (activity.getSystemService("ndhotkey"));
            // A null service skips key blocking without error, and exceptions thrown by
            // registerUseHotKeyApp are logged and not rethrown.
            if (ks != null) {
                try {
                    ks.registerUseHotKeyApp(activity.getPackageName(), 7);
                } catch (Exception e) {
                    LogUtils.e(TAG, "Lock Device Error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * 解锁设备
     *
     * @param activity 需要传递一个Activity进来
     */
    public static void unlockDevice(final Activity activity) {
        // 注销禁止StateBar
        if (ENABLE_DEVICE_CONTROL) {
            DeviceStateBarManager.allowStateBar();
        }

        // 取消HotKey服务的按键屏蔽
        if (ENABLE_DEVICE_CONTROL) {
            INdHotKeyService ks = (INdHotKeyService) (activity
                    .getSystemService("ndhotkey"));
            if (ks != null) {
                try {
                    // Mirrors the lockDevice call with the same package name and value 7; failures
                    // are logged in the same way.
                    ks.unregisterUseHotKeyApp(activity.getPackageName(),
                            7);
                } catch (Exception e) {
                    LogUtils.e(TAG, "Unlock Device Error : " + e.getMessage());
                }
            }
        }
    }
}
