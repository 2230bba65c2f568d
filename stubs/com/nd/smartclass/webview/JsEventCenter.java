package com.nd.smartclass.webview;

import android.os.Handler;
import android.os.Looper;

import com.nd.smartclass.webview.webinterface.IWebView;

import org.json.JSONObject;

/**
 * Stand-in for the maker's native-to-page event center, written from its callers:
 * triggerEvent(name, json) hands the event to the page's listeners through the page-side script
 * (assets/mafwebview/NativeInterface.js), which parses the JSON. Script runs on the main thread.
 */
public class JsEventCenter {
    private final IWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JsEventCenter(IWebView webView) {
        mWebView = webView;
    }

    public void triggerEvent(String name, String json) {
        final String script = "NativeInterface.triggerEvent(" + JSONObject.quote(name) + ","
                + JSONObject.quote(json) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(script);
                }
            });
        }
    }
}
