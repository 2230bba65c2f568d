/*
 * Keeps one connection to the intranet update service MainService and passes its state callbacks
 * on to the app. Construction reads the signing key from GlobalHttpConfig and starts MainService.
 * init() then binds to it, and once connected the manager registers its callback stub. Callback
 * codes below 1000 are rebroadcast through IntranetUpdateApkUtil, and codes 1000 to 1100 carry
 * progress; when notifications are enabled, the codes also drive a DownloadNotificationMgr. On
 * disconnect the service reference is cleared and a Handler schedules a restart and rebind, with a
 * delay that grows by ten seconds per attempt until a connection resets it.
 */
package com.nd.pad.icr.network.intranet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.exception.ExceptionSubmitConstant;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.service.InitBackgroundService;
import com.nd.pad.icr.service.update.DownloadNotificationMgr;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.nett.simpleassistant.MainService;
import com.nd.pad.update.IUpdateSdkCallback;
import com.nd.pad.update.IUpdateSdkService;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

/**
 * 自组网 更新升级 服务相关处理. <br>
 * 1、开启自组网服务.
 * 提供 启动服务，绑定服务，设置回调
 */
public class IntranetUpdateApkManager {

    private final long INTERVAL_TIME = 10 * 1000; //间隔10秒
    private final int MIN_TYPE_PROGRESS = 1000;
    private final int MAX_TYPE_PROGRESS = 1100;
    private final int MULTIPLE_PROGRESS = 1000;
    /**
     * Delay before the next rebind attempt. It grows by INTERVAL_TIME on each disconnect and
     * returns to 0 in onServiceConnected, so three disconnects with no connection in between give
     * waits of 10, 20 and 30 seconds.
     */
    private long waitReConnTime = 0;

    private static LogTag[] TAG = {LogTag.APK_INTRANET_UPDATE};

    /**
     * Created eagerly when the class loads, so the constructor starts the service on first use of
     * the class; getInstance() returns this object.
     */
    public static IntranetUpdateApkManager sInstance = new IntranetUpdateApkManager();

    public final static String SERVICE_NAME = "service_name";

    public  final static String AUTOGRAPH_KEY = "autograph_key";

    /** 签名key */
    private String mKey;


    /**
     * 自组网更新服务接口
     */
    private static IUpdateSdkService mUpdateSdkService;


    /**
     * Created on the constructing thread, so the reconnect Runnable posted in
     * onServiceDisconnected runs on that thread's Looper.
     */
    private Handler mHandler;

    /**
     * Only created when IntranetUpdateApkUtil.isStartIntranetUpdateNotification is true at
     * construction; the callback checks the same flag before using it.
     */
    private DownloadNotificationMgr mIntranetUpdateNotificationMgr;

    public static IntranetUpdateApkManager getInstance() {
        return sInstance;
    }

    public IntranetUpdateApkManager() {
        LogUtils.w(TAG, "IntranetUpdateApkManager...");

        mHandler = new Handler();
        if (IntranetUpdateApkUtil.isStartIntranetUpdateNotification) {
            mIntranetUpdateNotificationMgr = new DownloadNotificationMgr(AppApplication.getAppContext());
        }
        //开启自组网service
        startIntranetUpdateApkService();
    }

    /**
     * Callback handed to the remote service. Each stateType becomes a broadcast, a progress log or
     * an error log, and then the notification is updated: UPDATING (0) creates it, 1000 to 1100
     * sets progress, and any other code cancels it.
     */
    private IUpdateSdkCallback.Stub mUpdateSdkCallback = new IUpdateSdkCallback.Stub() {
        @Override
        public void updateState(int stateType, String msg) throws RemoteException {
            LogUtils.d(TAG, "收到自组网更新服务回调【IUpdateSdkCallback】stateType:" + stateType);

            //处理升级状态
            if (stateType < MIN_TYPE_PROGRESS) {
                // 获取应用上下文.
                Context context = AppApplication.getAppContext();
                IntranetUpdateApkUtil.sendBroadcastForIntranetUpdateService(context, stateType, msg);
            } else if (stateType >= MIN_TYPE_PROGRESS && stateType <= MAX_TYPE_PROGRESS) {
                // Progress arrives offset by 1000, so stateType 1050 is logged as 50%.
                LogUtils.d(TAG, "当前状态反馈进度，stateType:" + (stateType - MIN_TYPE_PROGRESS) + "%");
            } else {
                LogUtils.e(TAG, "当前状态未知，stateType:" + stateType + ",请联系自主网同学解决");
            }

            //是否需要开启通知栏提示
            if (IntranetUpdateApkUtil.isStartIntranetUpdateNotification) {
                //显示通知给用户.
                if (stateType == IntranetUpdateApkState.UPDATING.getStateType()) {
                    mIntranetUpdateNotificationMgr.createNotification("内网分发APK");
                } else if (stateType >= MIN_TYPE_PROGRESS && stateType <= MAX_TYPE_PROGRESS) {
                    // Same offset removal as the log above: stateType 1075 sets progress 75.
                    mIntranetUpdateNotificationMgr.setProgress(stateType - MULTIPLE_PROGRESS);
                } else {
                    mIntranetUpdateNotificationMgr.cancelNotification();
                }
            }
        }
    };


    private  ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            LogUtils.d(TAG, "onServiceConnected[MainService] apk内网升级服务已连接" + " 当前线程id:" + Thread.currentThread().getId());
            // Wrap the binder in the AIDL proxy; init() treats a non-null value here as already
            // bound.
            mUpdateSdkService = IUpdateSdkService.Stub.asInterface(iBinder);
            try {
                // Reset the backoff so that a later disconnect starts again at a ten-second wait.
                waitReConnTime = 0;
                mUpdateSdkService.setCallback(mUpdateSdkCallback);
            } catch (RemoteException e) {
                LogUtils.e(TAG, "apk内网更新服务连接失败", e);
                // A failed setCallback is reported, but the proxy stays set, so init() will not
                // bind again.
                ExceptionSubmitter.getInstance().submitException(ExceptionSubmitConstant.Reason.INTRANET_UPDATE_APK_ERROR, null, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            //服务断开，可能是更新服务崩溃
            LogUtils.w(TAG, "onServiceDisconnected apk内网更新服务断开，可能更新服务已经奔溃");
            // Clearing the reference lets init() issue a new bindService call during the retry.
            mUpdateSdkService = null;

            //尝试重连，每次等待时间都叠加10秒
            waitReConnTime += INTERVAL_TIME;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w(TAG, "因为内网更新服务奔溃，现在进行重新绑定，当前重绑次数：" + waitReConnTime / INTERVAL_TIME);
                    // Start the service again before binding, which also rereads the signing key
                    // carried by the bind intent.
                    startIntranetUpdateApkService();
                    init();//去绑定
                }
            }, waitReConnTime);
        }
    };


    /**
     * 启动自组网更新服务
     */
    private void startIntranetUpdateApkService() {
        LogUtils.d(TAG, "开启apk内网更新服务startService");
        // Stored in mKey so getStartMainServiceIntent attaches it to both the start and the bind
        // intent.
        mKey = (String)GlobalHttpConfig.getArgument("DeviceStateBarKEY");
        LogUtils.d(TAG," 签名KEY："+mKey);
        Context context = AppContextUtils.getContext();
        Intent intent = getStartMainServiceIntent(context, "start service");
        context.startService(intent);
    }

    /**
     * 初始化自组网
     * @return 服务已绑定或绑定请求成功时为 true
     */
    public boolean init() {
        LogUtils.d(TAG, "IntranetUpdateApkManager init()...");

        boolean isSuccess;
        // Bind only when no proxy is held; the result is then bindService's return value,
        // otherwise true.
        if (null == mUpdateSdkService) {
            LogUtils.d(TAG, "apk内网更新服务未绑定，请求绑定");
            //绑定服务
            Context context = AppApplication.getAppContext();
            Intent intent = getStartMainServiceIntent(context, "bind service");
            isSuccess = context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
            LogUtils.d(TAG, "apk内网更新服务绑定结果 " + isSuccess);
        } else {
            isSuccess = true;
            LogUtils.d(TAG, "apk内网更新服务已经绑定");
        }
        return isSuccess;
    }

    /**
     * 构造启动 MainService 的 Intent，附带签名key和本应用后台服务类名
     */
    private Intent getStartMainServiceIntent(Context context, String preProcessMsg) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(AUTOGRAPH_KEY, mKey);

        Class cls = InitBackgroundService.class;
        // The class name is rebuilt from the package of InitBackgroundService plus its simple
        // name, giving com.nd.pad.icr.service.InitBackgroundService, and passed to MainService
        // under SERVICE_NAME.
        String backService = cls.getPackage().getName();
        if (StringUtils.isNotBlank(backService)) {
            backService += ".InitBackgroundService";
            intent.putExtra(SERVICE_NAME, backService);
            LogUtils.d(TAG, preProcessMsg + " 后台服务：" + backService);
        } else {
            LogUtils.e(TAG, preProcessMsg + " 无法获取后台服务类名，请查看InitBackgroundService类位置是否改变或被删除");
        }

        return intent;
    }


}
