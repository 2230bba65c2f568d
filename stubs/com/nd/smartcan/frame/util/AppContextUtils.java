package com.nd.smartcan.frame.util;

import android.content.Context;

/**
 * Stand-in for the maker's smartcan context holder, written from its callers: the application
 * context set by AppDelegate, or null before it.
 */
public final class AppContextUtils {
    private static Context sContext;

    private AppContextUtils() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
