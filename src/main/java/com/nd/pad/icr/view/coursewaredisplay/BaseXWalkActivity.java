/*
 * Abstract base activity that hosts an XWalk web view for H5 content and connects it to the app's
 * UIManager message processors. onCreate sends the user back to StartupUI when the application has
 * not initialized. Otherwise it registers the base processors for network change, kick-off, close
 * and toast messages, then lets the subclass register its own and run doWhileOnCreate. The web
 * view is built lazily by loadUrl or init, and its client forwards H5 console logs to the log
 * handler. Dialog and toast helpers post their work to the UI thread and first hide any open H5
 * box, and processors are unregistered once from whichever of finish, onPause or onDestroy reaches
 * it first.
 */
package com.nd.pad.icr.view.coursewaredisplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Arrays;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.common.ToastInfo;
import com.nd.pad.icr.model.login.KickOffResponse;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.ui.view.ToastPopupWindow;
import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.DeviceKeyLocker;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.dialog.DisconnectDialogHelper;
import com.nd.pad.icr.view.splash.StartupUI;
import com.nd.pad.smartclass.R;
import com.nd.smartclass.webview.LogType;
import com.nd.smartclass.webview.WebContainerDelegate;
import com.nd.smartclass.webview.webinterface.IWebView;
import com.nd.smartclass.webview.webinterface.WebViewBuildType;

import org.xwalk.core.XWalkPreferences;

/**
 * 对XWalk进行初始化，管理WebClient接口.
 */
public abstract class BaseXWalkActivity extends Activity {

    /**
     * Passed to LogUtils.d so the web view setup logs are tagged as both UI and X_WALK.
     */
    private static final LogTag[] TAG = {LogTag.UI, LogTag.X_WALK};
    /**
     * Millisecond delays for subclasses: 3 * 1000 gives 3000 ms, and the exit delay below gives 2
     * * 1000 = 2000 ms.
     */
    protected static final long TOAST_DIALOG_AUTO_DISAPPEAR_DUR = 3 * 1000;
    protected static final long CLASS_END_EXIT_DELAY = 2 * 1000;
    /**
     * Created with the activity, so it is bound to the main thread's looper.
     */
    protected final Handler mHandler = new Handler();
    protected WebContainerDelegate mWebDelegate;
    protected String launchUrl;
    /**
     * Stays null until init() runs; loadUrl uses that null to decide when to build the views.
     */
    private IWebView mWebView;
    /**
     * Every callback is empty except onLogTag; onLoadSuccess and shouldOverrideUrlLoading just
     * return false.
     */
    private IWebView.IWebClient mWebClient = new IWebView.IWebClient() {
        @Override
        public void onLoadStared(String url) {
        }

        @Override
        public boolean onLoadSuccess() {
            return false;
        }

        @Override
        public void onLoadFail(String description, int errorCode) {
        }

        @Override
        public void onReceivedTitle(String s) {
        }

        @Override
        public void onReceivedFavicon(Bitmap bitmap) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            return false;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        }

        @Override
        public void onLoadResource(String url) {
        }

        @Override
        public void isDoLoading(int newProgress) {
        }

        @Override
        public void onLogTag(final String message, int lineNumber, final String sourceId, final LogType lt) {
            // 显示H5日志
            final String data = lt.name() + "   sourceId:" + sourceId + "    message:" + message + "    line:" + lineNumber;

            // The log write runs on the log handler's thread instead of inside the web view
            // callback.
            AsyncProcessor.getInstance().getLogHandler().post(new Runnable() {
                @Override
                public void run() {
                    // LOG and INFO both go to the info log; a LogType not matched here is dropped.
                    if (lt == LogType.ERROR) {
                        LogUtils.logChromiumError(data);
                    }
                    if (lt == LogType.INFO) {
                        LogUtils.logChromiumInfo(data);
                    }
                    if (lt == LogType.WARNING) {
                        LogUtils.logChromiumWarning(data);
                    }
                    if (lt == LogType.LOG) {
                        LogUtils.logChromiumInfo(data);
                    }
                }
            });
        }
    };
    /**
     * Makes unregisterAllUIProcessor do its work once, although finish, onPause and onDestroy can
     * each call it.
     */
    private boolean mIsProcessorReleased;
    /**
     * True only after onCreate took the initialized branch; onPause and onDestroy check it because
     * the helper and registrations exist only then.
     */
    private boolean hasInit;
    /**
     * The dialog is reused across shows and reset when hidden, while the toast window is set to
     * null on hide and rebuilt on the next show.
     */
    private ExpandDialog mH5MessageBoxDialog;
    private ToastPopupWindow mH5MessageBoxToast;

    /**
     * Ensures onStart schedules flushAfterRegister once per activity instance, not on every
     * restart.
     */
    private boolean mHasFlushAfterRegister = false;

    /**
     * 关闭断线、断网导致的弹出层
     */
    protected void hidePopupDialogIfNeeded() {
        // Requires the initialized branch of onCreate to have created mDisconnectDialogHelper
        // first.
        mDisconnectDialogHelper.hideDisconnectDialog();
    }

    /**
     * 注册断网情况的UI切换处理器
     */
    private IUIProcessor mConnectionChangedProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            // One processor serves both network registrations; any type other than
            // "NetworkConnected" takes the disconnect path.
            String type = message.getType();
            if ("NetworkConnected".equals(type)) {
                ActivityUtils.showToast(getApplicationContext(), getString(R.string.network_connected));
                mDisconnectDialogHelper.hideDisconnectDialog();
                onNetworkConnect();
            } else {
                ActivityUtils.showToast(getApplicationContext(), getString(R.string.network_disconnected));
                mDisconnectDialogHelper.showDisconnectDialog();
                onNetworkDisconnect();
                // Only the disconnect path also closes an open H5 dialog or toast.
                hideH5MessageBox();
            }
        }
    };
    private DisconnectDialogHelper mDisconnectDialogHelper;
    private IUIProcessor mCloseUIProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            LogUtils.d("**** do mCloseUIProcessor process", LogTag.UI);
            // Exits the whole app through ActivityUtils, not just this activity.
            ActivityUtils.exitApp(BaseXWalkActivity.this);
            LogUtils.d("**** mCloseUIProcessor over ", LogTag.UI);
        }
    };
    /**
     * 处理H5Toast
     */
    private IUIProcessor mShowToastProcessor = new IUIProcessor() {

        @Override
        public void process(Message message) {
            // Message properties are parsed into a ToastInfo; a null result is only logged and no
            // toast appears.
            ToastInfo toastInfo = IcrJsonUtils.createFromJson(message.getProperties(), ToastInfo.class);
            if (toastInfo != null) {
                showH5MessageBoxToast(toastInfo.getText(),
                        toastInfo.getTimeOut(),
                        toastInfo.isLeft(),
                        toastInfo.isRight(),
                        toastInfo.isTop(),
                        toastInfo.isBottom());
            } else {
                LogUtils.d("提示框信息为空", LogTag.UI);
            }
        }
    };

    private IUIProcessor mKickOffProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            // When the properties parse, shows the server text, unlocks the device and sends a new
            // "KickOff" message with empty properties; a null parse does nothing.
            KickOffResponse kickOffResponse = MessageFactory.createFromProperties(message, KickOffResponse.class);
            if (kickOffResponse != null) {
                ActivityUtils.showToast(BaseXWalkActivity.this, kickOffResponse.getMessage());
                DeviceKeyLocker.unlockDevice(BaseXWalkActivity.this);
                Message mMessage = MessageFactory.createMessage("KickOff", "");
                UIManager.getInstance().sendMessage(mMessage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not initialized: report it, reset the latest UI, close this activity and restart at
        // StartupUI; hasInit stays false.
        if (!AppApplication.getAppContext().getHasInit()) {
            //应用未初始化，需要经过闪屏页重新初始化
            LogUtils.d("应用未初始化，回到闪屏页", LogTag.APP_INIT);
            ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.APP_NOT_INIT, null, null);
            UIStateManager.getInstance().resetLatestUI();
            // Goes through the overridden finish below, which also restores brightness and runs
            // the unregister step.
            finish();
            Intent intent = new Intent(this, StartupUI.class);
            startActivity(intent);

        } else {

            hasInit = true;

            // Keeping the screen on is decided by DebugUtils, not set unconditionally.
            if (DebugUtils.keepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            mDisconnectDialogHelper = new DisconnectDialogHelper(this);
            UIManager uiManager = UIManager.getInstance();
            // Order matters: base processors, then the subclass's, then doWhileOnCreate, and the
            // activity is registered with UIStateManager only last.
            uiManager.registerProcessor("NetworkConnected", mConnectionChangedProcessor);
            uiManager.registerProcessor("NetworkDisconnected", mConnectionChangedProcessor);
            uiManager.registerProcessor("KickOff", mKickOffProcessor);
            uiManager.registerProcessor("CloseUI", mCloseUIProcessor);
            uiManager.registerProcessor("ShowToast", mShowToastProcessor);
            registerUIProcessor();

            doWhileOnCreate(savedInstanceState);

            UIStateManager.getInstance().registerCurrentUI(this);
        }
    }

    /**
     * Builds an XWalk-typed WebContainerDelegate and its views; each call replaces the container
     * and content view.
     */
    protected void init() {
        LogUtils.d(TAG, "init XWalk webView");
        // 设置启动项目的类型
        mWebDelegate = new WebContainerDelegate(this, WebViewBuildType.X_WALK_WEBVIEW);
        createViews();
    }

    private void createViews() {
        LogUtils.d(TAG, "create XWalk Views");

        View view = mWebDelegate.getWebContainer().getView();
        // 可调试版本开启xWalk远程调试
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // XWalkPreferences are global values, set here each time the views are created.
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, debuggable);
        // 是否允许脚本自动打开弹出窗口
        XWalkPreferences.setValue("javascript-can-open-window", true);
        // 是否允许通过file url加载的Javascript可以访问其他的源，包括其他的文件和http。
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, true);

        mWebView = mWebDelegate.getWebContainer().getWebView();
        // Attaching the client is what routes H5 console messages to onLogTag.
        mWebView.setWebClient(mWebClient);

        // The container gets the fixed id 100 and fills the parent layout.
        view.setId(100);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(view);
        // Gives the web container focus in touch mode so it receives input right away.
        view.requestFocusFromTouch();
    }

    protected abstract void registerUIProcessor();

    /**
     * 加载url，WebView未创建时先初始化
     *
     * @param url
     */
    public void loadUrl(String url) {
        // First loadUrl builds the web view; later calls reuse it.
        if (null == mWebView) {
            init();
        }

        mWebView.loadUrl(url);
    }

    /**
     * 子类在该方法中实现oncreate的业务逻辑.
     *
     * @param savedInstanceState 保存初始化创建实例时的参数
     */
    protected abstract void doWhileOnCreate(Bundle savedInstanceState);

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before posting, so a second onStart never schedules another flush.
        if (!mHasFlushAfterRegister) {
            mHasFlushAfterRegister = true;
            // A new Handler on the main thread runs flushAfterRegister 200 ms after the first
            // start.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIStateManager.getInstance().flushAfterRegister();
                }
            }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing alone keeps processors; they are removed only when the activity is finishing and
        // was initialized.
        if (isFinishing() && hasInit) {
            LogUtils.d(getClass() + " 界面关闭，反注册处理器", LogTag.UI);
            unregisterAllUIProcessor();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call restores the initial brightness, whether or not onCreate initialized.
        BrightnessManager.getInstance().setInitBrightness();
        LogUtils.d(getClass() + " 主动关闭界面，反注册处理器", LogTag.UI);
        unregisterAllUIProcessor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the initialized path created the helper and registered the UI, so cleanup is
        // skipped otherwise.
        if (hasInit) {
            unregisterAllUIProcessor();
            UIStateManager.getInstance().unRegisterCurrentUI(this);
            mDisconnectDialogHelper.release();
            hideH5MessageBox();
        }
    }

    /**
     * 反注册所有的处理器
     */
    private void unregisterAllUIProcessor() {
        // The subclass hook runs first, then the four base processors are removed and the flag
        // set.
        if (!mIsProcessorReleased) {
            unRegisterUIProcessor();

            UIManager uiManager = UIManager.getInstance();
            uiManager.unRegisterProcessor(mKickOffProcessor);
            uiManager.unRegisterProcessor(mConnectionChangedProcessor);
            uiManager.unRegisterProcessor(mCloseUIProcessor);
            uiManager.unRegisterProcessor(mShowToastProcessor);
            mIsProcessorReleased = true;
        }
    }

    protected abstract void unRegisterUIProcessor();

    public void showH5MessageBoxDialog(String message, String[] btnsText, boolean[] btnsConfirmStyle,
                                       View.OnClickListener[] btnsOnClickListener) {
        // Same as the five-argument form with no image.
        showH5MessageBoxDialog(message, btnsText, btnsConfirmStyle, btnsOnClickListener, null);
    }

    public void showH5MessageBoxDialog(String message, String[] btnsText, boolean[] btnsConfirmStyle,
                                       View.OnClickListener[] btnsOnClickListener, String imageUrl) {
        // With null btnsConfirmStyle the colours are null, so btnsText must also be null for
        // showBaseH5MessageBoxDialog to skip button setup.
        if (btnsConfirmStyle == null) { // a box without buttons
            showBaseH5MessageBoxDialog(message, btnsText, null, btnsOnClickListener, imageUrl);
            return;
        }
        // Only the first two entries are coloured, e.g. {true, false} gives the confirm colour
        // then the cancel colour; further entries stay 0, and the array must not be empty.
        int[] btnsTitleColors = new int[btnsConfirmStyle.length];
        btnsTitleColors[0] = getResources().getColor(btnsConfirmStyle[0] ? R.color.exit_app_confirm_btn_color : R
                .color.exit_app_cancel_btn_color);
        if (btnsConfirmStyle.length > 1) {
            btnsTitleColors[1] = getResources().getColor(btnsConfirmStyle[1] ? R.color.exit_app_confirm_btn_color : R
                    .color.exit_app_cancel_btn_color);
        }
        showBaseH5MessageBoxDialog(message, btnsText, btnsTitleColors, btnsOnClickListener, imageUrl);
    }

    public void showH5MessageBoxDialog(String message, String[] btnsText, int[] btnsTitleColorsId,
                                       View.OnClickListener[] btnsOnClickListener) {
        // Same as the five-argument form with no image.
        showH5MessageBoxDialog(message, btnsText, btnsTitleColorsId, btnsOnClickListener, null);
    }

    /**
     * 尽量使用含有imageurl的方法以不影响其他业务的情况下
     *
     */
    public void showH5MessageBoxDialog(final String message, final String[] btnsText, final int[] btnsTitleColorsId,
                                       final View.OnClickListener[] btnsOnClickListener, final String imageUrl) {
        // Resource ids are resolved to colours on the calling thread; the display is then posted
        // to the UI thread.
        final int[] btnsTitleColors = new int[btnsTitleColorsId.length];
        btnsTitleColors[0] = getResources().getColor(btnsTitleColorsId[0]);
        if (btnsTitleColorsId.length > 1) {
            btnsTitleColors[1] = getResources().getColor(btnsTitleColorsId[1]);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBaseH5MessageBoxDialog(message, btnsText, btnsTitleColors, btnsOnClickListener, imageUrl);

            }
        });
    }

    public void showH5MessageBoxDialog(String message, String[] btnsText, String[] btnsTitleColorsStr,
                                       View.OnClickListener[] btnsOnClickListener) {
        // Same as the five-argument form with no image.
        showH5MessageBoxDialog(message, btnsText, btnsTitleColorsStr, btnsOnClickListener, null);
    }

    public void showH5MessageBoxDialog(final String message, final String[] btnsText, final String[] btnsTitleColorsStr,
                                       final View.OnClickListener[] btnsOnClickListener, final String imageUrl) {
        final int[] btnsTitleColors = new int[btnsTitleColorsStr.length];
        // Every button starts with the cancel colour, so a failed parse keeps it: {"#FF0000",
        // "bad"} yields red and then the cancel colour.
        Arrays.fill(btnsTitleColors, getResources().getColor(R.color.exit_app_cancel_btn_color));
        try {
            btnsTitleColors[0] = Color.parseColor(btnsTitleColorsStr[0]);
            if (btnsTitleColorsStr.length > 1) {
                btnsTitleColors[1] = Color.parseColor(btnsTitleColorsStr[1]);
            }
        } catch (Exception e) {
            LogUtils.e("BaseActivity parse color string exception ... " + e.getMessage());
        }

        showBaseH5MessageBoxDialog(message, btnsText, btnsTitleColors, btnsOnClickListener, imageUrl);
    }

    /**
     * 以已解析的按钮文字颜色显示H5对话框
     */
    private synchronized void showBaseH5MessageBoxDialog(final String message, final String[] btnsText,
                                                         final int[] btnsTitleColors, final View.OnClickListener[] btnsOnClickListener, final String imageUrl) {

        // The hide runnable is posted before the show runnable, so on the UI thread the old box
        // closes before the new one appears.
        hideH5MessageBox();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and then reused; each show overwrites the message and
                // image.
                if (mH5MessageBoxDialog == null) {
                    mH5MessageBoxDialog = new ExpandDialog(BaseXWalkActivity.this);
                }
                mH5MessageBoxDialog.setText4Message(message);
                mH5MessageBoxDialog.setImageUrl(imageUrl);
                if (btnsText != null) {
                    // btnsTitleColors and btnsOnClickListener need as many entries as btnsText
                    // uses, at most two; the second button is set only for two or more texts.
                    mH5MessageBoxDialog.setText4Button1(btnsText[0], btnsTitleColors[0]);
                    mH5MessageBoxDialog.setOnClickListener4Button1(btnsOnClickListener[0]);
                    if (btnsText.length > 1) {
                        mH5MessageBoxDialog.setText4Button2(btnsText[1], btnsTitleColors[1]);
                        mH5MessageBoxDialog.setOnClickListener4Button2(btnsOnClickListener[1]);
                    }
                }

                mH5MessageBoxDialog.show();
            }
        });
    }

    /**
     * Toast提示信息
     */
    public synchronized void showH5MessageBoxToast(final String message
            , final long timeOut
            , final boolean isLeft
            , final boolean isRight
            , final boolean isTop
            , final boolean isBottom) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideH5MessageBox();
                if (mH5MessageBoxToast == null) {
                    mH5MessageBoxToast = new ToastPopupWindow(BaseXWalkActivity.this);
                }
                mH5MessageBoxToast.setTitle(message);
                // A timeOut above 0 enables auto-dismiss after that time; 0 or less leaves the
                // toast up until hideH5MessageBox runs.
                mH5MessageBoxToast.setAutoDismiss(timeOut > 0);
                mH5MessageBoxToast.setAutoDismissTime(timeOut);
                mH5MessageBoxToast.setCenterInParent(true);
                mH5MessageBoxToast.setLayoutAlignParentLeft(isLeft);
                mH5MessageBoxToast.setLayoutAlignParentRight(isRight);
                mH5MessageBoxToast.setLayoutAlignParentTop(isTop);
                mH5MessageBoxToast.setLayoutAlignParentBottom(isBottom);
                // showAtScreen can throw when the window is not ready yet; the error is logged and
                // no toast appears.
                try {
                    mH5MessageBoxToast.showAtScreen(BaseXWalkActivity.this);
                } catch (Exception e) {
                    LogUtils.e("Toast弹窗失败，调用太早了", null, LogTag.UI);
                }
            }
        });
    }

    public synchronized void hideH5MessageBox() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed and reset for reuse, while a showing toast window is
                // discarded by setting it to null.
                if (mH5MessageBoxDialog != null && mH5MessageBoxDialog.isShowing()) {
                    mH5MessageBoxDialog.dismiss();
                    mH5MessageBoxDialog.reset();
                }

                if (mH5MessageBoxToast != null && mH5MessageBoxToast.isShowing()) {
                    mH5MessageBoxToast.dismiss();
                    mH5MessageBoxToast = null;
                }
            }
        });
    }

    /**
     * Empty hooks called by the network processor after the toast and disconnect dialog are
     * handled; subclasses override them.
     */
    protected void onNetworkDisconnect() {
    }

    protected void onNetworkConnect() {
    }
}
