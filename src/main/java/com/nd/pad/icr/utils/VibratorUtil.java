/*
 * Vibrates the device once for VIBRATE_DURATION milliseconds through the system Vibrator service
 * obtained from the given context.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.os.Vibrator;

import com.nd.pad.icr.utils.log.LogTag;

/**
 * 震动工具类
 */
public final class VibratorUtil {
    private static final LogTag[] TAG = {LogTag.UTILS_VIBRATOR};

    private VibratorUtil() {
        // 避免被外部调用
    }

    /**
     * 震动时间
     */
    public static final long VIBRATE_DURATION = 1000;

    /**
     * 调用震动
     *
     * @param context 应用或界面上下文
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The app needs the VIBRATE permission, or this call throws SecurityException.
        vibrator.vibrate(VIBRATE_DURATION);
        LogUtils.d(TAG, "callvibrator...");
    }
}
