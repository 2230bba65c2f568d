package org.xwalk.core;

import android.webkit.WebView;

/**
 * Stand-in for Crosswalk's navigation history (Crosswalk is not served), written from its
 * callers: the back/forward list of the WebView inside an XWalkView.
 */
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView mWebView;

    XWalkNavigationHistory(WebView webView) {
        mWebView = webView;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void navigate(Direction direction, int steps) {
        mWebView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
