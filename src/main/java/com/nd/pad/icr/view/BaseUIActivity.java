/*
 * Base for screens that may only run after the app has initialised. onCreate either sends the user
 * back to StartupUI, or it sets the subclass layout, runs the subclass init hooks, registers
 * shared message processors with UIManager and records the screen in UIStateManager. The shared
 * processors react to network changes, close requests and toast requests, and subclasses add their
 * own through registerUIProcessor. Teardown can start from finish, from onPause while finishing,
 * or from onDestroy. The mIsProcessorReleased flag makes unregistration happen only once, and
 * hasInit guards the parts that need a completed onCreate.
 */
package com.nd.pad.icr.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.dispatcher.Message;
import com.nd.pad.icr.dispatcher.MessageFactory;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.classend.ClassEndResponse;
import com.nd.pad.icr.model.common.ToastInfo;
import com.nd.pad.icr.ui.view.ToastPopupWindow;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.DeviceKeyLocker;
import com.nd.pad.icr.utils.IcrJsonUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.IUIProcessor;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.dialog.DisconnectDialogHelper;
import com.nd.pad.icr.view.dialog.ExitAppDialogHelper;
import com.nd.pad.icr.view.splash.StartupUI;
import com.nd.pad.smartclass.R;

/**
 * 基础界面Activity
 */
public abstract class BaseUIActivity extends Activity {
    /**
     * 停课后退出应用的延迟时间(2秒)
     */
    public static final long CLASS_END_EXIT_DELAY = 2000;
    
    /**
     * 退出弹出框帮助类（处理返回键）
     */
    private ExitAppDialogHelper mExitAppDialogHelper;
    /**
     * 断开连接提示框帮助类
     */
    private DisconnectDialogHelper mDisconnectDialogHelper;
    
    /**
     * 是否已经确认初始化
     */
    private boolean hasInit;
    
    /**
     * 注册后是否已经刷新一次界面
     */
    private boolean mHasFlushAfterRegister = false;
    
    /**
     * 提示框
     */
    private ToastPopupWindow mH5MessageBoxToast;

    /**
     * 网络状态改变处理事件
     */
    protected IUIProcessor mConnectionChangedProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            // One processor serves both network keys, so any type other than NetworkConnected
            // takes the disconnect branch, including NetworkDisconnected. It dereferences
            // mDisconnectDialogHelper, which onCreate builds before it registers this processor.
            if ("NetworkConnected".equals(message
                    .getType())) {
                // 网络连接提示
                ActivityUtils.showToast(getApplicationContext(),
                        getString(R.string.network_connected));
                // 隐藏断开网络提示框
                mDisconnectDialogHelper.hideDisconnectDialog();
                // 回调子Activity的网络连接处理
                onNetworkConnect();
            } else {
                // 网络断开提示
                ActivityUtils.showToast(getApplicationContext(),
                        getString(R.string.network_disconnected));
                // 显示断开网络提示框
                mDisconnectDialogHelper.showDisconnectDialog();
                // 回调子Activity的网络断开处理
                onNetworkDisconnect();
            }
        }
    };
    
    /**
     * 关闭指定界面处理器。仅支持关闭当前界面
     */
    private IUIProcessor mCloseUIProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            // The message content is ignored, so any CloseUI message exits through ActivityUtils
            // with this activity.
            ActivityUtils.exitApp(BaseUIActivity.this);
        }
    };
    
    /**
     * 提示框处理器
     */
    private IUIProcessor mShowToastProcessor = new IUIProcessor() {
        @Override
        public void process(Message message) {
            // When parsing the properties yields null, no window appears and only a debug line is
            // logged.
            ToastInfo toastInfo = IcrJsonUtils.createFromJson(
                    message.getProperties(), ToastInfo.class);
            if (toastInfo != null) {
                // The four side flags go straight to the popup's parent alignment, and the timeout
                // decides auto-dismiss, as showH5MessageBoxToast shows.
                showH5MessageBoxToast(toastInfo.getText(),
                        toastInfo.getTimeOut(), toastInfo.isLeft(),
                        toastInfo.isRight(), toastInfo.isTop(),
                        toastInfo.isBottom());
            } else {
                LogUtils.d("提示框信息为空", LogTag.UI);
            }
        }
    };
    
    /**
     * 点击停课结果处理器 <br>
     * 父类提供默认点击停课结果处理行为，子类可继承后进一步定制
     */
    protected IUIProcessor mClassEndResultProcessor = new IUIProcessor() {

        // onCreate does not register this processor, so a subclass must register it under its own
        // key for it to run.
        @Override
        public void process(Message message) {
            ClassEndResponse response = MessageFactory.createFromProperties(message, ClassEndResponse.class);
            // 存在提示信息时，也需要显示提示，方便问题排查
            if (response != null) {
                ActivityUtils.showToast(BaseUIActivity.this, response.getMessage());
            }
            // 无论停课结果如何，都延时退出应用
            Handler exitAppHandler = new Handler();
            // new Handler() binds to the calling thread's Looper, so process must run on a thread
            // that has one. The exit fires 2000 ms later even when response was null.
            exitAppHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.exitApp(BaseUIActivity.this);
                }
            }, CLASS_END_EXIT_DELAY);
        }
    };
    
    /**
     * The three init hooks run in the order reference, data, listener, and only when a layout id
     * or a View was supplied.
     */
    protected abstract void initViewReference();
    
    protected abstract void initViewData();
    
    protected abstract void initViewListener();
    
    /**
     * 注册Activity感兴趣的事件处理器
     */
    protected abstract void registerUIProcessor();
    
    /**
     * 反注册Activity注册的事件处理器
     */
    protected abstract void unRegisterUIProcessor();
    
    /**
     * Called after both base and subclass processors are registered, and before this screen is
     * recorded in UIStateManager.
     */
    protected abstract void doWhileOnCreate(Bundle savedInstanceState);
    
    /**
     * A non-zero id wins over getLayoutView, and returning 0 falls back to the View.
     */
    protected abstract int getLayoutId();
    
    /**
     * Always called, even when getLayoutId is non-zero, but in that case its result is ignored.
     */
    protected abstract View getLayoutView();
    
    /**
     * Empty hooks that mConnectionChangedProcessor calls after the toast and dialog update;
     * subclasses override them to react.
     */
    protected void onNetworkConnect() {
        
    }
    
    protected void onNetworkDisconnect() {
        
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("BaseUIActivity onCreate", LogTag.UI);
        // Without app init, the screen records an APP_NOT_INIT exception, clears the latest UI and
        // restarts at StartupUI. hasInit stays false, so onPause and onDestroy skip their cleanup.
        if (!AppApplication.getAppContext().getHasInit()) {
            LogUtils.d("应用未初始化，回到闪屏页", LogTag.APP_INIT);
            ExceptionSubmitter.getInstance()
                    .submitException(ExceptionSubmitConstant.Reason.APP_NOT_INIT, null, null);
            UIStateManager.getInstance().resetLatestUI();
            // finish() is overridden below, so this call also runs unregisterAllUIProcessor and
            // the subclass unRegisterUIProcessor before anything was registered.
            finish();
            Intent intent = new Intent(this, StartupUI.class);
            startActivity(intent);
            return;
        }
        hasInit = true;
        int layoutId = getLayoutId();
        View layoutView = getLayoutView();
        // Example: id 0 with a non-null view uses the view. Id 0 with a null view sets no content
        // and skips all three init hooks, yet the rest of onCreate still runs.
        if (layoutId != 0) {
            setContentView(layoutId);
            initViewReference();
            initViewData();
            initViewListener();
        } else {
            if (layoutView != null) {
                setContentView(layoutView);
                initViewReference();
                initViewData();
                initViewListener();
            }
        }
        // The helpers are built only here, after the init hooks, so subclass init code cannot use
        // them. They must exist before the network processor is registered and before a back key
        // reaches onKeyDown.
        mDisconnectDialogHelper = new DisconnectDialogHelper(this);
        mExitAppDialogHelper = new ExitAppDialogHelper(this);
        LogUtils.d("BaseUIActivity unlockDevice before", LogTag.UI);
        DeviceKeyLocker.unlockDevice(this);
        LogUtils.d("BaseUIActivity unlockDevice after", LogTag.UI);
        // 注册Activity共有的消息处理器
        UIManager uiManager = UIManager.getInstance();
        // Processors are registered by type key, but unregisterAllUIProcessor releases them by
        // instance.
        uiManager.registerProcessor("NetworkConnected",
                mConnectionChangedProcessor);
        uiManager.registerProcessor("NetworkDisconnected",
                mConnectionChangedProcessor);
        uiManager.registerProcessor("CloseUI",
                mCloseUIProcessor);
        uiManager.registerProcessor("ShowToast",
                mShowToastProcessor);
        
        
        registerUIProcessor();
        // 子类初始化行为
        doWhileOnCreate(savedInstanceState);
        
        // Registered last, so UIStateManager sees a fully set-up screen; onDestroy unregisters it.
        UIStateManager.getInstance().registerCurrentUI(this);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("BaseUIActivity onStart mHasFlushAfterRegister:" + mHasFlushAfterRegister, LogTag.UI);
        // The flag is per instance, so the delayed flush runs once per activity, on its first
        // onStart, and not on later restarts.
        if(!mHasFlushAfterRegister) {
            mHasFlushAfterRegister = true;
            // A Handler made in onStart uses the main Looper, and the 200 ms delay lets
            // registration settle before UIStateManager flushes.
            Handler handler = new Handler();
            
            // 注册完毕后延时一会执行刷新UI，稳定后再执行。
            handler.postDelayed(new Runnable() {
                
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
        // Unregistering here stops messages from reaching a finishing screen between pause and
        // destroy. The hasInit check skips screens that went back to StartupUI.
        if(isFinishing() && hasInit) {
            LogUtils.d(getClass() + " 界面关闭，反注册处理器", LogTag.UI);
            unregisterAllUIProcessor();
        }
    }
    
    private void unregisterAllUIProcessor() {
        // After the first call, repeat calls from finish, onPause or onDestroy do nothing.
        if(!mIsProcessorReleased) {
            unRegisterUIProcessor();
            UIManager uiManager = UIManager.getInstance();
            uiManager.unRegisterProcessor(mConnectionChangedProcessor);
            uiManager.unRegisterProcessor(mCloseUIProcessor);
            uiManager.unRegisterProcessor(mShowToastProcessor);
            mIsProcessorReleased = true;
        }
    }
    
    @Override
    public void finish() {
        // Runs on every finish call, including the early-return path in onCreate, because it does
        // not check hasInit.
        super.finish();
        LogUtils.d(getClass() + " 主动关闭界面，反注册处理器", LogTag.UI);
        unregisterAllUIProcessor();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helpers are null when onCreate returned early, so everything here is gated by
        // hasInit.
        if (hasInit) {
            unregisterAllUIProcessor();
            UIStateManager.getInstance().unRegisterCurrentUI(this);
            mDisconnectDialogHelper.release();
            mExitAppDialogHelper.release();

            // 隐藏提示
            hideH5MessageBoxToast();
        }
    }
    
    /**
     * 界面处理器是否在释放时已经被反注册（当第一次反注册时，该值为true）
     */
    private boolean mIsProcessorReleased;
    
    /**
     * 处理物理键事件
     * 
     * @param keyCode
     *            键值
     * @param event
     *            事件
     * @return true表示已经处理过
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the exit dialog shows is consumed. Otherwise the dialog opens and the
        // method returns false. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mExitAppDialogHelper.isExitAppDialogShow()) {
                return true;
            }
            mExitAppDialogHelper.showExitAppDialog();
            return false;
        }
        return false;
    }
    
    /**
     * 显示提示框
     */
    public synchronized void showH5MessageBoxToast(String message,
            long timeOutSecond, boolean isLeft, boolean isRight,
            boolean isTop, boolean isBottom) {
        // The previous popup is dismissed even if it already closed, and then replaced by a new
        // instance.
        if (mH5MessageBoxToast != null) {
            // 先隐藏已有的提示框，防止同时显示多个
            mH5MessageBoxToast.dismiss();
        }
        mH5MessageBoxToast = new ToastPopupWindow(this);
        mH5MessageBoxToast.setTitle(message);
        // A timeout of 0 or less turns auto-dismiss off, so the popup stays until it is hidden or
        // replaced. A value of 3 turns it on and passes 3 to setAutoDismissTime.
        mH5MessageBoxToast.setAutoDismiss(timeOutSecond > 0);
        mH5MessageBoxToast.setAutoDismissTime(timeOutSecond);
        mH5MessageBoxToast.setCenterInParent(true);
        mH5MessageBoxToast.setLayoutAlignParentLeft(isLeft);
        mH5MessageBoxToast.setLayoutAlignParentRight(isRight);
        mH5MessageBoxToast.setLayoutAlignParentTop(isTop);
        mH5MessageBoxToast.setLayoutAlignParentBottom(isBottom);
        try {
            // If showAtScreen throws, the new window is still kept in mH5MessageBoxToast.
            mH5MessageBoxToast.showAtScreen(this);
        } catch (Exception e) {
            // 主要是防止直接进入该页面时，回调太早了引发的报错
            LogUtils.e("Toast弹窗失败，调用太早了", null, LogTag.UI);
        }
    }
    
    /**
     * 隐藏提示框
     */
    protected synchronized void hideH5MessageBoxToast() {
        // A popup that exists but is not showing keeps its reference, and the next
        // showH5MessageBoxToast dismisses it before creating another.
        if (mH5MessageBoxToast != null && mH5MessageBoxToast.isShowing()) {
            mH5MessageBoxToast.dismiss();
            mH5MessageBoxToast = null;
        }
    }
}
