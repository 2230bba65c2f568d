package com.nd.smartclass.webview;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nd.smartclass.webview.webinterface.AbsActivity;
import com.nd.smartclass.webview.webinterface.IWebView;
import com.nd.smartclass.webview.webinterface.IWebViewContainer;
import com.nd.smartclass.webview.webinterface.WebViewBuildType;

/**
 * Stand-in for the maker's web-container builder, written from its callers: for the activity it
 * builds the project's XWalkWebView (the one build type there is) and the JsEventCenter that
 * reaches its page, and is itself the container that hands them out.
 */
public class WebContainerDelegate implements IWebViewContainer {
    private final XWalkWebView mWebView;
    private final JsEventCenter mJsEventCenter;

    public WebContainerDelegate(final Activity activity, WebViewBuildType type) {
        mWebView = new XWalkWebView(this, new AbsActivity() {
            @Override
            public Context getContext() {
                return activity;
            }
        }, null, null);
        mJsEventCenter = new JsEventCenter(mWebView);
    }

    public IWebViewContainer getWebContainer() {
        return this;
    }

    @Override
    public IWebView getWebView() {
        return mWebView;
    }

    @Override
    public View getView() {
        return mWebView;
    }

    @Override
    public JsEventCenter getJsEventCenter() {
        return mJsEventCenter;
    }
}
