package org.xwalk.core;

import android.webkit.WebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Crosswalk's global preferences (Crosswalk is not served), written from its
 * callers: remote debugging goes to the platform WebView at once; the others are kept and
 * applied by each XWalkView when it loads a page.
 */
public final class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
    static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";

    private static final Map<String, Boolean> VALUES = new ConcurrentHashMap<String, Boolean>();

    private XWalkPreferences() {
    }

    public static void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    static boolean getValue(String key) {
        Boolean value = VALUES.get(key);
        return value != null && value;
    }
}
