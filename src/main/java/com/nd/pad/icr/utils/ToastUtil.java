package com.nd.pad.icr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 弹出提示工具
 */
public final class ToastUtil {

    private ToastUtil() {
        // empty constructor
    }

    /**
     * 弹出提示
     *
     * @param context 应用上下文
     * @param message 提示信息
     * @param isLong  true-长时 false-短时
     */
    public static void show(final Context context, final String message,
                            final boolean isLong) {
        // Toast needs a Looper thread. Off the main thread the call is posted to the main looper
        // and returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doShow(context, message, isLong);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    doShow(context, message, isLong);
                }
            });
        }

    }

    /**
     * @param context 应用上下文
     * @param message 提示信息
     * @param isLong  true-长时 false-短时
     */
    private static void doShow(Context context, String message, boolean isLong) {
        Toast.makeText(context, message,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
