/*
 * Sets up process-wide services when the app starts, and sends any uncaught exception to a crash
 * log before passing it on to the handler that was installed before. onCreate saves the previous
 * default handler, installs this object in its place and publishes the static instance. It then
 * sets up paths, logging, the image cache and an EventBus logger, and times the whole startup.
 * onTerminate unregisters the "network" and "persistence" services and the same EventBus logger
 * instance. getAppContext returns null until onCreate has run.
 */
package com.nd.pad.icr;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.ActivityUtils;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.icr.utils.DeviceStateBarManager;
import com.nd.pad.icr.utils.ImageCacheUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.TimekeeperUntils;
import com.nd.pad.icr.utils.log.EventBusExpLogger;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.module.service.ServiceManager;
import com.nd.smartcan.frame.AppDelegate;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;

public class AppApplication extends Application implements Thread.UncaughtExceptionHandler {

    /* 标志是否已初始化过 */
    private boolean mHasInit;

    private EventBusExpLogger mEventBusExpLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        // init Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The previous handler has to be read before it is replaced, so that uncaughtException can
        // still hand the crash on to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Published early so that the later init steps and other classes, such as the persistence
        // service's error-message lookup, can reach the Application through getAppContext.
        mAppContext = this;
        new AppDelegate(this);
        PathConf.init(this);

        // The update process is switched to its own log setup before the debug-log flag is
        // applied.
        if (ActivityUtils.isUpdateProcess(this)) {
            LogUtils.setToUpdateProcess();
        }
        LogUtils.setIsDebugLogOpen(DebugUtils.enableIcrDebugLog());
        LogUtils.dTest(LogTag.APP_START.getTag(), "启动智慧课堂");
        // Starts the "AppStart" timer; spendTime near the end of onCreate reads it back, so the
        // logged milliseconds cover every init step in between.
        TimekeeperUntils.begin("AppStart");

        // 初始化图片缓存
        ImageCacheUtil.init(this);

        // 注册EventBus日志记录器
        mEventBusExpLogger = new EventBusExpLogger();
        // The instance is kept in a field because onTerminate must unregister the same object.
        EventBus.getDefault().register(mEventBusExpLogger);

        LogUtils.d("app on create, current process:" + android.os.Process.myPid(), LogTag.APP_INIT);
        // package info
        try {
            // If the package info lookup fails, the empty catch only skips this version log line;
            // startup goes on.
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            LogUtils.d("package name:" + getPackageName() + ", version = " + (null != pkgInfo ? pkgInfo.versionName + " " + pkgInfo.versionCode : "unknown"), LogTag.APP_INIT);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        long sec = TimekeeperUntils.spendTime("AppStart");
        LogUtils.dTest(LogTag.APP_START.getTag(), "启动智慧课堂耗时：" + sec  + "ms");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ServiceManager.getInstance().unRegister("network");
        ServiceManager.getInstance().unRegister("persistence");
        LogUtils.d("Application terminated.", LogTag.APP_EXIT);
        EventBus.getDefault().unregister(mEventBusExpLogger);
    }

    /**
     * 系统默认的异常捕获机制
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static AppApplication getAppContext() {
        return mAppContext;
    }

    private static AppApplication mAppContext = null;

    public boolean getHasInit() {
        return mHasInit;
    }

    public void setHasInit() {
        this.mHasInit = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // already be loaded when onCreate runs.
        MultiDex.install(this);
    }

    /**
     * The steps run in order: re-allow the status bar, make sure the crash log file exists, write
     * the stack trace, then chain to the saved handler; if none was saved, nothing more happens
     * here.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e("uncaughtException", null, LogTag.APP_EXIT);
        DeviceStateBarManager.allowStateBar();
        Logger logger = LogUtils.getCrashLogger();
        LogUtils.ensureLogFileExist(logger);
        logger.error(Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
