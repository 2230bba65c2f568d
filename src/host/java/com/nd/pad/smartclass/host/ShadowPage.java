package com.nd.pad.smartclass.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, which runs no script, keeping every page and script that the app hands
 * to the lesson page, so that the host can show them (see robolectric.properties).
 */
@Implements(WebView.class)
public class ShadowPage extends ShadowWebView {

    static final List<String> GIVEN = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        given(url);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        given(script);
        super.evaluateJavascript(script, callback);
    }

    private static void given(String page) {
        synchronized (GIVEN) {
            GIVEN.add(page);
        }
    }
}
