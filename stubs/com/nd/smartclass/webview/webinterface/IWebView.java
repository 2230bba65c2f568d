package com.nd.smartclass.webview.webinterface;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;

import com.nd.smartclass.webview.LogType;

/**
 * Stand-in for the maker's web-container view interface, written from its callers and its one
 * implementation (XWalkWebView): a web view that loads pages, runs script and carries the JS
 * bridge, with a client told of page events.
 */
public interface IWebView {

    void loadUrl(String url);

    View getView();

    IBridge getJsBridge();

    void evaluateJavascript(String script);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void onPause();

    void onResume();

    String getCachedUrl();

    boolean canGoBack();

    void reload();

    void goBack();

    void setWebClient(IWebClient webClient);

    void destroy();

    boolean hasInjectBridge();

    void handleTouchEventFromHtml();

    boolean isHandleTouchEventFromHtml();

    /** Page events of an IWebView. */
    interface IWebClient {
        void onLoadStared(String url);

        boolean onLoadSuccess();

        void onLoadFail(String description, int errorCode);

        void onReceivedTitle(String title);

        void onReceivedFavicon(Bitmap icon);

        boolean shouldOverrideUrlLoading(String url);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                             long contentLength);

        void onLoadResource(String url);

        void isDoLoading(int newProgress);

        void onLogTag(String message, int lineNumber, String sourceId, LogType logType);
    }
}
