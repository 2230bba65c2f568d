/*
 * Hosts a small in-app web browser inside a container view supplied by the caller, driven through
 * the IPresenter lifecycle. create posts the view building to the UI thread, where the inflated
 * layout gets a CustomWebView and a FastScrollBar, the web view loads the "url" from the JSON init
 * data, and listeners are wired. Web view callbacks feed the progress bar, the back button state
 * and the scroll bar position. Scroll bar callbacks drive the web view's scroll position and touch
 * handling. destroy and setVisibility also post to the container, so all view work happens on its
 * thread.
 */
package com.nd.pad.presenter.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.module.service.ServiceManager;
import com.nd.pad.module.service.log.LogService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置一个迷你浏览器，用于打开HTML功能
 * 
 * @see IPresenter
 */
public class MiniBrowserPresenter implements IPresenter {
    /** 日志Log打印TAG */
    private static final String TAG = "[MiniBrowserPresenter]";

    /**
     * Key read from the JSON init data; a missing key makes getString throw, which ends in the
     * no-URL toast.
     */
    private static final String KEY_URL = "url";
    /**
     * Progress bar maximum, matching the 0 to 100 range WebChromeClient reports.
     */
    private static final int MAX_LOAD_PROGRESS = 100;
    /**
     * Milliseconds passed to setScrollBarFadeDuration, applied only on API 16 and above.
     */
    public static final int SCROLL_BAR_FADE_DURATION = 3000;

    private IProcessor mProcessor;

    private ViewGroup mContainer;
    private ViewGroup mBrowser;

    private CustomWebView mWebView;
    private ImageButton mBtnGoBack;
    private ImageButton mBtnClose;
    private ProgressBar mPbLoadProgress;
    private FastScrollBar mFastScrollBar;

    private FastScrollBar.OnFastScrollBarChangedListener mFastScrollBarChangedListener;
    /**
     * Last known page zoom; -1 means not yet known, and ensureScaleValid then falls back to the
     * web view's current scale.
     */
    private float mWebViewScale = -1;
    private CustomWebView.OnVerticalScrollChangedListener mWebViewScrollChangedListener;

    InputMethodManager mImm;

    private LogService mLogService;

    @Override
    public void create(ViewGroup container, final String initData) {
        mLogService = (LogService) ServiceManager.getInstance().getService(
                "log");
        
        mContainer = container;
        if (mContainer != null) {
            mImm = (InputMethodManager) mContainer.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            mContainer.post(new Runnable() {

                @Override
                public void run() {
                    initPresenterInUiThread(initData);
                }
            });
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
    private void initPresenterInUiThread(String initData) {
        // The web view is added before the scroll bar, so the scroll bar sits above it in the
        // RelativeLayout. The whole browser is attached before configuration and loading start.
        final Context context = mContainer.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        mBrowser = (ViewGroup) inflater.inflate(R.layout.mini_browser, null);
        mBtnGoBack = (ImageButton) mBrowser.findViewById(R.id.btn_mb_back);
        mBtnGoBack.setEnabled(false);
        mBtnClose = (ImageButton) mBrowser.findViewById(R.id.btn_mb_close);
        mPbLoadProgress = (ProgressBar) mBrowser
                .findViewById(R.id.pb_mb_load);

        addCustomWebView(context);
        addFastScrollBar(context);

        mContainer.addView(mBrowser, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        configCustomWebView(context);

        configFastScrollBar();
        // 加载初始化url
        if (initData != null) {
            try {
                JSONObject jo = new JSONObject(initData);
                String url = jo.getString(KEY_URL);
                if (url != null && !url.isEmpty()) {
                    mWebView.loadUrl(url);
                } else {
                    showNoUrl(context);
                }
            } catch (JSONException e) {
                showNoUrl(context);
            }
        } else {
            showNoUrl(context);
        }

        mPbLoadProgress.setMax(MAX_LOAD_PROGRESS);

        // 设置监听器
        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close only hides the browser and pauses the web view. It does not release it;
                // that is left to destroy.
                showOrHideBrowser(false);
            }
        });
        mBtnGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    private void showNoUrl(Context context) {
        Toast.makeText(context, R.string.mini_browswer_no_url_specified,
                Toast.LENGTH_SHORT).show();
    }

    private void configFastScrollBar() {
        // FS 配置
        mFastScrollBarChangedListener = new FastScrollBar.OnFastScrollBarChangedListener() {

            // While the user drags the fast scroll bar, touches on the web view are ignored so the
            // two do not fight over the scroll position. Exit mode turns them back on.
            @Override
            public void onEnterInitiativeMode() {
                if (mWebView != null) {
                    mWebView.setTouchEnable(false);
                }
            }

            @Override
            public void onExitInitiativeMode() {
                if (mWebView != null) {
                    mWebView.setTouchEnable(true);
                }
            }

            @Override
            public void onScrollTo(float percent, int top, int fullHeight) {
                if (mWebView != null) {
                    ensureScaleValid(mWebView);

                    // Target Y is (content height × scale − view height) × percent / (fullHeight −
                    // top). For example, content 2000, scale 1.5 and height 1000 give 2000
                    // scrollable pixels, and percent 300 over a range of 600 gives Y = 1000. The
                    // result is truncated by the int cast.
                    mWebView.scrollTo(
                            mWebView.getScrollX(),
                            (int) ((mWebView.getContentHeight() * mWebViewScale - mWebView
                                    .getHeight()) * percent / (fullHeight - top)));
                }
            }

            @Override
            public void onIndicatorFade() {
                if (mWebView != null) {
                    // Restores the web view's own scroll bar, which onFling hides while the
                    // indicator is shown.
                    mWebView.setVerticalScrollBarEnabled(true);
                }
            }
        };
        mFastScrollBar.setOnFastScrollBarChangedListener(mFastScrollBarChangedListener);
    }

    private void configCustomWebView(Context context) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 16) {
            mWebView.setScrollBarFadeDuration(SCROLL_BAR_FADE_DURATION);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView wv, int progress) {
                onLoadingProgressChanged(progress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            private int previousContentHeight = 0;

            // Returning false lets every link load inside this web view instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Resources can grow the page while it loads. The scroll bar is updated only when
                // the content height actually changes, and this client instance keeps the last
                // height.
                int currentContentHeight = view.getContentHeight();

                if (currentContentHeight != previousContentHeight) {
                    previousContentHeight = currentContentHeight;
                    updateScrollBarPosition(view, view.getScrollY());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                MiniBrowserPresenter.this.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MiniBrowserPresenter.this.onPageFinished();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                    boolean isReload) {
                visitedHistoryUpdated(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // A null container means destroy has already run, so nothing is logged then.
                if (mContainer != null) {
                    logD("加载失败，errorCode = " + errorCode
                            + " description = " + description + " url = "
                            + failingUrl);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale,
                    float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Cached so scroll calculations use the zoomed content height instead of the raw
                // CSS height.
                mWebViewScale = newScale;
            }

        });

        // Attached only between onPageFinished and the next onPageStarted, so scrolling during a
        // load does not move the scroll bar.
        mWebViewScrollChangedListener = new CustomWebView.OnVerticalScrollChangedListener() {

            @Override
            public void onVerticalScrollChanged(CustomWebView view, int l) {
                updateScrollBarPosition(view, l);
            }

            @Override
            public void onFling(CustomWebView view) {
                // On a fling the fast scroll indicator is shown and the native scroll bar is
                // hidden, so only one scroll bar is visible; onIndicatorFade brings the native one
                // back.
                if (mFastScrollBar != null) {
                    mFastScrollBar.showIndicator();
                    view.setVerticalScrollBarEnabled(false);
                }
            }
        };

        mWebView.enableFlingDetector(context);
        mWebView.setFilterNavigationAction(true);
        mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, for example after a form field, hides the soft keyboard if it is
                // open for this view.
                if (!hasFocus) {
                    hideSoftInputForView(v);
                }
            }
        });
    }

    private void hideSoftInputForView(View v) {
        // isActive guards the call so the keyboard is hidden only when it is tied to this view.
        if (mImm != null && mImm.isActive(v)) {
            mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void addFastScrollBar(Context context) {
        mFastScrollBar = new FastScrollBar(context);
        android.widget.RelativeLayout.LayoutParams fsbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fsbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // ALIGN_PARENT_END exists only from API 17. ALIGN_PARENT_RIGHT is always added, so older
        // devices still pin the bar to the right edge.
        if (Build.VERSION.SDK_INT >= 17) {
            fsbParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        fsbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Places the bar under the title bar, leaving the back and close buttons uncovered.
        fsbParams.addRule(RelativeLayout.BELOW, R.id.ll_mb_title);

        mBrowser.addView(mFastScrollBar, fsbParams);
    }

    private void addCustomWebView(Context context) {
        // 定制WebView
        mWebView = new CustomWebView(context);
        android.widget.RelativeLayout.LayoutParams wvParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // START and END are added only where supported. LEFT and RIGHT stretch the view across the
        // full width on every API level.
        if (Build.VERSION.SDK_INT >= 17) {
            wvParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            wvParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        wvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        wvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        wvParams.addRule(RelativeLayout.BELOW, R.id.ll_mb_title);

        mBrowser.addView(mWebView, wvParams);
    }

    private void updateScrollBarPosition(WebView view, int scrollTop) {
        if (mFastScrollBar != null) {
            // 更新滑动条位置
            ensureScaleValid(view);
            // Passes the scroll offset, the scaled content height and the viewport height. These
            // are the same quantities onScrollTo inverts, so the indicator and the page stay in
            // step.
            mFastScrollBar.outerScrollTo(scrollTop, view.getContentHeight()
                    * mWebViewScale, view.getHeight());
        }
    }

    private void ensureScaleValid(WebView view) {
        // Any value of zero or below counts as unknown. This covers the -1 start value until
        // onScaleChanged first reports a zoom.
        if (mWebViewScale <= 0) {
            mWebViewScale = view.getScale();
        }
    }

    private void onLoadingProgressChanged(int progress) {
        if (mPbLoadProgress != null) {
            mPbLoadProgress.setProgress(progress);
        }
    }

    private void visitedHistoryUpdated(WebView view) {
        if (mBtnGoBack != null) {
            boolean canBack = view.canGoBack();
            // setEnabled is called only when the state differs, and the state is read from
            // canGoBack after each history update.
            if (mBtnGoBack.isEnabled() != canBack) {
                mBtnGoBack.setEnabled(canBack);
            }
        }
    }

    private void onPageFinished() {
        // INVISIBLE keeps the bar's space in the layout, so the page does not shift when loading
        // ends.
        if (mPbLoadProgress != null) {
            mPbLoadProgress.setVisibility(View.INVISIBLE);
        }

        if (mWebView != null) {
            mWebView.setOnVerticalScrollChangeListener(mWebViewScrollChangedListener);
        }
    }

    private void onPageStarted() {
        if (mPbLoadProgress != null) {
            mPbLoadProgress.setVisibility(View.VISIBLE);
        }
        if (mWebView != null) {
            mWebView.setOnVerticalScrollChangeListener(null);
        }
    }

    private void onBackClick() {
        // Does nothing when there is no history, although the button is normally disabled then
        // anyway.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public void destroy() {
        // Teardown is posted to the same container queue as creation. The inner null check makes a
        // second destroy do nothing, because the first one clears mContainer.
        if (mContainer != null) {
            mContainer.post(new Runnable() {

                @Override
                public void run() {
                    if (mContainer != null) {
                        // Listeners and clients are detached and the browser is removed from the
                        // window before WebView.destroy, so no callback reaches the half-released
                        // presenter.
                        hideSoftInputForView(mWebView);
                        mBtnGoBack.setOnClickListener(null);
                        mBtnClose.setOnClickListener(null);
                        mContainer.removeView(mBrowser);
                        mBrowser.removeAllViews();
                        mWebView.setOnFocusChangeListener(null);
                        mWebView.setOnVerticalScrollChangeListener(null);
                        mWebView.setWebChromeClient(null);
                        mWebView.setWebViewClient(null);
                        mWebView.removeAllViews();
                        mWebView.destroy();

                        // Clearing every reference afterwards lets the presenter's other methods
                        // see null and return early.
                        mFastScrollBar.release();

                        mBrowser = null;
                        mBtnGoBack = null;
                        mBtnClose = null;
                        mContainer = null;
                        mPbLoadProgress = null;
                        mWebView = null;
                        mFastScrollBar = null;
                        mLogService = null;
                        mProcessor = null;

                        mImm = null;
                    }
                }
            });
        }
    }

    @Override
    public void setVisibility(final boolean visible) {
        // Returns early if the posted creation has not yet built the browser, so a visibility
        // request made before then is dropped.
        if (mContainer == null || mBrowser == null) {
            return;
        }

        mContainer.post(new Runnable() {

            @Override
            public void run() {
                showOrHideBrowser(visible);
            }
        });
    }

    private void showOrHideBrowser(boolean visible) {
        if (mBrowser != null) {
            boolean originalVisible = mBrowser.getVisibility() == View.VISIBLE;
            // Pause and resume run only on a real change, so repeated calls do not pause or resume
            // the web view twice. GONE removes the browser from the layout.
            if (visible != originalVisible) {
                mBrowser.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    mWebView.onResume();
                } else {
                    mWebView.onPause();
                }
            }
            if (visible) {
                // Raised on every show so it covers any later siblings in the container.
                mBrowser.bringToFront();
            }
        }
    }

    @Override
    public void onReceive(String type, String message) {
    }

    @Override
    public void setProcessor(IProcessor processor) {
        // Stored only; destroy clears it.
        mProcessor = processor;
    }

    /**
     * 将调试信息输出到日志中<br>
     * MiniBrowser预设的LogService未注册的话，将使用Android系统日志输出功能输出日志
     * 
     * @param msg
     *            调试信息
     */
    private void logD(String msg) {
        if (mLogService != null) {
            mLogService.d(TAG + " " + msg);
        } else {
            Log.d(TAG, msg);
        }
    }
}
