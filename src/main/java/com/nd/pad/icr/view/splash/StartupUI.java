/*
 * Runs the splash screen. It marks itself as showing in UIStateManager and closes with a toast
 * when there is no network or a page change is still pending. Otherwise it may start the APK
 * version check, then either starts InitBackgroundService and listens on EventBus for InitProgress
 * and InitResult, or waits one second if init already happened. Progress events drive the progress
 * bar, a successful result moves on to the next page, and a failed one opens an exit-or-retry
 * dialog whose retry restarts the service. Moving on clears the stored version-error and
 * no-auto-login flags, opens the last recorded UI class or StudentWaitTeacherUI, and finishes.
 */
package com.nd.pad.icr.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.SessionContext;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.init.InitProgress;
import com.nd.pad.icr.model.init.InitResult;
import com.nd.pad.icr.service.InitBackgroundService;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.ui.view.ExpandDialog;
import com.nd.pad.icr.ui.view.UpdateProgressBar;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.IcPlayerHelper;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.NetworkUtil;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.login.StudentLoginUI;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.R;
import com.nd.romssdk.dev.SystemUtil;

import de.greenrobot.event.EventBus;

/**
 * 闪屏界面
 */
public class StartupUI extends Activity {
    
    /**
     * Delay in milliseconds before moving on when the app was already initialized.
     */
    private static final int DELAY_TIME = 1000;
    
    /**
     * Log tags shared by the two branches of the silent-upgrade check in onCreate.
     */
    private static final LogTag[] TAG = new LogTag[] { LogTag.APP_UPDATE, LogTag.APP_UPDATE_CHECK };
    
    /**
     * 更新进度条
     */
    private UpdateProgressBar mUpdateProgressBar;
    
    /**
     * Label shown with the progress bar; onUpdateProgress switches its text between the download
     * and the extract wording.
     */
    private TextView mUpdateProgressTv;

    // 判断是否需要显示下载文案
    boolean hasDownload = false;
    /**
     * 更新失败提示
     */
    private ExpandDialog mReUpdatePlayerDialog;
    
    /**
     * Makes each dialog button act only once per showing; it is reset to false each time
     * askIfReUpdatePlayer shows the dialog.
     */
    private boolean mReUpdatePlayerConfirmed;

    /**
     * The early finish calls in onCreate (no network, app busy) clear the showing flag here at
     * once, and onDestroy clears it again.
     */
    @Override
    public void finish() {
        super.finish();
        // 设置没有在闪屏页
        UIStateManager.getInstance().setIsShowingStartUpUI(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置正在闪屏页
        UIStateManager.getInstance().setIsShowingStartUpUI(true);
        // The layout must be set before initViewReference, because findViewById looks the views up
        // in it.
        this.setContentView(R.layout.activity_lead);
        this.initViewReference();
        this.initViewData();
        
        LogUtils.d("闪屏 开始", true);
        
        // 当前无网络时 不作处理 直接关闭 返回网络不可用提示
        if (!NetworkUtil.isConnected(this)) {
            ActivityUtils.showToast(this, getString(R.string.network_not_available_when_start));
            // Nothing is registered on EventBus yet on this path, so the isRegistered check in
            // onDestroy skips unregistering.
            finish();
        } else if (!UIManager.getInstance().isMessageQueueEmpty()
                || UIStateManager.getInstance().isWaitingForPageChange()
                || UIStateManager.getInstance().isWaitingForPageClose()) {
            // 应用内页面切换操作没有完成时 不做处理
            ActivityUtils.showToast(this, getString(R.string.app_is_busy));
            finish();
        } else {
            // When the ROM cannot install packages silently, an APK update check is started
            // through the intent action string instead.
            if (!SystemUtil.isSupportInstallPkgAndStartService()) {
                
                LogUtils.w(TAG, "当前ROM版本不符合静默升级条件，开启本地apk更新检测");
                
                // 启动app安装包版本检查服务
                UpdateUtil.startCheckService(AppApplication.getAppContext(), "com.nd.pad.icr.service.update.CHECK_APP");
            } else {
                
                LogUtils.d(TAG, "当前ROM版本符合静默升级条件，不开启本地apk更新检测");
            }
            // Registering before starting the service puts the subscription in place before any
            // init event can be posted.
            if (!AppApplication.getAppContext().getHasInit()) {
                LogUtils.d("尚未初始化", new LogTag[] { LogTag.APP_INIT });
                EventBus.getDefault().register(this);
                this.onStartInitService();
            } else {
                // On this path the activity never registers on EventBus, so only the delayed jump
                // runs.
                LogUtils.d("已经初始化", new LogTag[] { LogTag.APP_INIT });
                // 延迟1秒
                this.onDelayGoToNextPage();
            }
        }
    }

    /**
     * 功能描述：延迟跳转到下一页面
     *
     * <p> 注意：在AsyncTask中调用时，会抛"Can't create handler inside thread that has not called Looper.prepare() "异常 </p>
     */
    private void onDelayGoToNextPage() {
        // new Handler() binds to the calling thread's Looper, which is the main thread because
        // this runs from onCreate.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoNextPage();
            }
        }, DELAY_TIME);
    }

    /**
     * 功能描述：开启初始化服务做ic更新
     */
    private void onStartInitService() {
        // Used for the first run and for each retry from the failure dialog; progress and results
        // come back as events handled by the onEventMainThread methods.
        Intent intent = new Intent(this, InitBackgroundService.class);
        startService(intent);
    }
    
    /**
     * 功能描述：如果SessionContext中没有显示错误页面所需数据 则会导致跳转的错误页面成为空白  清空相关信息
     */
    private void clearVersionErrorSession() {
        SessionContext session = ClassroomManager.getInstance().getSessionContext();
        
        // When the session already holds a version info response, the stored id is kept so the
        // error page has its data; otherwise the key is overwritten.
        if (session != null && session.getVersionInfoResponse() != null) {
            
            LogUtils.d("闪屏 已有版本不匹配信息 不需要清空本地缓存", true);
        } else {
            
            DataPersistService mPersistenceService = ClassActManager
                    .getInstance().getPersistenceService();
            
            if (mPersistenceService != null) {
                
                LogUtils.d("闪屏 清空版本校验 课堂id", true);
                
                // Overwrites the value with an empty string instead of deleting the key, unlike
                // clearAutoLoginSession.
                mPersistenceService.save("VersionErrorSessionId", "");
            } else {
                
                LogUtils.e("闪屏 无法获取持久化能力");
            }
        }
    }
    
    /**
     * 功能描述：清空课堂不自动登录的标志
     *
     */
    private void clearAutoLoginSession(Class<? extends Activity> latest) {
        
        // The flag is kept only when the next page is StudentLoginUI; for any other target, null
        // included, both the persisted key and ClassroomManager's in-memory ids are cleared.
        if(latest == StudentLoginUI.class) {
            
            LogUtils.d("闪屏 已设置了下个跳转页面为登录界面 不需要清空", true);
        } else {

            DataPersistService mPersistenceService = ClassActManager
                    .getInstance().getPersistenceService();
            
            if (mPersistenceService != null) {
                
                LogUtils.d("闪屏 清空不自动登录 课堂id", true);
                
                mPersistenceService.delete("noAutoLoginSessionId");
                
                ClassroomManager.getInstance().resetNoneAutoLoginClassSessionIds();
            } else {
                
                LogUtils.e("闪屏 无法获取持久化能力");
            }
        }
    }

    /**
     * 初始化View引用
     */
    protected void initViewReference() {
        // The casts require these ids in activity_lead to be an UpdateProgressBar and a TextView.
        this.mUpdateProgressBar = (UpdateProgressBar) this.findViewById(R.id.update_progress_view);
        this.mUpdateProgressTv = (TextView) this.findViewById(R.id.update_progress_tv);
    }

    protected void initViewData() {
        // Both stay hidden until the first progress event past the check and delete stages.
        this.mUpdateProgressBar.setVisibility(View.INVISIBLE);
        this.mUpdateProgressTv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the not-yet-initialized path registers, and a successful InitResult already
        // unregisters, so the check skips a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 设置没有在闪屏页
        UIStateManager.getInstance().setIsShowingStartUpUI(false);
    }

    /** 询问是否重新下载播放器 */
    private void askIfReUpdatePlayer() {
        // The dialog is built once and reused for later failures, so its listeners are attached
        // only once.
        if (this.mReUpdatePlayerDialog == null) {
            this.mReUpdatePlayerDialog = new ExpandDialog(StartupUI.this);
            this.mReUpdatePlayerDialog.setCancelable(false);
            this.mReUpdatePlayerDialog.setText4Message(this.getString(R.string.no_valid_player));
            // 设置退出应用选项
            this.mReUpdatePlayerDialog.setText4Button1(this.getString(R.string.exit),
                    this.getResources().getColor(R.color.exit_app_cancel_btn_color));
            this.mReUpdatePlayerDialog.setOnClickListener4Button1(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the flag is set, a second tap before the dialog closes does nothing.
                    if (!StartupUI.this.mReUpdatePlayerConfirmed) {
                        StartupUI.this.mReUpdatePlayerConfirmed = true;
                        StartupUI.this.mReUpdatePlayerDialog.dismiss();
                        ActivityUtils.exitApp(StartupUI.this);
                    }
                }
            });
            // 设置重新加载插件选项
            this.mReUpdatePlayerDialog.setText4Button2(this.getString(R.string.retry),
                    this.getResources().getColor(R.color.exit_app_confirm_btn_color));
            this.mReUpdatePlayerDialog.setOnClickListener4Button2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StartupUI.this.mReUpdatePlayerConfirmed) {
                        StartupUI.this.mReUpdatePlayerConfirmed = true;
                        // Retry leaves the EventBus registration in place, because the failure
                        // path never unregisters, so events from the restarted service still reach
                        // this activity.
                        StartupUI.this.mReUpdatePlayerDialog.dismiss();
                        // 重置进度条
                        StartupUI.this.mUpdateProgressBar.setVisibility(View.INVISIBLE);
                        StartupUI.this.mUpdateProgressTv.setVisibility(View.INVISIBLE);
                        // 开启初始化服务做ic更新
                        StartupUI.this.onStartInitService();
                    }
                }
            });
        }

        // A failure that arrives while the dialog is open only logs and does not reset the button
        // guard.
        if (this.mReUpdatePlayerDialog.isShowing()) {
            LogUtils.d("更新失败 对话框已经打开", new LogTag[] { LogTag.APP_INIT });
        } else {
            this.mReUpdatePlayerDialog.show();
            // Resetting the flag after show re-enables the buttons for this showing.
            this.mReUpdatePlayerConfirmed = false;
        }
    }
    
    /**
     * EventBus delivers each InitResult here on the main thread. Success fills the bar to 100,
     * unsubscribes and moves on. Failure shows a toast only when IcPlayerHelper returns a non-null
     * index path, then always asks whether to retry.
     */
    public void onEventMainThread(InitResult initResult) {
        if (initResult.isSuccess()) {
            if (this.mUpdateProgressBar != null) {
                this.mUpdateProgressBar.setProgress(100);
            }
            // 取消事件订阅
            EventBus.getDefault().unregister(this);
            LogUtils.d("初始化完毕", new LogTag[] { LogTag.APP_INIT });
            // 进入下一页面
            this.gotoNextPage();
        } else {
            // 已有可用的播放器
            if (IcPlayerHelper.getIcPlayerIndexPath() != null) {
                // 提示更新ICplayer失败
                ActivityUtils.showToast(AppApplication.getAppContext(), this.getString(R.string.update_icplayer_failed));
            }
            // Init did not finish, so the user retries it or exits.
            this.askIfReUpdatePlayer();
            LogUtils.d("初始化失败", new LogTag[] { LogTag.APP_INIT });
        }
    }

    /**
     * A null progress is only logged, and the bar keeps its last value.
     */
    public void onEventMainThread(InitProgress progress) {
        if (progress == null) {
            LogUtils.d("progress is null ", new LogTag[] { LogTag.APP_INIT });
        } else {
            int percent = progress.getPercent();
            LogUtils.d("更新初始化进度：" + percent, new LogTag[] { LogTag.APP_INIT });
            IcPlayerHelper.UpdateProgress updateProgress = progress.getProgress();
            onUpdateProgress(updateProgress, percent);
        }
    }

    /**
     * 功能描述：跳转到下一页面
     */
    private void gotoNextPage() {
        
        // Can be null when no page has been recorded, in which case the default target below is
        // used.
        Class<? extends Activity> latest = UIStateManager.getInstance()
                .getLatestUIClass();
        
        // 清空版本不匹配的课堂信息
        clearVersionErrorSession();
        // 清空课堂伪自动登录的标志
        clearAutoLoginSession(latest);
        if (latest == null) {
            latest = StudentWaitTeacherUI.class;
        }
        Intent intent = new Intent(this, latest);
        // Set before startActivity; while it stays true, a new splash launch fails the busy check
        // in onCreate and closes with a toast.
        UIStateManager.getInstance().setmWaitingForPageChange(true);
        this.startActivity(intent);
        // Must follow startActivity to replace the default transition with the fade animations.
        this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        this.finish();

        LogUtils.d("闪屏页处理 结束", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes BACK by returning true, so the splash cannot be left with the back key; other
        // keys get the default handling.
        return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新更新进度
     *
     * @param progress
     *            进度
     */
    private void onUpdateProgress(IcPlayerHelper.UpdateProgress progress, int percent) {
        // The first two stages change nothing on screen.
        if (progress == IcPlayerHelper.UpdateProgress.CHECK_VERSION
                || progress == IcPlayerHelper.UpdateProgress.DELETE_OLD_FILE) {
            return;
        }
        if (this.mUpdateProgressBar == null
                || this.mUpdateProgressTv == null
                ) {
            LogUtils.d("mUpdateProgressBar " + this.mUpdateProgressBar + ",mUpdateProgressTv "
                    + this.mUpdateProgressTv, true);
            return;
        }
        this.mUpdateProgressBar.setVisibility(View.VISIBLE);
        this.mUpdateProgressTv.setVisibility(View.VISIBLE);

        if (progress == IcPlayerHelper.UpdateProgress.DOWNLOAD) {
            this.mUpdateProgressTv.setText(this.getResources().getString(R.string.update_player));
            // Once set, this stays true for the rest of the activity, retries included, so later
            // EXTRACT events also use the scaled formula.
            hasDownload = true;
        }
        
        if (progress == IcPlayerHelper.UpdateProgress.EXTRACT) {
            this.mUpdateProgressTv.setText(this.getResources().getString(R.string.extract_player));
        }
        
        // Without a DOWNLOAD event the raw percent is shown. Example: if DOWNLOAD has ordinal 2
        // and EXTRACT ordinal 3 in a four-value enum, DOWNLOAD at 50 gives (0*100+50)/2 = 25 and
        // EXTRACT at 50 gives (1*100+50)/2 = 75, using integer division.
        int realPercent = percent;
        if (hasDownload) {
            // 前两个阶段不计入整体进度，所以序号减去2
            realPercent = ((progress.ordinal() - 2) * 100 + percent) / (IcPlayerHelper.UpdateProgress.values().length -2);
        } 

        this.mUpdateProgressBar.setProgress(realPercent);
    }
}
