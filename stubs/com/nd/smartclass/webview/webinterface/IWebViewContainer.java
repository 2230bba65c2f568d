package com.nd.smartclass.webview.webinterface;

import android.view.View;

import com.nd.smartclass.webview.JsEventCenter;

/**
 * Stand-in for the maker's web-container interface, written from its callers: the web view, the
 * view to show, and the event center that reaches the page.
 */
public interface IWebViewContainer {

    IWebView getWebView();

    View getView();

    JsEventCenter getJsEventCenter();
}
