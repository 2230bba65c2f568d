/*
 * Runs as a started Android service that decides when to ask the update server whether a newer
 * build of this app exists, and hands any qualifying answer to a download task. Broadcast
 * receivers registered in onCreate update shared state: whether a class is in session, when it
 * began, whether intranet distribution is running and since when, and whether updating is enabled.
 * onStartCommand dispatches on the intent action, either straight to a check or through
 * checkIsUpdate, which uses that state to hold the check back. UpdateAsyncTask queries the
 * AppUpdateHandler singleton off the main thread under a wake lock, then filters the result before
 * calling downloadApk. onDestroy cancels the tasks and unregisters both receivers.
 */
package com.nd.pad.icr.service.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.network.intranet.IntranetUpdateApkState;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.frame.update.AppUpdateHandler;
import com.nd.smartcan.frame.update.VersionInfo;

public class ApkUpdateCheckService extends Service {
    private final static LogTag[] TAG = {
            LogTag.APP_UPDATE, LogTag.APP_UPDATE_CHECK
    };

    private final static LogTag[] TAG_INTRANET_UPDATE = {
            LogTag.APK_INTRANET_UPDATE
    };

    private CheckDownloadTask mCheckDownloadTask;
    private UpdateAsyncTask mCheckUpdateTask;
    private CheckApkTask mCheckApkTask;
    private BroadcastReceiver mReceiver;

    /**
     * Set only when a class-start broadcast arrives, so it always holds a real time whenever
     * isInClass is true.
     */
    private long beginClassTime = 0;

    /**
     * Set when intranet distribution reports updating or installing. It is an instance field, so
     * in a newly created service it is 0 and the interval computed from it is the whole epoch
     * time, far above two hours.
     */
    private long beginIntranetUpdate = 0;
    private BroadcastReceiver mIntranetUpdateReceiver;

    /**
     * Changes only through the class broadcast. It stays true until a broadcast carrying false
     * arrives.
     */
    private boolean isInClass = false;

    private static final String DOWNLOAD_SD_SPACE_INSUFFICIENT = "DOWNLOAD_SD_SPACE_INSUFFICIENT";
    /**
     * Free space must be at least this multiple of the reported package size. For example, size
     * 40,000,000 needs at least 100,000,000 available in the same units, or the check fails as
     * insufficient.
     */
    private static final double SPACE_AVAILABLE_TIMES = 2.5;

    /**
     * Every failure path in UpdateAsyncTask ends here, including insufficient space, HAVE_DOWNING
     * and NO_DOWNLOAD_URL. They are only logged and nothing retries.
     */
    private AppUpdateHandler.AppUpdateListener mAppUpdateListener = new AppUpdateHandler.AppUpdateListener() {

        @Override
        public void onAppUpdateFailed(String code, String msg) {
            LogUtils.e(TAG, "code: " + code + ", msg:" + msg);
        }

        @Override
        public void onAppUpdateSuccess(String content) {
            // 不会调用到该回调，只调用onAppUpdateFailed 和 下面downloadApk方法
	        LogUtils.d(TAG, "异常回调");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind");
        // Returning null makes the service start-only: clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcastReceiver();
        LogUtils.d(TAG, "onCreate");
	    // Announces the current enabled state as soon as the service exists, so listeners learn it
	    // without sending get_enable.
	    boolean enable = !DebugUtils.isCloseSdpUpdate();
	    UpdateUtil.sendBroadcastEnableCallback(AppApplication.getAppContext(), enable);
	    LogUtils.d(TAG, "广播更新服务状况:" + enable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand");

        Context mContext = AppApplication.getAppContext();

        if (!DebugUtils.isCloseSdpUpdate()) {//更新开启，才允许执行逻辑
            // A START_STICKY service that the system recreates after being killed receives a null
            // intent. That restart goes through the throttled checkIsUpdate path.
            if (intent == null) {
                checkIsUpdate();
            } else {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.nd.pad.icr.service.update.CHECK_APP")) {//刷新最新的版本信息
                    VersionInfo versionInfo = UpdateUtil.getSaveVersionInfo();
                    if (versionInfo != null) {
                        String packageName = AppApplication.getAppContext().getPackageName();
                        PackageInfo pkgInfo = ActivityUtils.getAppInfo(AppApplication.getAppContext(), packageName);

                        if (pkgInfo == null) {
                            LogUtils.e(TAG, "pkgInfo  is null");
                            return Service.START_STICKY;
                        }
                        // Local validation runs only when the saved version code is higher than
                        // the installed one. For example, saved "105" with installed 104 calls
                        // checkLocalApk, while saved "" or "104" only logs.
                        if (TextUtils.isEmpty(versionInfo.version_code) || StringUtils.toInt(versionInfo.version_code) <= pkgInfo.versionCode) {
                            LogUtils.e(TAG, "本地没有可升级安装包信息");
                        } else {
                            /** 如果下载完成，每次启动APP后先检查本地安装包是否合法 */

                            checkLocalApk(versionInfo);
                        }
                    }

                } else if (TextUtils.equals(action, "com.nd.pad.icr.service.update.CHECK_NOW")) {
                    // CHECK_NOW skips the class and intranet gating in checkIsUpdate and queries
                    // the server at once.
                    checkUpdate();
                } else {
                    checkIsUpdate();
                }
            }
        } else {
            LogUtils.d(TAG, "APK sdp更新关闭");
            // With updating disabled, this cancels only the server query here, then stops
            // DownloadService.
            cancelCheckUpdateTask();
            Intent intent_service = new Intent(mContext, DownloadService.class);
            AppApplication.getAppContext().stopService(intent_service);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which produces
        // the null-intent case above.
        return Service.START_STICKY;
    }

    /**
     * 检测更新
     */
    public void checkUpdate() {
        // Reads the installed version code to send to the server. Any running check is cancelled
        // first, so at most one check task is tracked at a time.
        String packa_name = AppApplication.getAppContext().getPackageName();
        int version = ActivityUtils.getAppVersion(AppApplication.getAppContext(), packa_name);
        if (mCheckUpdateTask != null && !mCheckUpdateTask.isCancelled()) {
            mCheckUpdateTask.cancel(true);
        }
        LogUtils.d(TAG, "UpdateAsyncTask execute");
        // Constructing the task also sets the environment on the shared AppUpdateHandler
        // singleton.
        mCheckUpdateTask = new UpdateAsyncTask(AppApplication.getAppContext(), packa_name, version,
                mAppUpdateListener);
        mCheckUpdateTask.execute();
    }

    /**
     * 下载服务
     *
     * @param info
     */
    private void downloadApk(VersionInfo info) {
        // As with checks, a running download task is cancelled before the new one starts, so only
        // the latest VersionInfo is followed.
        if (mCheckDownloadTask != null && !mCheckDownloadTask.isCancelled()) {
            LogUtils.d(TAG, "mCheckDownloadTask: cancel");
            mCheckDownloadTask.cancel(true);
        }
        LogUtils.d(TAG, "mCheckDownloadTask execute");
        mCheckDownloadTask = new CheckDownloadTask(info);
        mCheckDownloadTask.execute();
    }

    private void checkLocalApk(VersionInfo info) {
        if (mCheckApkTask != null && !mCheckApkTask.isCancelled()) {
            mCheckApkTask.cancel(true);
        }

        mCheckApkTask = new CheckApkTask(info);
        mCheckApkTask.execute();
    }

    /**
     * Gates the OTA check. In class, it waits until the last class start is at least 3 hours old
     * (10,800,000 ms), treating an older flag as stale. In both branches, a running intranet
     * distribution blocks the check until it is 2 hours old (7,200,000 ms). For example, in class
     * for 4 hours with distribution started 1 hour ago: no check. With distribution started 3
     * hours ago: checkUpdate runs.
     */
    private void checkIsUpdate() {
        long curTime = System.currentTimeMillis();

        //距离上次上课更新的时间，和当前时间的间隔差
        long intervalClass = curTime - beginClassTime;
        //内网分发更新，距离本次开始分发时间 到本次分发完成 之间的间隔差
        long intervalIntranetUpdate = curTime - beginIntranetUpdate;

        if (isInClass) {// 处于上课过程中
            if (intervalClass < 10800000L) {//距离最后一次上课 时间小于3小时
                LogUtils.d(TAG, "上课时间定时下次启动");
            } else {
                LogUtils.d(TAG, "上课时间 可能存在异常 距离上次上课更新间隔3小时");
	            if (IntranetUpdateApkUtil.isIntranetUpdating) { //内网分发更新中...

		            // isIntranetUpdating is a static flag shared with IntranetUpdateApkUtil, while
		            // the start time is per instance. After the service is recreated, the interval
		            // is huge and the check proceeds.
		            if (intervalIntranetUpdate < 7200000L) { // 间隔2小时
			            LogUtils.d(TAG, "上课时间，距离上次上课更新间隔3小时，但是内网正在分发，不开启OTA检测更新");
		            } else {
			            LogUtils.d(TAG, "上课时间，内网正在分发apk 距离开始分发间隔2小时 可能存在异常===>所以开启OTA检测更新");
			            checkUpdate();
		            }

	            } else {
		            LogUtils.d(TAG, "上课时间，距离上次上课更新间隔3小时，内网未分发，OTA开启检测更新");
		            checkUpdate();
	            }
            }
        } else { // 非上课过程中
            LogUtils.d(TAG, "非上课时间检测更新");

	        if (IntranetUpdateApkUtil.isIntranetUpdating) { //内网分发更新中...

		        if (intervalIntranetUpdate < 7200000L) { // 间隔2小时
			        LogUtils.d(TAG, "非上课时间，内网正在分发，不开启OTA检测更新");
		        } else {
			        LogUtils.d(TAG, "非上课时间，内网正在分发 距离开始分发间隔2小时 可能存在异常 ===>所以开启OTA检测更新");
			        checkUpdate();
		        }

	        } else {
		        LogUtils.d(TAG, "非上课时间，内网未分发，OTA开启检测更新");
		        checkUpdate();
	        }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All four steps share one try block. An exception in an earlier step skips the later ones
        // and is only logged.
        try {
            cancelCheckUpdateTask();
            cancelCheckDownloadTask();
            cancelCheckApkTask();
            unregisterReceiver();
        } catch (Exception e) {
            LogUtils.w(TAG, "onDestroy error: " + e.getMessage());
        }

    }

    /**
     * Cancelling with true may interrupt the running background work. Nulling the field lets the
     * later null checks see that no task is active.
     */
    private void cancelCheckUpdateTask() {
        /** 取消自动检查的线程 */
        if (mCheckUpdateTask != null) {
            mCheckUpdateTask.cancel(true);
            mCheckUpdateTask = null;
        }
    }

    private void cancelCheckDownloadTask() {
        /** 取消检查下载任务 */
        if (mCheckDownloadTask != null) {
            mCheckDownloadTask.cancel(true);
            mCheckDownloadTask = null;
        }
    }

    private void cancelCheckApkTask() {
        if (mCheckApkTask != null) {
            mCheckApkTask.cancel(true);
            mCheckApkTask = null;
        }
    }

    /**
     * Registers two receivers with this service's context. Both are removed in unregisterReceiver
     * during onDestroy.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nd.pad.icr.service.update.Class");
	    filter.addAction("com.nd.pad.icr.service.update.get_enable");
	    filter.addAction("com.nd.pad.icr.service.update.set_enable");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    LogUtils.d(TAG, "intent is null");
                    return;
                } else {
                    String action = intent.getAction();
                    if (action.equals("com.nd.pad.icr.service.update.Class")) {
                        // A missing extra counts as being in class. Starting a class records the
                        // time and stops every update task and DownloadService.
                        isInClass = intent.getBooleanExtra("com.nd.pad.icr.service.update.Class", true);
                        if (isInClass) {
                            beginClassTime = System.currentTimeMillis();
                            stopDownloadService(context);
                            LogUtils.d(TAG, "收到上课消息，禁止更新服务");
                        } else {
                            // Leaving class only clears the flag. No check is triggered until the
                            // next start command.
                            LogUtils.d(TAG, "更新最新课堂状态 false");
                        }
                    } else if ("com.nd.pad.icr.service.update.get_enable".equals(action)) {
	                    boolean enable = !DebugUtils.isCloseSdpUpdate();
	                    UpdateUtil.sendBroadcastEnableCallback(context, enable);
	                    LogUtils.d(TAG, "获取更新服务开启状态：" + enable);
                    } else if ("com.nd.pad.icr.service.update.set_enable".equals(action)) {
	                    // A missing extra keeps the current setting. The inverted value is stored
	                    // through DebugUtils, echoed back by broadcast, and disabling also stops
	                    // DownloadService.
	                    boolean enable = intent.getBooleanExtra("update_enable", !DebugUtils.isCloseSdpUpdate());
	                    DebugUtils.setCloseSdpUpdate(!enable);
	                    UpdateUtil.sendBroadcastEnableCallback(context, enable);
	                    LogUtils.d(TAG, "设置更新服务开启状态：" + enable);
	                    if(!enable)
	                    {Intent intent_service = new Intent(context, DownloadService.class);
		                    AppApplication.getAppContext().stopService(intent_service);
	                    }
                    }
                }
            }

        };
        registerReceiver(mReceiver, filter);

	    // 注册内网apk分发接收器
        IntentFilter intranetUpdatefilter = new IntentFilter();
	    intranetUpdatefilter.addAction("com.nd.pad.icr.service.update.intranet_update_state");
        mIntranetUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    LogUtils.d(TAG_INTRANET_UPDATE, "com.nd.pad.icr.service.update.intranet_update_state back intent is null");
                } else {
                    String action = intent.getAction();
                    if(action.equals("com.nd.pad.icr.service.update.intranet_update_state")){
                        // A missing extra gives -1, which is passed on like any other state value.
                        int type = intent.getIntExtra("update_state", -1);
                        LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为：" + type);
                        String path = intent.getStringExtra("path_intranet_update_apk");
                        disposeIntranetUpdate(context, type, path);
                    }
                }
            }
        };
        registerReceiver(mIntranetUpdateReceiver, intranetUpdatefilter);
    }

    /**
     * 广播接收器 处理apk内网分发各种状态
     * @param context
     * @param stateType
     * @param apkPath Rom输出的路径
     */
    private void disposeIntranetUpdate(Context context, int stateType, String apkPath){
        LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态 stateType:"+stateType);
        // The flag is cleared first, so only the UPDATING and START_INSTALL branches leave it
        // true. Every other state, including unknown ones, re-allows OTA checks.
        IntranetUpdateApkUtil.isIntranetUpdating = false;
        boolean isStartApkManualInstall = false;
        boolean isSave = false;
        if(stateType == IntranetUpdateApkState.UPDATING.getStateType()){ // 正在更新
            // Records the start time for the two-hour staleness test in checkIsUpdate, then stops
            // any OTA work that is in progress.
            beginIntranetUpdate = System.currentTimeMillis();
            IntranetUpdateApkUtil.isIntranetUpdating = true;
            LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:更新中，禁止外网更新服务");
            stopDownloadService(context);
        }else if(stateType == IntranetUpdateApkState.SUCCESS.getStateType()){//更新成功
            LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:更新成功，关闭进程，重新开启应用进程");

        } else if (stateType == IntranetUpdateApkState.FINISH.getStateType()) {//end
            LogUtils.w(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:已完成，但是不知道结果，请查看设备型号");

        } else if (stateType == IntranetUpdateApkState.UPDATE_FINISH.getStateType()) {//分发完成
            LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:分发应用完成，取消禁止外网更新服务");

        } else if (stateType == IntranetUpdateApkState.START_INSTALL.getStateType()){//启动安装
            beginIntranetUpdate = System.currentTimeMillis();
            IntranetUpdateApkUtil.isIntranetUpdating = true;
            LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:应用正在安装，禁止外网更新服务");
            stopDownloadService(context);
        }else if(stateType == IntranetUpdateApkState.ERROR.getStateType()){//error:
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:异常");
            // ERROR is the only state that also sets the save flag. Five other error states
            // trigger manual installation without it.
            isStartApkManualInstall = true;
            isSave = true;
        }else if(stateType == IntranetUpdateApkState.ERROR_RECEIVE_FILE_EXCEPTION.getStateType()){//接收文件异常
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:接收文件异常");

        }else if(stateType == IntranetUpdateApkState.ERROR_FILE_ILLEQAL.getStateType()){//文件不合法（不是apk或者损坏）
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:文件不合法(不是apk或者损坏)");

        }else if(stateType == IntranetUpdateApkState.ERROR_AUTHENTICATION_FAIL.getStateType()){//认证失败
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:认证失败");

        }else if(stateType == IntranetUpdateApkState.ERROR_CONNECT_ROM_SDK_FAIL.getStateType()){//无法连接ROM SDK
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:rom sdk连接失败");

        }else if(stateType == IntranetUpdateApkState.ERROR_STORAGE_INSUFFICIENT.getStateType()){//存储空间不足
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:存储空间不足");
            isStartApkManualInstall = true;
        }else if(stateType == IntranetUpdateApkState.ERROR_PARAMETER.getStateType()){//参数错误
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:参数错误");
            isStartApkManualInstall = true;
        }else if(stateType == IntranetUpdateApkState.ERROR_BLACKLIST_APP.getStateType()){//黑名单应用
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:禁止安装黑名单应用");
            isStartApkManualInstall = true;
        } else if (stateType == IntranetUpdateApkState.ERROR_GET_PACKAGEINFO.getStateType()){//安装错误，读取apk异常
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:getPackageArchiveInfo exception");
            isStartApkManualInstall = true;
        } else if (stateType == IntranetUpdateApkState.ERROR_NOT_SUPPORT.getStateType()){//安装错误，非ND平台
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:不是ND ROM,不支持");
            isStartApkManualInstall = true;
        }else if(stateType == IntranetUpdateApkState.ERROR_UNDEFINED.getStateType()){//未定义
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态为:错误信息未定义");

        }else{
            LogUtils.e(TAG_INTRANET_UPDATE, "收到apk内网更新的广播，当前状态未知，stateType:"+stateType+",请联系自主网同学解决");
        }
        LogUtils.d(TAG_INTRANET_UPDATE, "收到apk内网更新的广播, isInIntranetUpdating："+IntranetUpdateApkUtil.isIntranetUpdating);
        // The installation info is saved before manual installation starts, in that order, using
        // the package path sent by the broadcast.
        if(isStartApkManualInstall){
            IntranetUpdateApkUtil.saveApkManualInstallationInfo(stateType, apkPath, isSave);
            IntranetUpdateApkUtil.startApkToManualInstallation(stateType, apkPath);
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null) {
            // Each receiver is nulled after unregistering, so a second call skips it instead of
            // unregistering twice.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if(mIntranetUpdateReceiver != null){
            unregisterReceiver(mIntranetUpdateReceiver);
            mIntranetUpdateReceiver  = null;
        }
    }

    /**
     * Cancels all three tasks and stops DownloadService, so class start and intranet installs halt
     * OTA work completely.
     */
    private void stopDownloadService(Context context) {
        cancelCheckUpdateTask();
        cancelCheckDownloadTask();
        cancelCheckApkTask();
        Intent intent_service = new Intent(context, DownloadService.class);
        AppApplication.getAppContext().stopService(intent_service);
    }

    /**
     * Holds a partial wake lock from onPreExecute until onPostExecute or onCancelled. Between
     * those points it queries the AppUpdateHandler singleton, then applies the need, space and
     * already-downloading filters before downloading.
     */
    public class UpdateAsyncTask extends AsyncTask<String, String, AppUpdateHandler.UPDATE_STATE> {
        /**
         * Context
         */
        private Context context;
        /**
         * 包名
         */
        private String packageName;
        /**
         * 回调
         */
        private AppUpdateHandler.AppUpdateListener appUpdateListener;
        /**
         * 当前版本号
         */
        private int versionCode;
        private PowerManager powerManager = (PowerManager) AppApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        private android.os.PowerManager.WakeLock wakeLock;
        private final String KEY_WAKE_LOCK = "UpdateAsyncTask_WakeLock";

        /**
         * 构造方法
         */
        public UpdateAsyncTask(Context context, String packageName, int versionCode,
                               AppUpdateHandler.AppUpdateListener appUpdateListener) {
            this.context = context;
            this.packageName = packageName;
            this.appUpdateListener = appUpdateListener;
            this.versionCode = versionCode;
            // INTE maps to "test" like TEST. An ordinal that matches none keeps "dev".
            int envOrdinal = DebugUtils.getEnvOrdinal();
            String environment = "dev";
            if (envOrdinal == DebugUtils.Env.DEV.ordinal()) {
                environment = "dev";
            } else if (envOrdinal == DebugUtils.Env.TEST.ordinal()) {
                environment = "test";
            } else if (envOrdinal == DebugUtils.Env.INTE.ordinal()) {
                environment = "test";
            } else if (envOrdinal == DebugUtils.Env.PROD.ordinal()) {
                environment = "release";
            } else if (envOrdinal == DebugUtils.Env.PRE.ordinal()) {
                environment = "preproduction";
            }

            LogUtils.d(TAG, "检测更新的环境为：" + environment);

            AppUpdateHandler.getInstance().
                    setType(AppUpdateHandler.STAGE_TYPE.STAGE_RELEASE, environment);

        }
        /**
         * 执行网络请求前获取唤醒锁
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock keeps the CPU running with the screen off during the network
            // request. It is acquired with no timeout, so one of the two release paths must run.
            wakeLock = powerManager.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, KEY_WAKE_LOCK);
            wakeLock.acquire();
            LogUtils.d(TAG, "WAKElOCK: " + KEY_WAKE_LOCK + " acquire");
        }

        /**
         * 在异步中执行网络请求
         *
         * @param params 参数
         */
        @Override
        protected AppUpdateHandler.UPDATE_STATE doInBackground(String... params) {
            LogUtils.d(TAG, "UpdateAsyncTask doInBackground");
            // Returns early if the task was cancelled before the background work started, without
            // contacting the server.
            if (isCancelled())
                return null;
            return AppUpdateHandler.getInstance().checkVersionStatus(packageName, versionCode);
        }

        // 任务被取消时 onPostExecute 不会执行，在此释放唤醒锁
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Checking isHeld prevents releasing a lock that is not held, which throws for
            // reference-counted wake locks.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        @Override
        protected void onPostExecute(AppUpdateHandler.UPDATE_STATE result) {

            LogUtils.d(TAG, "UPDATE_STATE:" + result);
            if (wakeLock != null) {
                wakeLock.release();
                LogUtils.w(TAG, "WAKElOCK: " + KEY_WAKE_LOCK + " release");
            } else {
                LogUtils.w(TAG, "WAKElOCK: " + KEY_WAKE_LOCK + " release fail, wakeLock is null");

            }

            if (isCancelled())
                return;

            // Null comes from the early-cancel return in doInBackground, or from the handler
            // itself.
            if (result == null) {
                return;
            }
            // Only the forced and unforced update states count as needing an update. Any other
            // state ends as a failure report below.
            boolean needUpdate = (result == AppUpdateHandler.UPDATE_STATE.NEED_FORCE_UPDATE || result == AppUpdateHandler.UPDATE_STATE.NEED_UNFORCE_UPDATE);
            VersionInfo info = AppUpdateHandler.getInstance().getVersionInfo();
            // With no version info, the handler's own code and message are reported.
            if (info == null) {
                appUpdateListener.onAppUpdateFailed(AppUpdateHandler.getInstance().getCode(),
                        AppUpdateHandler.getInstance().getMessage());
                return;
            }
            long size = -1;
            try {
                // info.size is parsed as an int. A value that does not parse becomes -1, making
                // the product -2.5, so the space test passes for any non-negative free space.
                size = Integer.parseInt(info.size);
            } catch (NumberFormatException e) {
                size = -1;
            }
            long sdCardSpace = FileUtils.getSDCardAvailableSpace();
            if (size * SPACE_AVAILABLE_TIMES > sdCardSpace) {
                appUpdateListener.onAppUpdateFailed(DOWNLOAD_SD_SPACE_INSUFFICIENT,
                        DOWNLOAD_SD_SPACE_INSUFFICIENT);
                return;
            }
            String code = AppUpdateHandler.getInstance().getCode();
            String msg = AppUpdateHandler.getInstance().getMessage();
            String apkUrl = AppUpdateHandler.getInstance().getDownloadUrl();
            String patchUrl = AppUpdateHandler.getInstance().getPatchUrl();
            // If the full package or the patch is already downloading to its local path, the
            // result is downgraded to HAVE_DOWNING, so a second download is not started for the
            // same file.
            if ((!TextUtils.isEmpty(apkUrl) && DownloadEntityMgr.instance().isDownloading(apkUrl, UpdateUtil.getLocalPathFromVersion(context, info))) ||
                    (!TextUtils.isEmpty(patchUrl) && DownloadEntityMgr.instance().isDownloading(patchUrl, UpdateUtil.getLocalPatchFromVersion(context, info)))) {
                needUpdate = false;
                code = "HAVE_DOWNING";
                msg = "HAVE_DOWNING";
            }

            // 判断是否需要更新
            if (!needUpdate) {
                LogUtils.e(TAG, "code: " + code + ", msg: " + msg);
                appUpdateListener.onAppUpdateFailed(code, msg);
                return;
            }
            // 下载
            if (TextUtils.isEmpty(apkUrl) && TextUtils.isEmpty(patchUrl)) {
                LogUtils.e(TAG, "no download url and patch url.");
                appUpdateListener.onAppUpdateFailed("NO_DOWNLOAD_URL", "NO_DOWNLOAD_URL");
            } else {
                downloadApk(info);
            }
        }
    }
}
