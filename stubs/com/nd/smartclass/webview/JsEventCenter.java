package com.nd.smartclass.webview;

import android.os.Handler;
import android.os.Looper;

import com.nd.smartclass.webview.webinterface.IWebView;

import org.json.JSONObject;

/**
 * Stand-in for the maker's native-to-page event center, written from its callers:
 * triggerEvent(name, json) dispatches a DOM event of that name on the page's document, its
 * "data" the parsed JSON (or the text itself when it isn't JSON). Script runs on the main thread.
 */
public class JsEventCenter {
    private final IWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JsEventCenter(IWebView webView) {
        mWebView = webView;
    }

    public void triggerEvent(String name, String json) {
        final String script = "(function(){var s=" + JSONObject.quote(json) + ",d=s;try{d=JSON.parse(s)}catch(x){}"
                + "var e=document.createEvent('Event');e.initEvent(" + JSONObject.quote(name) + ",false,false);"
                + "e.data=d;document.dispatchEvent(e);})();";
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
