package com.nd.cloudatlas;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for the maker's analytics service CloudAtlas (a reporting service, not
 * rebuilt), written from its callers: each event or error is written to the log instead of
 * being uploaded.
 */
public final class CloudAtlas {
    private static final String TAG = "CloudAtlas";
    private static boolean sLogEnabled;

    private CloudAtlas() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, boolean debug) {
        log("init");
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }

    public static void onEvent(String eventId, String label) {
        log("event " + eventId + " " + label);
    }

    public static void onEvent(String eventId, Map<String, String> info) {
        log("event " + eventId + " " + info);
    }

    public static void onEvent(String eventId, Map<String, String> info, int value) {
        log("event " + eventId + " " + info + " " + value);
    }

    public static void reportError(String error) {
        log("error " + error);
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.i(TAG, message);
        }
    }
}
