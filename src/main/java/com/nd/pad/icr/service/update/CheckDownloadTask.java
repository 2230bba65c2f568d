/*
 * Decides off the main thread whether an app update should be installed, moved, downloaded or
 * skipped, then carries out that decision on the main thread. doInBackground checks storage,
 * whether the device supports silent install, verified files at the local save path and, on
 * capable devices, at a separate package path, and then the network state. It packs the verdict
 * into a CheckResult. onPostExecute dispatches on the result code to install the APK, start
 * DownloadService, or move the file on a new thread. A partial wake lock taken in onPreExecute
 * keeps the CPU running across the check and is released in onPostExecute.
 */
package com.nd.pad.icr.service.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.service.update.CheckResult.CheckResultCode;
import com.nd.pad.icr.utils.IntranetUpdateApkUtil;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.romssdk.dev.SystemUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.frame.update.VersionInfo;

import java.io.File;

public class CheckDownloadTask extends AsyncTask<Void, Integer, CheckResult> {

    private static final LogTag[] TAG = new LogTag[] { LogTag.APP_UPDATE,LogTag.APP_UPDATE_DOWNLOAD };
    private VersionInfo versionInfo;

    /**
     * Looked up from the application context when the task object is constructed, so that context
     * must already exist.
     */
    private PowerManager powerManager = (PowerManager) AppApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
    private WakeLock wakeLock;
    private final String KEY_WAKE_LOCK = "CheckDownloadTask_WakeLock";
    public CheckDownloadTask(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new partial wake lock is made for each execution, keeping the CPU awake while the
        // screen may be off; it is released at the end of onPostExecute.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, KEY_WAKE_LOCK);
        wakeLock.acquire();
        LogUtils.d(TAG, "WAKElOCK: CheckDownloadTask acquire");

    }

    @Override
    protected CheckResult doInBackground(Void... params) {
        LogUtils.d(TAG, "CheckDownloadTask doInBackground");
        CheckResult checkResult = new CheckResult();
        // 检测SD卡是否可用
        if (!UpdateUtil.isSdCanWrite()) {
            LogUtils.d(TAG, "SD卡不可用");
            // Unwritable storage ends the check with PASS, so nothing is downloaded, installed or
            // moved.
            checkResult.setCheckResultCode(CheckResultCode.PASS);
            return checkResult;
        }

        // 检测是否已存在该apk
        String saveFileLocal = UpdateUtil.getLocalPathFromVersion(AppApplication.getAppContext(), versionInfo);
        LogUtils.d(TAG,"saveFileLocal:"+ saveFileLocal);
        // Devices without silent install support install an existing verified file directly, while
        // capable devices stage the file through MOVE instead.
        if (!SystemUtil.isSupportInstallPkgAndStartService()) {
            LogUtils.w(TAG, "CheckDownloadTask doInBackground 当前ROM版本不符合静默升级条件，开启主动安装模式");
            // 当前ROM版本不符合静默升级条件，开启主动安装模式
            if (UpdateUtil.isFileExist(saveFileLocal, versionInfo)) {
                LogUtils.d(TAG, "判断安装");
                // When isInstallApk allows it, the version info is saved before INSTALL is
                // returned; otherwise the result is PASS and the existing file is kept.
                if (UpdateUtil.isInstallApk(versionInfo)) {
                    // 将文件信息保存到本地
                    UpdateUtil.saveApkFileVersionInfo(versionInfo);
                    checkResult.setValue(saveFileLocal);
                    checkResult.setCheckResultCode(CheckResultCode.INSTALL);
                    return checkResult;
                } else {
                    LogUtils.d(TAG, "已经弹过一次安装，暂不安装");
                    checkResult.setCheckResultCode(CheckResultCode.PASS);
                    return checkResult;
                }

            } else {
                // No verified file, so control falls through to deleting the leftover file and to
                // the network checks.
                LogUtils.d(TAG, "本地已有的apk文件不存在或者MD5不匹配");

            }

        } else {
            LogUtils.w(TAG, "CheckDownloadTask doInBackground 当前ROM版本符合静默升级条件，开启移动APK模式，待收到教师端安装指令后再安装");

            // 当前ROM版本符合静默升级条件，开启移动APK模式，待收到教师端安装指令后再安装
            String otaPackagePath = IntranetUpdateApkUtil.getIntranetApkPath(saveFileLocal);
            // 检测升级版本是否已经存在
            // 2.1检测OTA升级的目录下
            if (StringUtils.isNotBlank(otaPackagePath)) {
                LogUtils.d(TAG, "[ApkUpdateCheckService]开启检测（md5）{" + otaPackagePath + "}目录下是否符合需求的apk文件");
                // A verified file already in the package directory leaves nothing to do, so the
                // result is PASS.
                if (UpdateUtil.isFileExist(otaPackagePath, versionInfo)) {
                    LogUtils.d(TAG, "[ApkUpdateCheckService]" + otaPackagePath + "已经存在，不需要下载更新");
                    checkResult.setCheckResultCode(CheckResultCode.PASS);
                    return checkResult;
                } else {
                    LogUtils.d(TAG, "[ApkUpdateCheckService]" + otaPackagePath + "目录下无该更新apk文件");
                }
            } else {
                LogUtils.d(TAG, "[ApkUpdateCheckService]省略目录下是否符合需求的apk文件的检测，因为返回数据为otaPackagePath为null");
            }

            // 2.2检测本地保存路径下的apk
            LogUtils.d(TAG, "[ApkUpdateCheckService]开启检测（md5）{" + saveFileLocal + "}目录下是否符合需求的apk文件");
            // A verified file at the local save path is passed on as MOVE, with its path in value,
            // instead of being installed here.
            if (UpdateUtil.isFileExist(saveFileLocal, versionInfo)) {
                // 移动到指定目录
                LogUtils.d(TAG, saveFileLocal + "已经存在，移动apk到指定目录[package_apk]");
                checkResult.setValue(saveFileLocal);
                checkResult.setCheckResultCode(CheckResultCode.MOVE);
                return checkResult;
            } else {
                LogUtils.d(TAG, "本地已有的apk文件不存在或者MD5不匹配");

            }

        }

        // 删除本地文件
        File saveFile = new File(saveFileLocal);
        // Reached only when the file at the local save path failed verification in either branch;
        // any leftover file there is deleted so a download starts fresh, and a failed delete is
        // only logged.
        if (saveFile.isFile() && saveFile.exists()) {
            boolean deleteOk = saveFile.delete();
            if (!deleteOk) {
                LogUtils.d(TAG, "删除失败：" + saveFileLocal);
            }
        }
        // 检测网络是否可用
        if (!UpdateUtil.isNetworkConnected(AppApplication.getAppContext())) {
            LogUtils.d(TAG, "网络不可用");
            checkResult.setCheckResultCode(CheckResultCode.PASS);
            return checkResult;
        }

        // 检测网络是否是WIFI
        if (!UpdateUtil.isWifiConnected(AppApplication.getAppContext())) {
            LogUtils.d(TAG, "网络类型不是WIFI");
            checkResult.setCheckResultCode(CheckResultCode.PASS);
            return checkResult;
        }

        // DOWNLOAD is returned only when storage is writable, no verified file was found, and WiFi
        // is connected.
        checkResult.setCheckResultCode(CheckResultCode.DOWNLOAD);
        return checkResult;
    }

    @Override
    protected void onPostExecute(CheckResult result) {
        super.onPostExecute(result);
        // INSTALL and MOVE read the file path stored in value, while DOWNLOAD uses the task's own
        // versionInfo.
        CheckResultCode code = result.getCheckResultCode();
        if (code == CheckResultCode.PASS) {
            // 不执行下载或安装
            LogUtils.d(TAG, "不执行下载或安装");
        } else if (code == CheckResultCode.INSTALL) {
            String filePath = result.getValue();
            // 安装
            installApk(filePath);
        } else if (code == CheckResultCode.DOWNLOAD) {
            // 启动下载服务
            startDownload();
        } else if (code == CheckResultCode.MOVE) {
            String filePath = result.getValue();
            // 移动
            moveApkFile(filePath);
        }

        // Released after the action has been dispatched, so the download service and the move
        // thread run past this point without this lock.
        if(wakeLock!=null){
            wakeLock.release();
            LogUtils.w(TAG, "WAKElOCK: CheckDownloadTask release");
        }else{
            LogUtils.w(TAG, "WAKElOCK: CheckDownloadTask release fail, wakeLock is null");
        }
    }

    private void startDownload() {
        LogUtils.d(TAG, "启动下载服务");
        Intent intent = new Intent(AppApplication.getAppContext(), DownloadService.class);

        // The receiving service must read the version from this same extra key.
        intent.putExtra(".EXTRA_VERSION_INFO", versionInfo);
        AppApplication.getAppContext().startService(intent);

    }

    private void installApk(String filePath) {
        String message = "CheckDownloadTask installApk apk文件, path: " + filePath;
        LogUtils.d(TAG, message);
        if (!TextUtils.isEmpty(filePath)) {
            Tools.installApk(filePath, AppApplication.getAppContext());
        }
    }

    private void moveApkFile(final String apkPath) {
        String message = "apk文件, path: " + apkPath;
        LogUtils.d(TAG, "需要移动的apk，" + message);
        // isMoving is a shared flag in IntranetUpdateApkUtil; while a move is already running,
        // this request is dropped rather than queued.
        if (!IntranetUpdateApkUtil.isMoving) {
            // The file move runs on its own thread so it does not block the main thread that calls
            // onPostExecute.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(TAG, "ApkUpdateCheckService开始移动OTA下载的apk包至：" + PathConf.PACKAGE_PAK_PATH);
                    IntranetUpdateApkUtil.moveApkFile(apkPath);
                }
            });
            t.start();
        } else {
            LogUtils.d(TAG, "ApkUpdateCheckService正在移动OTA下载的apk包，请等待");
        }
    }
}
