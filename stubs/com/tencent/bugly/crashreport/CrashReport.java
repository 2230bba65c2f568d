package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Bugly crash-report service (not served; a reporting service is not
 * rebuilt), written from its callers: what would be uploaded is written to the log.
 */
public final class CrashReport {
    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "crash reports stay in the log (no report service here)");
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }
}
