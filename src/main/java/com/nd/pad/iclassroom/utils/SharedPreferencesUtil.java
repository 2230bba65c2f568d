package com.nd.pad.iclassroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the app's "iclassroom" preferences, such as whether a student's strokes
 * have already been decoded to a bitmap.
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "iclassroom";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never set reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
