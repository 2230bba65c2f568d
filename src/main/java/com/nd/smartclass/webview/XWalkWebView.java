/*
 * Adapts a Crosswalk view to the IWebView interface. At construction it exposes a DefJsBridge to
 * pages under the name "AndroidInterface", then installs UI and resource clients that forward page
 * events (icon, title, console output, load start, finish, error, progress) to an IWebClient. That
 * client may be attached later through setWebClient; every callback checks it for null, so earlier
 * events reach no client, though titles are still cached. Load start, script interception and load
 * finish share state: whether the bridge script was served for the current page, and the last
 * finished URL.
 */
package com.nd.smartclass.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.nd.smartclass.webview.webinterface.AbsActivity;
import com.nd.smartclass.webview.webinterface.IBridge;
import com.nd.smartclass.webview.webinterface.IJsAccessControl;
import com.nd.smartclass.webview.webinterface.IWebConfigManager;
import com.nd.smartclass.webview.webinterface.IWebView;
import com.nd.smartclass.webview.webinterface.IWebViewContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XWalkWebView extends XWalkView implements IWebView {
	private static final String TAG = "XWalkWebView";
	private AbsActivity mActivity;
	private DefJsBridge mDefJsBridge;
	private IWebConfigManager mWebConfigManager;
	/**
	 * True once the current page's bridge script request has been answered from assets; cleared at
	 * every load start.
	 */
	private boolean mHasBridgeInjected;

	private IWebClient mWebClient;

	private String mCurrentTitle;        // 页面标题
	private Map<String, String> mDataMap = new HashMap<String, String>();    // 用于存储页面url与标题的临时map
	/**
	 * Null until the first load finishes.
	 */
	private String mCachedUrl;

	/**
	 * Set by the page through handleTouchEventFromHtml and cleared on the next ACTION_UP, so it
	 * covers a single gesture.
	 */
	private boolean mHandleTouchFromHtml;

	public XWalkWebView(IWebViewContainer webView, final AbsActivity activity,
						IJsAccessControl jsAccessControl, IWebConfigManager webConfigMgr) {
		// The context is cast to Activity, so construction throws ClassCastException if the
		// activity's context is not an Activity.
		super(activity.getContext(),(Activity) activity.getContext());
		mActivity = activity;
		mWebConfigManager = webConfigMgr;
		mDefJsBridge = new DefJsBridge(webView, activity, jsAccessControl);
		this.addJavascriptInterface(mDefJsBridge, "AndroidInterface");

		initWebViewSettings();
	}

	@SuppressWarnings("deprecation")
	private void initWebViewSettings() {
		this.setVerticalScrollBarEnabled(false);
		this.updateUAString();

		this.setUIClient(new XWalkUIClient(this) {
			@Override
			public void onReceivedIcon(XWalkView webView, String url, Bitmap icon) {
				super.onReceivedIcon(webView, url, icon);
				if (mWebClient != null) {
					mWebClient.onReceivedFavicon(icon);
				}
			}

			@Override
			public void onReceivedTitle(XWalkView webView, String s) {
				super.onReceivedTitle(webView, s);
				String realUrl = webView.getUrl();
				// Only a non-empty title that differs from the last one is cached and forwarded.
				// The cache entry is written even with no client, so onProgressChanged can replay
				// it later.
				if (!TextUtils.isEmpty(s) && !s.equals(mCurrentTitle)) {
					// 在这里缓存数据
					mCurrentTitle = s;
					mDataMap.put(realUrl, s);
					// 刷新title
					if (mWebClient != null) {
						mWebClient.onReceivedTitle(s);
					}
				}
			}

			@Override
			public boolean onConsoleMessage(XWalkView xWalkView, String s, int i, String s1, ConsoleMessageType consoleMessageType) {
				if(mWebClient != null){
					// Any console type not matched below falls back to LOG.
					LogType logType = LogType.LOG;
					if(consoleMessageType == ConsoleMessageType.DEBUG){
						logType = LogType.DEBUG;
					} else if(consoleMessageType == ConsoleMessageType.INFO){
						logType = LogType.INFO;
					} else if(consoleMessageType == ConsoleMessageType.ERROR){
						logType = LogType.ERROR;
					} else if(consoleMessageType == ConsoleMessageType.WARNING){
						logType = LogType.WARNING;
					}
					mWebClient.onLogTag(s, i, s1, logType);
				}
				// The base result is returned whether or not a client exists, so the client only
				// observes messages.
				return super.onConsoleMessage(xWalkView, s, i, s1, consoleMessageType);
			}
		});

		this.setResourceClient(new XWalkResourceClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(XWalkView webView, String scheme) {
				if (mWebClient != null) {
					// A true answer from the client consumes the navigation; false falls through
					// to the base handling.
					boolean b = mWebClient.shouldOverrideUrlLoading(scheme);
					if (b) {
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(webView, scheme);
			}

			@Override
			public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
				// Requests the filter accepts are answered with the bundled script from assets
				// instead of the network. This is the only place that sets the injected flag.
				if (WebViewUtil.filterBridgeUrl(url)) {
					try {
						Log.i("XWalkWebView", "***** shouldInterceptLoadRequest url : " + url);
						InputStream open = mActivity.getContext().getAssets().open("mafwebview/NativeInterface.js");
						mHasBridgeInjected = true;
						return new WebResourceResponse("text/javascript", "UTF-8", open);
					} catch (IOException e) {
						// If the asset cannot be opened, the flag stays false and the request
						// proceeds to the base handler.
						mHasBridgeInjected = false;
						e.printStackTrace();
					}
				}
				return super.shouldInterceptLoadRequest(view, url);
			}

			@Override
			public void onLoadStarted(XWalkView view, String url) {
				super.onLoadStarted(view, url);
				Log.i("XWalkWebView", "on page start : " + url);
				// Resetting here keeps a flag from the previous page from being reported for the
				// new one.
				mHasBridgeInjected = false;

				if (mWebClient != null) {
					mWebClient.onLoadStared(url);
				}
			}

			@Override
			public void onLoadFinished(XWalkView view, String url) {
				super.onLoadFinished(view, url);
				mCachedUrl = url;

				if (mWebClient != null) {
					mWebClient.onLoadSuccess();
				}
			}

			@Override
			public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
				super.onReceivedLoadError(view, errorCode, description, failingUrl);
				if (mWebClient != null) {
					mWebClient.onLoadFail(failingUrl, errorCode);
				}
			}

			@Override
			public void onReceivedSslError(XWalkView xWalkView, ValueCallback<Boolean> valueCallback, SslError sslError) {
				super.onReceivedSslError(xWalkView, valueCallback, sslError);
			}

			@Override
			public void onProgressChanged(XWalkView view, int progressInPercent) {
				super.onProgressChanged(view, progressInPercent);
				if(mWebClient != null){
					mWebClient.isDoLoading(progressInPercent);
				}

				// At 100% the title cached for the current URL is re-sent if it differs from the
				// last shown one. For example, after page A ("A") then page B ("B"), returning to
				// A with mCurrentTitle "B" finds "A" in the map and forwards "A".
				if (progressInPercent == 100) {
					// 在这里更新真正的页面title
					String realUrl = view.getUrl();
					String realTitle = mDataMap.get(realUrl);
					if (!TextUtils.isEmpty(realTitle) && !realTitle.equals(mCurrentTitle)) {
						mCurrentTitle = realTitle;
						// 刷新title
						if (mWebClient != null) {
							mWebClient.onReceivedTitle(realTitle);
						}
					}
				}
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		// Passing null content makes the view fetch the URL itself.
		this.load(url, null);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IBridge getJsBridge() {
		return mDefJsBridge;
	}

	@Override
	public void evaluateJavascript(String script) {
		// Fire-and-forget: the script's result is discarded.
		this.evaluateJavascript(script, null);
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}

	@Override
	public void onPause() {
		// The lifecycle maps only onto pausing and resuming timers.
		pauseTimers();
	}

	@Override
	public void onResume() {
		resumeTimers();
	}

	@Override
	public String getCachedUrl() {
		return mCachedUrl;
	}

	@Override
	public boolean canGoBack() {
		return this.getNavigationHistory().canGoBack();
	}

	@Override
	public void reload() {
		this.reload(0);
	}

	@Override
	public void goBack() {
		// Steps back exactly one history entry, and does nothing when there is none.
		if(this.getNavigationHistory().canGoBack()){
			this.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
		}
	}

	@Override
	public void setWebClient(IWebClient webClient) {
		mWebClient = webClient;
	}

	@Override
	public void destroy() {
		// Delegates to Crosswalk's onDestroy.
		onDestroy();
	}

	private void updateUAString() {

	}

	@Override
	public boolean hasInjectBridge() {
		return mHasBridgeInjected;
	}

	@Override
	public void handleTouchEventFromHtml() {
		Log.i(TAG, " handleTouchEventFromHtml ==== ");
		// The flag stays set until dispatchTouchEvent sees the next ACTION_UP.
		mHandleTouchFromHtml = true;
	}

	@Override
	public boolean isHandleTouchEventFromHtml() {
		return mHandleTouchFromHtml;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.i(TAG, "xWalk webView dispatchTouchEvent " + ev.getAction());
		// Each event is dispatched to the base view exactly once, whichever branch runs.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// the down event is dispatched once; it counts as handled if the page asked for it
				boolean b = super.dispatchTouchEvent(ev);
				return mHandleTouchFromHtml || b;
			case MotionEvent.ACTION_UP:
				// The up event is still dispatched normally below; only the flag is cleared.
				mHandleTouchFromHtml = false;
				break;
		}

		// Moves, cancels and all other actions pass through unchanged.
		return super.dispatchTouchEvent(ev);
	}
}
