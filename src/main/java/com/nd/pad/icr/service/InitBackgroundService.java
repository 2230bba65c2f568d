/*
 * Runs the app's one-time initialization inside a started service, and on starts that are not
 * automatic restarts it also triggers update checks. onStartCommand calls initIfNeeded, which
 * returns if a run is in progress, posts an immediate success if already initialized, or otherwise
 * launches InitTask. The task updates the player, the subject toolbox and the app's managers on a
 * worker thread. onInitFinish then runs on the main thread, records success in the application's
 * hasInit flag and posts an InitResult on EventBus. A failed run leaves hasInit unset, so the next
 * start tries again.
 */
package com.nd.pad.icr.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.nd.eci.sdk.lib.libsdk;
import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.ability.network.IcrNetworkService;
import com.nd.pad.icr.ability.persistence.ClassDataPersistenceService;
import com.nd.pad.icr.ability.persistence.DataPersistService;
import com.nd.pad.icr.ability.persistence.DataPersister;
import com.nd.pad.icr.dispatcher.MessageDispatcher;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.init.InitFinish;
import com.nd.pad.icr.model.init.InitProgress;
import com.nd.pad.icr.model.init.InitResult;
import com.nd.pad.icr.network.NetworkManager;
import com.nd.pad.icr.network.intranet.IntranetUpdateApkManager;
import com.nd.pad.icr.network.mock.MockNetworkManager;
import com.nd.pad.icr.service.update.UpdateUtil;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.ui.view.locker.BrightnessManager;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.DebugBoolItems;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.IcPlayerHelper;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.SubjectToolHelper;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.utils.log.PresenterLogService;
import com.nd.pad.icr.view.common.UIManager;
import com.nd.pad.icr.view.common.UIStateManager;
import com.nd.pad.icr.view.dialog.DebugInfoHelper;
import com.nd.pad.module.service.ServiceManager;
import com.nd.romssdk.dev.SystemUtil;

import de.greenrobot.event.EventBus;

/**
 * 初始化后台服务：
 * 执行应用初始化，并启动自更新检测及内网分发更新服务
 */
public class InitBackgroundService extends Service {

    /**
     * Set in onInit and cleared in onInitFinish, both on the main thread; it is volatile because
     * it is read before the application lock is taken.
     */
    private volatile boolean isInitializing = false;
    /**
     * Holds the latest task so a new run can cancel the previous one.
     */
    private InitTask mInitTask;
    public static final String APP_INIT_ACTION = "com.nd.pad.icr.init";

    /**
     * 是否为自动重启启动的服务（intent为空时也视为自动重启）
     */
    public static final String KEY_IS_FROM_AUTO_RESTART = "isFromAutoRestart";

    // 内网升级模块打印日志用
    private static final LogTag[] TAG_INTRANET_UPDATE = new LogTag[]{LogTag.APK_INTRANET_UPDATE};

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("onBind", LogTag.APP_INIT);
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.d("onCreate", LogTag.APP_INIT);

        // 显示当前的版本信息
        if (IntranetUpdateApkUtil.isShowAppUpdate()) {
            // This decision is taken before saveCurrentAppVersion below stores the running
            // version.
            IntranetUpdateApkUtil.showApkVersionToast();
        } else {// 版本未更新
            LogUtils.w(TAG_INTRANET_UPDATE, "版本未更新或获取版本信息异常，不提示更新");
        }

        // 保存当前应用版本号
        IntranetUpdateApkUtil.saveCurrentAppVersion();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy", LogTag.APP_EXIT);

        // 停止前台捆绑
        stopForeground(true);

        // 发送广播，通知Service destroy
        Intent intent = new Intent("com.nd.pad.icr.service.Action.InitBackgroundService.destroy");
        sendBroadcast(intent);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand", LogTag.APP_INIT);

        boolean isFromAutoRestart = false;

        // 作为flags传给父类的onStartCommand
        int returnResult = Service.START_REDELIVER_INTENT;

        // 初始化
        initIfNeeded();

        // initIfNeeded only launches the asynchronous task, so this line is logged before
        // initialization has necessarily finished.
        LogUtils.d("智慧课堂自组网已初始化", LogTag.APP_INIT);

        // intent为空或带有自动重启标记时，视为自动重启
        if (intent == null || intent.getBooleanExtra(KEY_IS_FROM_AUTO_RESTART, false)) {
            isFromAutoRestart = true;
        }

        // 非升级自启，则须检查升级
        if (!isFromAutoRestart) {
            AppApplication mContext = AppApplication.getAppContext();
            // The update service is stopped before it is started again, so every start that is not
            // an auto-restart restarts it.
            UpdateUtil.startCheckService(mContext, "com.nd.pad.icr.service.update.CHECK");
            UpdateUtil.stopServiceUpdate(mContext);
            UpdateUtil.startServiceUpdate(mContext);
        }

        // 判断ROM版本是否支持静默升级
        if (!SystemUtil.isSupportInstallPkgAndStartService()) {
            LogUtils.d(TAG_INTRANET_UPDATE, "当前ROM版本不符合静默升级条件，不开启内网分发更新服务");
        } else {
            LogUtils.d(TAG_INTRANET_UPDATE, "当前ROM版本符合静默升级条件，开启内网分发更新服务");
            IntranetUpdateApkManager.getInstance().init();
        }

        return super.onStartCommand(intent, returnResult, startId);
    }

    /**
     * 根据情况，执行初始化
     */
    private void initIfNeeded() {
        // Checked before the lock, so a start arriving mid-run returns without posting anything;
        // the running task posts its result when it ends.
        if (isInitializing) {
            LogUtils.d("正在初始化中…", LogTag.APP_INIT);
            return;
        }
        // Starts the AppInit timer that postInitResult reads, so the logged time covers the whole
        // task, or almost nothing when already initialized.
        TimekeeperUntils.begin("AppInit");
        AppApplication appContext = AppApplication.getAppContext();
        // Locking the application object pairs with the lock in onInitFinish, so reading hasInit
        // here and setting it there never interleave.
        synchronized (appContext) {
            if (!appContext.getHasInit()) {
                onInit();
            } else {
                // Subscribers still get a success result even though no work is done.
                postInitResult(true);

                LogUtils.d("已初始化过，无需再次初始化", LogTag.APP_INIT);
            }
        }
    }

    /**
     * 开始初始化
     */
    private void onInit() {
        LogUtils.d("开始初始化", LogTag.APP_INIT);

        isInitializing = true;

        // 初始化task
        if (mInitTask != null) {
            // cancel(true) may interrupt a still-running older task; a cancelled AsyncTask reports
            // through onCancelled instead of onPostExecute, so it never reaches onInitFinish.
            mInitTask.cancel(true);
        }
        mInitTask = new InitTask();
        mInitTask.execute();

        // 发出广播，通知外部开始初始化动作
        Intent intent = new Intent(APP_INIT_ACTION);
        // WifiStateReceiver treats this action like a connectivity change and runs its
        // internal-network check.
        sendBroadcast(intent);
    }

    /**
     * 应用初始化完成处理
     *
     * @param initFinish 初始化结果
     */
    private void onInitFinish(InitFinish initFinish) {
        // A null result returns early, leaving isInitializing set and posting no InitResult.
        if (initFinish == null) {
            LogUtils.e("初始化异常");
            return;
        }
        if (initFinish.isSuccess()) {
            AppApplication appContext = AppApplication.getAppContext();
            synchronized (appContext) {
                // Only success sets hasInit; after a failure the flag stays unset, so the next
                // onStartCommand launches InitTask again.
                appContext.setHasInit();
                LogUtils.d("设置已经初始化", LogTag.APP_INIT);
            }
        } else {
            LogUtils.d("初始化 失败", LogTag.APP_INIT);
        }

        isInitializing = false;

        LogUtils.d("初始化处理结束", LogTag.APP_INIT);

        postInitResult(initFinish.isSuccess());
    }

    /**
     * 消息通知处理
     *
     * @param initSuccess 是否成功初始化
     */
    private void postInitResult(boolean initSuccess) {
        // Elapsed time since begin("AppInit") in initIfNeeded; for example, a run begun at 1000 ms
        // and posted at 4500 ms logs 3500ms.
        long spendTime = TimekeeperUntils.spendTime("AppInit");
        LogUtils.dTest(LogTag.APP_INIT.getTag(), "智慧课堂初始化耗时：" + spendTime + "ms");
        InitResult result = new InitResult();
        result.setIsSuccess(initSuccess);
        // Posted on the default EventBus, so it reaches every subscriber registered there for
        // InitResult.
        EventBus.getDefault().post(result);
    }

    /**
     * 执行初始化
     */
    private class InitTask extends AsyncTask<Void, Integer, InitFinish> {

        @Override
        protected InitFinish doInBackground(Void... params) {
            // doInBackground runs on the AsyncTask worker thread, so every step below, initApp
            // included, executes off the main thread.
            InitFinish initFinish = new InitFinish();

            // 更新播放器
            long startTime = System.currentTimeMillis();
            boolean updateIcPlayerResult = updateIcPlayer();
            long costTime = System.currentTimeMillis() - startTime;
            LogUtils.d("更新播放器耗时 ：" + costTime + "毫秒", LogTag.APP_INIT);

            // 播放器更新失败，则直接退出初始化
            if (!updateIcPlayerResult) {
                // A failed player update skips the toolbox and initApp steps entirely and reports
                // failure.
                initFinish.setIsSuccess(false);
                return initFinish;
            }

            // 更新工具箱
            startTime = System.currentTimeMillis();
            // The toolbox result is only logged; a failed toolbox update still lets initialization
            // succeed.
            updateToolBox();
            costTime = System.currentTimeMillis() - startTime;
            LogUtils.d("更新学科工具耗时 ：" + costTime + "毫秒", LogTag.APP_INIT);

            // 初始化应用相关
            startTime = System.currentTimeMillis();
            initApp();
            costTime = System.currentTimeMillis() - startTime;
            LogUtils.d("初始化应用相关耗时 ：" + costTime + "毫秒", LogTag.APP_INIT);

            initFinish.setIsSuccess(true);
            return initFinish;
        }

        @Override
        protected void onPostExecute(InitFinish initFinish) {
            super.onPostExecute(initFinish);
            // onPostExecute runs on the main thread, where isInitializing and hasInit are updated.
            onInitFinish(initFinish);
        }
    }

    /**
     * 更新播放器
     *
     * @return boolean
     */
    private boolean updateIcPlayer() {
        // The boolean comes straight from syncUpdateIcPlayer; of the callbacks only
        // onProgressUpdate acts, turning each step and percent into an InitProgress event on
        // EventBus.
        boolean result = IcPlayerHelper.syncUpdateIcPlayer(new IcPlayerHelper.UpdateCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgressUpdate(IcPlayerHelper.UpdateProgress progress, int percent) {
                InitProgress initProgress = new InitProgress();
                initProgress.setPercent(percent);
                initProgress.setProgress(progress);
                EventBus.getDefault().post(initProgress);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(IcPlayerHelper.UpdateProgress progress) {

            }
        });
        LogUtils.d("播放器更新结果：" + result, LogTag.APP_INIT);
        return result;
    }

    /**
     * 更新工具箱
     */
    private void updateToolBox() {
        boolean result = SubjectToolHelper.syncUpdateToolBox();
        LogUtils.d("解压更新工具箱  ：" + result, LogTag.APP_INIT);
    }

    /**
     * 初始化其他应用相关.
     */
    private void initApp() {
        LogUtils.d("初始化应用相关", LogTag.LOCK_WIFI);
        AppApplication context = AppApplication.getAppContext();
        ExceptionSubmitter exceptionSubmitter = ExceptionSubmitter.getInstance();
        // The submitter receives the context before triggerUpload is called on it.
        exceptionSubmitter.init(context);
        exceptionSubmitter.triggerUpload();
        BrightnessManager.getInstance().init();
        AsyncProcessor.getInstance().initIfNeeded();

        // 服务管理器注册组装
        ServiceManager smanager = ServiceManager.getInstance();
        // These registrations must precede bindPersistenceService below, which fetches
        // data_persist_service back out of the ServiceManager and casts it to DataPersistService.
        smanager.register("network", new IcrNetworkService());
        smanager.register("persistence", ClassDataPersistenceService.getInstance());
        smanager.register("data_persist_service", new DataPersister());
        smanager.register("log", new PresenterLogService());

        // UI 接口管理
        MessageDispatcher.getInstance().init();
        UIManager.getInstance().init();
        UIStateManager.getInstance().initMessageUIRelation();

        // 讲课模式接口管理
        ClassActManager cManager = ClassActManager.getInstance();
        cManager.init();
        // Without the native ad-hoc library, the teacher's network is played by the mock.
        boolean adHoc = libsdk.isInitJNI();
        // The mock is initialized before it is bound as the bridge; when the native library is
        // present, only NetworkManager is used.
        if (!adHoc) {
            MockNetworkManager.getInstance().init();
        }
        cManager.bindNetworkBridge(adHoc ? NetworkManager.getInstance() : MockNetworkManager.getInstance());
        cManager.bindPersistenceService((DataPersistService) ServiceManager.getInstance()
                .getService("data_persist_service"));

        // 初始化网络连接
        if (adHoc) {
            // The bridge is bound first, and only then is the real network manager initialized
            // with the context.
            NetworkManager.getInstance().init(context);
        }

        // 是否需要启动悬浮窗
        if (DebugUtils.getState(DebugBoolItems.ENABLE_FLOAT_WINDOW)) {
            // The debug float window service starts only when its debug switch is on.
            Intent intent = new Intent(context, DebugInfoHelper.class);
            context.startService(intent);
        }

        // 屏蔽课堂时间Wifi
        if (IcrWifiLockHelper.isClassTimeLockEnabled()) {
            //执行一次处理
            IcrWifiLockHelper.checkAndProcess(context);
            //启动循环检测
            IcrWifiLockHelper.startRepeatCheck(context);

            LogUtils.d("启动上课时段定时检测", LogTag.LOCK_WIFI);
        }
    }
}
