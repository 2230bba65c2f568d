package com.nd.smartclass.webview.webinterface;

/**
 * Stand-in for the maker's choice of web view kind, written from its callers: the project builds
 * only the Crosswalk-style XWalkWebView.
 */
public enum WebViewBuildType {
    X_WALK_WEBVIEW
}
