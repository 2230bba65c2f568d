package com.nd.smartclass.webview;

import android.net.Uri;

/**
 * Stand-in for the maker's web-container helper, written from its callers: a page that loads a
 * script named NativeInterface.js (any folder, any query) is asking for the bridge script, which
 * XWalkWebView answers from assets/mafwebview/NativeInterface.js.
 */
public final class WebViewUtil {
    private static final String BRIDGE_SCRIPT = "NativeInterface.js";

    private WebViewUtil() {
    }

    public static boolean filterBridgeUrl(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path != null && (path.equals(BRIDGE_SCRIPT) || path.endsWith("/" + BRIDGE_SCRIPT));
    }
}
