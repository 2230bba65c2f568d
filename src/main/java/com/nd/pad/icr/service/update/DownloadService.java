/*
 * Downloads an app update through CommonDownService and, once the file passes a check, either
 * prompts the user to install it or moves it into a directory for a later install. onStartCommand
 * picks the patch URL when the VersionInfo has one and the full-package URL otherwise, then
 * decides whether to restart the download. registerDefaultDownload listens for progress broadcasts
 * whose action is the task id built from mURL and mLocalFilePath. The receiver drives the progress
 * notification, records the task in DownloadEntityMgr and falls back to the full package through
 * loadApk. The shared fields mURL, mLocalFilePath and mVersionInfo must be set before the receiver
 * is registered, because the task id is computed from them.
 */
package com.nd.pad.icr.service.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.romssdk.dev.SystemUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.frame.downservice.CommonDownService;
import com.nd.smartcan.frame.downservice.CommonDownServiceConstant;
import com.nd.smartcan.frame.downservice.CommonDownServiceUtils;
import com.nd.smartcan.frame.update.AppUpdateHandler;
import com.nd.smartcan.frame.update.VersionInfo;

import java.io.File;

public final class DownloadService extends Service {

    /**
     * Both tags are passed to every LogUtils call, so each message is filed under the update and
     * download categories.
     */
    private static final LogTag[] TAG = {LogTag.APP_UPDATE, LogTag.APP_UPDATE_DOWNLOAD};

    /**
     * Only one receiver is registered at a time, because every call to registerDefaultDownload is
     * preceded by unregisterReceiver(); the field is null when none is registered.
     */
    private BroadcastReceiver mReceiver;

    /**
     * 需要下载文件的URL地址
     */
    private String mURL = "";

    /**
     * 下载的文件本地地址
     */
    private String mLocalFilePath = "";

    /**
     * Replaced by every start command that carries a VersionInfo; the receiver and the listener
     * read whichever value is current when a broadcast arrives.
     */
    private VersionInfo mVersionInfo;

    /**
     * 下载进度广播发送的时间间隔
     */
    private long mDownloadSpaceTick = 2000;

    private DownloadNotificationMgr mDownloadNotificationMgr;

    /**
     * On success, the choice depends on SystemUtil.isSupportInstallPkgAndStartService(). Without
     * that support the APK is handed to the system installer. With it, the APK is only moved so it
     * can be installed when the teacher side sends an install order.
     */
    private AppUpdateHandler.AppUpdateListener mAppUpdateListener = new AppUpdateHandler.AppUpdateListener() {

        @Override
        public void onAppUpdateSuccess(String apkPath) {
            LogUtils.d(TAG, "downloading apk success, path: " + apkPath);
            if (!TextUtils.isEmpty(apkPath)) {
                if (!SystemUtil.isSupportInstallPkgAndStartService()) {
                    LogUtils.w(TAG, "当前ROM版本不符合静默升级条件，开启主动安装模式");
                    LogUtils.d(TAG, "判断安装");

                    // The version info is saved before the install is posted, so the saved record
                    // exists even if the user dismisses the installer; isInstallApk decides
                    // whether a prompt is shown at all.
                    if (UpdateUtil.isInstallApk(mVersionInfo)) {
                        UpdateUtil.saveApkFileVersionInfo(mVersionInfo);
                        installApk(apkPath);
                    } else {
                        LogUtils.d(TAG, "已经弹过一次安装，暂不安装");
                    }
                } else {

                    LogUtils.w(TAG, "当前ROM版本符合静默升级条件，开启移动APK模式，待收到教师端安装指令后再安装");

                    //最终版本号（version+md5）比较本地OTA是否有最新的可安装的apk
                    String otaPackagePath = IntranetUpdateApkUtil.getIntranetApkPath(apkPath);

                    LogUtils.d(TAG, "[DownloadService]开启检测（md5）{" + otaPackagePath + "}目录下是否符合需求的apk文件");

                    // If a file matching this VersionInfo already exists at the target path,
                    // nothing is moved.
                    if (UpdateUtil.isFileExist(otaPackagePath, mVersionInfo)) { //当前版本升级包已存在，不需要重复下载
                        LogUtils.d(TAG, "[DownloadService]" + otaPackagePath + "本地已经存在，不需要下载更新");
                    } else { //将OTA下载的apk包移动到指定目录
                        LogUtils.d(TAG, "[DownloadService]" + otaPackagePath + "不存在APK，需要将OTA下载好的apk包移动到指定目录");
                        moveApkFile(apkPath);
                    }
                }
            }
        }

        @Override
        public void onAppUpdateFailed(String code, String msg) {
            // Failures are only logged; this listener reports nothing to callers.
            LogUtils.e(TAG, "code: " + code + ", msg:" + msg);
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start command, because cancelDownload and the receiver both use it
        // unguarded.
        mDownloadNotificationMgr = new DownloadNotificationMgr(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent without VersionInfo returns early and leaves the current download and
            // fields untouched.
            VersionInfo versionInfo = (VersionInfo) intent.getSerializableExtra(".EXTRA_VERSION_INFO");
            if (versionInfo == null) {
                LogUtils.w(TAG, "VersionInfo is empty");
                return super.onStartCommand(intent, flags, startId);
            }
            mVersionInfo = versionInfo;

            // URL地址
            String url = mVersionInfo.patch_download_url;
            // A patch is preferred; if its URL is empty, both URL and path switch together to the
            // full package, so they always describe the same file.
            String localFilePath = UpdateUtil.getLocalPatchFromVersion(this,
                    mVersionInfo);

            if (TextUtils.isEmpty(url)) {
                url = mVersionInfo.download_url;
                localFilePath = UpdateUtil.getLocalPathFromVersion(this,
                        mVersionInfo);
            }

            // Both values must be non-empty, since together they form the task id used for the
            // broadcast action and the stop order.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFilePath)) {
                LogUtils.w(TAG, "url or localFile is empty");
                return super.onStartCommand(intent, flags, startId);
            }

            {
                // 当前地址既不是patch也不是完整包时，重新开始下载
                if (!(TextUtils.equals(mURL,
                        mVersionInfo.patch_download_url) || TextUtils.equals(
                        mURL, mVersionInfo.download_url))) {
                    // Reached when the tracked URL belongs to neither package of the new
                    // VersionInfo, as on first start when mURL holds a different value. The old
                    // task is stopped and the new one starts.
                    cancelDownload(mURL, mLocalFilePath);
                    mURL = url;
                    mLocalFilePath = localFilePath;
                    unregisterReceiver();
                    registerDefaultDownload();
                    startDownload();
                } else {
                    // The tracked URL belongs to this version, so it restarts only if
                    // DownloadEntityMgr shows neither the patch task nor the full task as running.
                    // Otherwise it reports HAVE_DOWNING.
                    if (!DownloadEntityMgr
                            .instance()
                            .isDownloading(
                                    mVersionInfo.patch_download_url,
                                    UpdateUtil
                                            .getLocalPatchFromVersion(
                                                    this,
                                                    mVersionInfo))
                            && !DownloadEntityMgr
                            .instance()
                            .isDownloading(
                                    mVersionInfo.download_url,
                                    UpdateUtil
                                            .getLocalPathFromVersion(
                                                    this,
                                                    mVersionInfo))) {
                        // The same restart sequence as above: stop the old task, switch fields,
                        // re-register under the new task id, then start.
                        cancelDownload(mURL, mLocalFilePath);
                        mURL = url;
                        mLocalFilePath = localFilePath;
                        unregisterReceiver();
                        registerDefaultDownload();
                        startDownload();
                    } else {
                        // 已在下载中
                        mAppUpdateListener.onAppUpdateFailed(
                                "HAVE_DOWNING", "HAVE_DOWNING");
                    }
                }
            }
        }
        // Every path, including the early returns, ends with the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    private void registerDefaultDownload() {
        // The filter action equals the current task id, so broadcasts from a stopped or older task
        // never reach this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonDownServiceUtils.generateTaskId(mURL,
                mLocalFilePath));
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again against the current fields before any extra is read.
                if (intent.getAction().equals(
                        CommonDownServiceUtils.generateTaskId(mURL,
                                mLocalFilePath))) {
                    CommonDownServiceConstant.DOWNLOAD_STATUS status = (CommonDownServiceConstant.DOWNLOAD_STATUS)
                            intent.getSerializableExtra("broadcast_download_status");
                    if (status == CommonDownServiceConstant.DOWNLOAD_STATUS.DOWNLOADING) {

                        // The percentage is progress * 100 / total; for example, progress 512 and
                        // total 2048 gives 25. When the extra is absent, total defaults to 100, so
                        // progress is taken as a percentage.
                        long progress = intent.getLongExtra(
                                "broadcast_long_progress", 0L);
                        long total = intent.getLongExtra("broadcast_long_total",
                                100L);

                        // 进度设置
                        mDownloadNotificationMgr.setProgress((int) (progress * 100 / total));

                    } else if (status == CommonDownServiceConstant.DOWNLOAD_STATUS.BEGIN) {

                        // BEGIN records the task so that later start commands see it as running
                        // and report HAVE_DOWNING instead of restarting.
                        DownloadEntityMgr.instance().addDownloadEntity(mURL,
                                mLocalFilePath);

                        String remoteUrl = intent
                                .getStringExtra("broadcast_string_key_remote_url");

                        // The notification title is the file name taken from the remote URL in the
                        // broadcast.
                        mDownloadNotificationMgr.createNotification(UpdateUtil.getFilenameFromURL(remoteUrl));

                    } else if (status == CommonDownServiceConstant.DOWNLOAD_STATUS.FAIL) {

                        //下载失败
                        DownloadEntityMgr.instance().removeDownloadEntity(mURL,
                                mLocalFilePath);
                        // On failure, the entity is removed first so a later start command can
                        // restart the download.
                        mDownloadNotificationMgr.cancelNotification();

                        // Only a failure with no network is passed to the listener, with empty
                        // code and message.
                        boolean isNetOk = UpdateUtil.isNetworkConnected(DownloadService.this);
                        if (!isNetOk) {
                            mAppUpdateListener.onAppUpdateFailed("", "");
                        }


                        // Only a failed patch download on Wi-Fi falls back to the full package; a
                        // failed full download, or a failed patch off Wi-Fi, is not retried.
                        boolean isWifi = UpdateUtil
                                .isWifiConnected(DownloadService.this);
                        if (TextUtils.equals(mURL, mVersionInfo.patch_download_url)) {
                            if (isWifi) {
                                loadApk();
                            }
                        }
                    } else if (status == CommonDownServiceConstant.DOWNLOAD_STATUS.FINISH) {

                        // The entity is removed on finish too, so isDownloading no longer blocks a
                        // new start.
                        DownloadEntityMgr.instance().removeDownloadEntity(mURL, mLocalFilePath); // 移除下载实体

                        // 1. patch结束
                        if (mVersionInfo != null && TextUtils.equals(mURL, mVersionInfo.patch_download_url)) {
                            // patch returns the merged apk's path, or null when the merge fails.
                            // A failed merge goes to loadApk (full package) and returns, skipping
                            // the check below. A successful merge falls through to that check.
                            String patchedApkPath = UpdateUtil.patch(DownloadService.this,
                                    mVersionInfo);
                            if (TextUtils.isEmpty(patchedApkPath)) {
                                // 合并失败，下载完整包
                                loadApk();
                                return;
                            }
                        }

                        // The notification is cancelled only after a full download or a successful
                        // patch merge; after a failed merge, loadApk starts a fresh download and
                        // returns before this line.
                        mDownloadNotificationMgr.cancelNotification();

                        // 2. 检查APK完整性
                        String localFilePath = UpdateUtil.getLocalPathFromVersion(DownloadService.this, mVersionInfo);
                        if (!UpdateUtil
                                .isFileExist(localFilePath, mVersionInfo)) {
                            mAppUpdateListener.onAppUpdateFailed(
                                    "FILE_ERROR", "FILE_ERROR");

                            // 删除文件
                            File localFile = new File(localFilePath);
                            if (localFile.exists()) {
                                boolean isDelete = localFile.delete();
                                if (!isDelete) {
                                    LogUtils.w(TAG, "删除失败 localFilePath: " + localFilePath);
                                }
                            }
                        } else {
                            // 2.1 显示安装新版本界面
                            if (mVersionInfo == null) {
                                mAppUpdateListener
                                        .onAppUpdateFailed(AppUpdateHandler.getInstance().getCode(),
                                                AppUpdateHandler.getInstance().getMessage());
                            } else {
                                mAppUpdateListener.onAppUpdateSuccess(localFilePath);
                            }
                        }
                    }
                }
            }
        };
        // The receiver runs on the main thread, which is why moveApkFile starts its own thread for
        // the file work.
        registerReceiver(mReceiver, filter);
    }

    /**
     * 拷贝安装包到指定位置
     */
    private void moveApkFile(final String apkPath) {
        LogUtils.d(TAG, "需要移动的apk," + "apk文件, path: " + apkPath);

        //如果已经在移动中，不允许重复调用移动apk包到指定路径
        if (!IntranetUpdateApkUtil.isMoving) {
            Thread moveFileThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(TAG, "DownloadService开始移动OTA下载的apk包至：" + PathConf.PACKAGE_PAK_PATH);
                    IntranetUpdateApkUtil.moveApkFile(apkPath);
                }
            });
            moveFileThread.start();
        } else {
            LogUtils.d(TAG, "DownloadService正在移动OTA下载的apk包，请稍后");
        }
    }

    private void installApk(final String apkPath) {

        LogUtils.d(TAG, "DownloadService installApk apk文件, path: " + apkPath);

        //安装在ui线程，需要在这里切换一下
        Handler handler = new Handler(AppApplication.getAppContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Tools.installApk(apkPath, AppApplication.getAppContext());
            }
        });
    }

    private void loadApk() {
        // 改为下载完整包
        mURL = mVersionInfo.download_url;
        mLocalFilePath = UpdateUtil.getLocalPathFromVersion(
                DownloadService.this, mVersionInfo);
        unregisterReceiver();
        registerDefaultDownload();
        startDownload();
    }

    private void unregisterReceiver() {
        // The null check keeps Context.unregisterReceiver from being called when nothing is
        // registered, which would throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void cancelDownload(String url_, String localFilePath_) {
        // CommonDownService identifies the task to stop only by the task id built from the given
        // URL and path, so both must match the values used at start.
        Intent stopIntent = new Intent(this, CommonDownService.class);
        stopIntent
                .putExtra(
                        "key_down_order_task_id",
                        CommonDownServiceUtils.generateTaskId(url_,
                                localFilePath_));
        stopIntent.putExtra("key_down_order_code",
                "value_order_code_status_stop");
        startService(stopIntent);
        mDownloadNotificationMgr.cancelNotification();
    }

    private void startDownload() {
        Intent startIntent = new Intent(this, CommonDownService.class);
        startIntent.putExtra("key_remote_down_url", mURL);
        startIntent.putExtra("key_remote_down_file_path",
                mLocalFilePath);
        startIntent.putExtra("key_down_order_task_id",
                CommonDownServiceUtils.generateTaskId(mURL, mLocalFilePath));
        // The download is ordered not to run on a network other than Wi-Fi.
        startIntent.putExtra("key_is_down_in_not_wifi",
                false);
        startIntent.putExtra("key_down_order_code",
                "value_order_code_status_create");
        startIntent.putExtra(
                "key_broadcast_time",
                mDownloadSpaceTick);
        startService(startIntent);
    }

    @Override
    public void onDestroy() {
        // Any exception during cleanup is logged, so super.onDestroy() still runs even if
        // cancelling or unregistering fails.
        try {
            cancelDownload(mURL, mLocalFilePath);
            unregisterReceiver();
            DownloadEntityMgr.instance().removeDownloadEntity(mURL,
                    mLocalFilePath);
            LogUtils.w(TAG, "结束销毁下载服务");
        } catch (Exception e) {
            LogUtils.w(TAG, "onDestroy error: " + e.getMessage());
        }
        super.onDestroy();

    }
}
