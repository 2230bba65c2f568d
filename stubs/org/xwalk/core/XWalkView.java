/*
 * Forwards the platform WebView's page callbacks to whichever XWalk clients are set at the time
 * each callback runs, and skips a callback when no client is set, so clients may be set after
 * construction. The universal-access and open-window preferences are read only in load, so
 * XWalkPreferences.setValue must come before the load it should affect.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Stand-in for Crosswalk's web view (Crosswalk is not served, and a web renderer is not
 * rebuilt): a FrameLayout holding the platform android.webkit.WebView, which does the loading,
 * script and JS interfaces; its events go to the XWalk clients set here.
 */
public class XWalkView extends FrameLayout {
    private final WebView mWebView;
    private XWalkUIClient mUIClient;
    private XWalkResourceClient mResourceClient;

    public XWalkView(Context context, Activity activity) {
        super(context);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return mResourceClient != null && mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return mResourceClient == null ? null : mResourceClient.shouldInterceptLoadRequest(XWalkView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mResourceClient != null) {
                    mResourceClient.onLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mResourceClient != null) {
                    mResourceClient.onLoadFinished(XWalkView.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mResourceClient != null) {
                    mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (mResourceClient == null) {
                    handler.cancel();
                    return;
                }
                mResourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean proceed) {
                        if (proceed != null && proceed) {
                            handler.proceed();
                        } else {
                            handler.cancel();
                        }
                    }
                }, error);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mResourceClient != null) {
                    mResourceClient.onProgressChanged(XWalkView.this, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mUIClient != null) {
                    mUIClient.onReceivedTitle(XWalkView.this, title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (mUIClient != null) {
                    mUIClient.onReceivedIcon(XWalkView.this, view.getUrl(), icon);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                return mUIClient != null && mUIClient.onConsoleMessage(XWalkView.this, message.message(),
                        message.lineNumber(), message.sourceId(), toType(message.messageLevel()));
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static XWalkUIClient.ConsoleMessageType toType(ConsoleMessage.MessageLevel level) {
        switch (level) {
            case DEBUG:
                return XWalkUIClient.ConsoleMessageType.DEBUG;
            case ERROR:
                return XWalkUIClient.ConsoleMessageType.ERROR;
            case WARNING:
                return XWalkUIClient.ConsoleMessageType.WARNING;
            case TIP:
                return XWalkUIClient.ConsoleMessageType.INFO;
            default:
                return XWalkUIClient.ConsoleMessageType.LOG;
        }
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /** Loads the URL, or, when content is given, that content with the URL as its base. */
    public void load(String url, String content) {
        WebSettings settings = mWebView.getSettings();
        boolean universal = XWalkPreferences.getValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE);
        settings.setAllowUniversalAccessFromFileURLs(universal);
        settings.setAllowFileAccessFromFileURLs(universal);
        settings.setJavaScriptCanOpenWindowsAutomatically(
                XWalkPreferences.getValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW));
        if (content == null) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        mWebView.evaluateJavascript(script, callback);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(mWebView);
    }

    /**
     * The mode is ignored: the platform WebView has a single reload, so unlike Crosswalk, whose
     * XWalkView can reload while ignoring the cache, every mode here does a normal reload.
     */
    public void reload(int mode) {
        mWebView.reload();
    }

    public void pauseTimers() {
        mWebView.pauseTimers();
    }

    public void resumeTimers() {
        mWebView.resumeTimers();
    }

    public void onDestroy() {
        removeView(mWebView);
        mWebView.destroy();
    }
}
