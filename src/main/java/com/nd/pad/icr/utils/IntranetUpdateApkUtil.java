/*
 * Handles the local APK update flow: it announces update state by broadcast, moves a downloaded
 * APK into the package directory under a name built from its package and version, and tracks app
 * versions in shared preferences. moveApkFile copies into a fixed temp file and then calls
 * renameApkFile, which uses getIntranetApkPath to rename it to "package_versionCode.apk". Version
 * checks compare the running app's versionCode with values stored earlier. They use -1
 * (DEF_APP_VERSION) as "unknown". When a silent install fails, the install details are saved as
 * JSON. detectionApkManualInstallation later reloads them to decide whether to open the
 * manual-install screen.
 */
package com.nd.pad.icr.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.install.ApkInstallInfo;
import com.nd.pad.icr.model.install.ApkInstallResult;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.pad.icr.view.install.InstallRemindUI;
import com.nd.pad.smartclass.R;
import com.nd.smartcan.commons.util.helper.Tools;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * "内网APK更新"功能专用工具类
 *
 */
public class IntranetUpdateApkUtil {

    /**
     * Log tags for the move and rename steps; the methods below about versions and manual install
     * use TAG_INTRANET_UPDATE instead.
     */
    private static final LogTag[] TAG = {LogTag.APP_UPDATE, LogTag.APP_UPDATE_CHECK};

    private static final LogTag[] TAG_INTRANET_UPDATE = {LogTag.APK_INTRANET_UPDATE};

    /**
     * 通知Service-内网APK更新状态广播请求Action
     */
    public static final String ACTION_INTRANET_UPDATE_STATE = "com.nd.pad.icr.service.update.intranet_update_state";

    /**
     * 更新动作
     */
    public static final String EXTRA_UPDATE_STATE = "update_state";

    /**
     * apk包下载路径
     */
    public static final String KEY_PATH_INTRANET_UPDATE_APK = "path_intranet_update_apk";

    /**
     * 持久化APP更新权限的版本信息
     */
    public static final String KEY_APP_UPDATE_VERSION_CODE = "key_app_update_version_code";

    /**
     * 默认内网APP更新版本号
     */
    public static final int DEF_APP_VERSION = -1;

    /**
     * APK更新状态-正在更新
     */
    public static boolean isIntranetUpdating = false;

    /**
     * 是否在移动文件中
     */
    public static boolean isMoving = false;

    /**
     * 是否在开启手动安装弹窗中
     */
    public static boolean isManualInstallationShowing = false;

    /**
     * 保存需要手动安装apk基础信息
     */
    public static final String KEY_APP_INSTALL_BASE_INFO = "key_app_install_base_info";

    /**
     * 安装失败的状态码
     */
    public static final String KEY_APP_INSTALL_STATE_CODE = "key_app_install_state_code";

    /**
     * 是否开启内网更新通知
     */
    public static boolean isStartIntranetUpdateNotification = false;

    /**
     * Base name of the temp file; together with the next two constants it makes
     * "new-pc-icr-student_temp.apk" in getIntranetApkPathTemp.
     */
    public static final String PACKAGE_APK_NAME = "new-pc-icr-student";

    public static final String PACKAGE_APK_TEMP_NAME = "_temp";

    public static final String PACKAGE_APK_SUFFIX = ".apk";


    /**
     * 通知IntranetUpdateService运行状态，需检查内网更新APK版本信息
     */
    public static void sendBroadcastForIntranetUpdateService(Context context, int stateType, String apkPath) {
        // Sends an implicit broadcast whose action and extra keys are the constants above, so a
        // receiver must read the same keys to get the state int and the APK path.
        LogUtils.d(TAG_INTRANET_UPDATE, "内网APK更新状态改变，发送广播通知");
        Intent intent = new Intent();
        intent.setAction(IntranetUpdateApkUtil.ACTION_INTRANET_UPDATE_STATE);
        intent.putExtra(IntranetUpdateApkUtil.EXTRA_UPDATE_STATE, stateType);
        intent.putExtra(IntranetUpdateApkUtil.KEY_PATH_INTRANET_UPDATE_APK, apkPath);
        context.sendBroadcast(intent);
    }

    /**
     * 下载成功后移动文件到安装路径中
     * <p>
     * 重命名：packagename(包名)_versionCode(版本号).apk
     *
     * @param srcFileName 源文件路径
     * @return true:移动成功; false:移动失败
     */
    public static boolean moveApkFile(String srcFileName) {
        // isMoving is set to true before any file work and set back to false on the normal path
        // and in both catch blocks, so it only stays true while a copy is in progress.
        boolean isSuccess = false;
        isMoving = true;
        LogUtils.d(TAG, "执行移动文件操作");
        try {
            File oldFile = new File(srcFileName);
            // The existence check is on srcFileName, but the bytes are read from the file with the
            // same name in the app's external files directory.
            if (oldFile.exists()) {
                // 记录当前已安装应用的版本信息
                String packageName = AppApplication.getAppContext().getPackageName();
                int versionCode = ActivityUtils.getAppVersion(AppApplication.getAppContext(), packageName);
                LogUtils.d(TAG, "当前应用版本versionCode：" + versionCode);

                // Only logs the downloaded archive's version; it has no effect on the result.
                showApkVersion(srcFileName);

                String destDirTempName = getIntranetApkPathTemp();
                LogUtils.d(TAG, "移动文件前，开始检测本地是否存在旧临时安装包destDirName:" + destDirTempName);
                // The temp name is fixed, so any leftover from an earlier move is deleted first
                // and the copy always starts from an empty file.
                File destTempFile = new File(destDirTempName);
                // 检测本地是否存在旧临时安装包,如果存在，删除本地目录下的临时安装包
                if (destTempFile.exists()) {
                    LogUtils.d(TAG, "检测到本地已经存在临时安装包，删除本地旧的临时安装包");
                    FileUtils.deleteFile(destDirTempName);
                    LogUtils.d(TAG, "删除完成，开始移动OTA下载apk文件");
                } else {
                    LogUtils.d(TAG, "本地不存在旧临时安装包，无需删除操作，直接开始移动OTA下载apk文件");
                }

                File f = new File(AppApplication.getAppContext().getExternalFilesDir(null), oldFile.getName());
                FileInputStream fosfrom = new FileInputStream(f);
                FileOutputStream fosto = null;
                try {
                    fosto = new FileOutputStream(destDirTempName);
                    // Copies in 1024-byte chunks until read returns -1; a zero-length source gives
                    // an empty temp file.
                    byte bt[] = new byte[1024];
                    int c = fosfrom.read(bt);
                    while (c != -1) {
                        fosto.write(bt, 0, c); // 将内容写到新文件当中
                        c = fosfrom.read(bt);
                    }
                } finally {
                    // Nested finally blocks close the output stream even if closing the input
                    // throws.
                    try {
                        fosfrom.close();
                    } finally {
                        if (fosto != null) {
                            fosto.close();
                        }
                    }
                }

                LogUtils.d(TAG, "移动OTA下载apk文件成功");
                // The result of the whole move is the result of the rename; a copy that succeeds
                // but cannot be renamed still returns false and leaves the temp file in place.
                isSuccess = renameApkFile(srcFileName, destTempFile);
            } else {
                LogUtils.w(TAG, "不存在OTA下载的apk文件");
            }
            isMoving = false;
        } catch (IOException e) {
            isMoving = false;
            e.printStackTrace();
            LogUtils.w(TAG, "OTA更新成功，但是在删除遗留的apk文件异常，请检查存储卡是否存在旧版apk文件。" + e.getMessage());
        } catch (Exception e) {
            isMoving = false;
            LogUtils.w(TAG, "OTA更新成功，但是移动单个文件异常");
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Returns an empty string instead of a path when the archive name can't be derived;
     * renameApkFile relies on this to skip the rename.
     */
    public static String getIntranetApkPath(String srcFileName) {

        String apkName = getIntranetApkName(srcFileName);
        return StringUtils.isNotBlank(apkName) ? (PathConf.PACKAGE_PAK_PATH
                + File.separator + apkName) : "";
    }

    /**
     * Reads package name and versionCode from the APK file itself, not from the installed app. For
     * example, package "a.b" with versionCode 42 gives "a.b_42.apk". It returns "" if the archive
     * can't be parsed or has a blank package name.
     */
    public static String getIntranetApkName(String srcFileName) {
        PackageInfo pkgInfo = AppApplication.getAppContext().getPackageManager()
                .getPackageArchiveInfo(srcFileName, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            String pkgName = pkgInfo.packageName;
            int pkgVersionCode = pkgInfo.versionCode;
            if (StringUtils.isNotBlank(pkgName)) {
                LogUtils.d(TAG, "pkgInfo:name=" + pkgInfo.packageName
                        + " versionName=" + pkgInfo.versionName
                        + " versionCode=" + pkgInfo.versionCode);
                return pkgName + "_"  + pkgVersionCode + ".apk";
            } else {
                LogUtils.w(TAG, "packageName is null");
            }
        } else {
            LogUtils.w(TAG, "pkgInfo is null");
        }
        return "";
    }

    public static String getIntranetApkPathTemp() {
        return PathConf.PACKAGE_PAK_PATH + File.separator + PACKAGE_APK_NAME + PACKAGE_APK_TEMP_NAME + ".apk";
    }

    /**
     * Gives the temp file its final versioned name in the same directory. The destination comes
     * from srcFileName's archive info, so srcFileName must still be a readable APK at this point.
     */
    private static boolean renameApkFile(String srcFileName, File destDirTempFile) throws IOException {
        boolean isSuccess = false;
        LogUtils.d(TAG, "重命名文件");
        String destDirName = getIntranetApkPath(srcFileName);
        if (StringUtils.isNotBlank(destDirName)) {
            LogUtils.d(TAG, "重命名apk文件名称：" + destDirName);
            File destFile = new File(destDirName);
            // 检测本地是否存在安装包,如果存在，删除本地目录下的旧的安装包
            if (destFile.exists()) {
                LogUtils.d(TAG, "检测到本地已经存在安装包，删除本地旧的安装包");
                FileUtils.deleteFile(destDirName);
                LogUtils.d(TAG, "删除完成，重命名apk文件");
            } else {
                LogUtils.d(TAG, "本地不存在旧安装包，无需删除操作，直接重命名文件");
            }
            // If the rename fails, the copy stays under the temp name. The next moveApkFile
            // deletes it.
            isSuccess = destDirTempFile.renameTo(destFile);

            String s = isSuccess ? destDirName : destDirTempFile.getName();
            LogUtils.d(TAG, "文件重命名结果：" + isSuccess + ";当前外网更新保存在SD卡目录下apk名称："
                    + s);

        } else {
            LogUtils.w(TAG, "执行重命名文件失败，请检查{" + srcFileName + "}目录下apk文件的有效性");
        }
        return isSuccess;
    }

    private static void showApkVersion(String srcFileName) {
        File file = new File(srcFileName);
        PackageManager pm = AppApplication.getAppContext().getPackageManager();
        PackageInfo pInfo = pm.getPackageArchiveInfo(srcFileName, 1);
        String packageName = null;
        int versionCode = 0;
        if (pInfo != null) {
            packageName = file.getName();
            versionCode = pInfo.versionCode;
            LogUtils.d(TAG, "OTA下载最新apk版本信息packageName:" + packageName + "---versionCode:" + versionCode);
        } else {
            LogUtils.w(TAG, "无法获取OTA下载的版本信息，请查看{" + srcFileName + "}是否因为不存在apk文件：");
        }
    }

    /**
     * Shows the app_update_hint string followed by the installed versionName; if no versionName is
     * found, it only logs.
     */
    public static void showApkVersionToast() {
        String versionName = getCurrentAppVersionName();
        if (StringUtils.isNotBlank(versionName)) {
            LogUtils.d(TAG_INTRANET_UPDATE, "Toast current version info:" + versionName);
            String msg = AppApplication.getAppContext().getResources().getString(R.string.app_update_hint);
            msg += versionName;
            ToastUtil.show(AppApplication.getAppContext(), msg, true);
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法提示更新版本信息，versionName is null");
        }
    }

    /**
     * 当启动并登陆后，如果检测到APP版本信息为变化，证明，APP成功进行更新，这时持久化当前APP版本信息
     */
    public static void saveCurrentAppVersion() {
        // Uses the persist preference store (not the default one used for install info), written
        // asynchronously via apply. If the version can't be read, -1 is stored, which
        // isShowAppUpdate treats as "never saved".
        LogUtils.d(TAG_INTRANET_UPDATE, "持久化APP版本信息");
        int versionCode = getCurrentAppVersion();
        LogUtils.d(TAG_INTRANET_UPDATE, "持久化当前APP版本信息:versionCode：" + versionCode);
        SharedPreferencePersister.getPersistSharedPreference().edit()
                .putInt(KEY_APP_UPDATE_VERSION_CODE, versionCode).apply();
    }

    /**
     * 获取保存本地的APP版本versionCode信息
     *
     * @return 返回本地保存的，如果没有保存，返回默认值
     */
    private static int getSaveLocationAppVersion() {
        // Returns -1 when nothing has been saved yet, which is the same value used for "unknown
        // current version".
        return SharedPreferencePersister.getPersistSharedPreference().getInt(
                KEY_APP_UPDATE_VERSION_CODE, DEF_APP_VERSION);

    }

    /**
     * 当检测为APP成功进行升级时，是否需要弹框或者Toast提示，用于检测是否需要进行提示升级成功弹窗
     *
     * @return true:需要提升升级成功 false:不需要弹窗或Toast提示
     */
    public static boolean isShowAppUpdate() {
        // True only when both the stored and the current versionCode are known and differ. For
        // example, stored 10 and current 11 gives true; stored -1 (never saved) gives false. It
        // does not update the stored value, so it keeps returning true until saveCurrentAppVersion
        // runs.
        boolean isShow = false;
        int oldVersionCode = getSaveLocationAppVersion();
        if (oldVersionCode != DEF_APP_VERSION) {
            int currentVersionCode = getCurrentAppVersion();
            if (currentVersionCode != DEF_APP_VERSION) {
                if (oldVersionCode == currentVersionCode) {

                } else {
                    isShow = true;
                }
            }
        }
        return isShow;
    }

    /**
     * 获取{@link PackageInfo}
     *
     * @return {@link PackageInfo}
     */
    private static PackageInfo getPackageInfo() {
        // Looks up the running app's own package; on NameNotFoundException it logs and returns
        // null, and both version getters then fall back to their defaults.
        PackageInfo pkgInfo = null;
        try {
            AppApplication appContext = AppApplication.getAppContext();
            String packageName = appContext.getPackageName();
            pkgInfo = (appContext.getPackageManager()).getPackageInfo(
                    packageName, 0);
            LogUtils.d(TAG_INTRANET_UPDATE, "current App name:" + packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法获取当前应用版本信息，PackageInfo is null");
        }
        return pkgInfo;
    }

    /**
     * 获取{@link PackageInfo}
     *
     * @param path 本地安装包路径
     * @return {@link PackageInfo}
     */
    private static PackageInfo getPackageInfo(String path) {
        // Parses an APK file on disk; the result can be null for a missing or unparseable file, so
        // callers check it.
        AppApplication appContext = AppApplication.getAppContext();
        PackageManager pm = appContext.getPackageManager();
        return pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    }

    /**
     * 获得当前APP的versionCode
     *
     * @return 当前APP的versionCode
     */
    private static int getCurrentAppVersion() {
        // Starts at DEF_APP_VERSION so that a failed lookup returns -1, which the comparisons in
        // isShowAppUpdate treat as unknown.
        int vCode = DEF_APP_VERSION;
        PackageInfo pkgInfo = getPackageInfo();
        if (pkgInfo != null) {
            LogUtils.d(TAG_INTRANET_UPDATE, "getCurrentAppVersion current App versionCode = " + pkgInfo.versionCode);
            vCode = pkgInfo.versionCode;
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法获取当前应用版本信息，PackageInfo is null");
        }
        return vCode;
    }

    /**
     * 获得当前APP的versionName
     *
     * @return 当前APP的versionName
     */
    private static String getCurrentAppVersionName() {
        // Returns "" when the package info can't be read, which showApkVersionToast checks with
        // isNotBlank.
        String vName = "";
        PackageInfo pkgInfo = getPackageInfo();
        if (pkgInfo != null) {
            LogUtils.d(TAG_INTRANET_UPDATE, "getCurrentAppVersionName current App versionName = " + pkgInfo.versionName);
            vName = pkgInfo.versionName;
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无法获取当前应用版本信息，PackageInfo is null");
        }
        return vName;
    }

    /**
     * 当安装失败后，开启错误提示界面
     *
     * @param installStateCode 错误状态码
     * @param path             需要手动安装的apk路径
     */
    public static void startApkToManualInstallation(int installStateCode, String path) {
        //当且仅当存在需要手动安装的APK
        if (StringUtils.isNotBlank(path)) {
            LogUtils.w(TAG_INTRANET_UPDATE, "提示手动安装界面当前状态：" + isManualInstallationShowing);
            // The flag is only read here, not set, so this guard only blocks a second screen if
            // other code keeps isManualInstallationShowing up to date.
            if (isManualInstallationShowing) {
                LogUtils.w(TAG_INTRANET_UPDATE, "提示手动安装界面已经存在，无需再打开提示的界面");
            } else {
                Intent intent = new Intent(AppApplication.getAppContext(), InstallRemindUI.class);
                intent.putExtra(KEY_APP_INSTALL_STATE_CODE, installStateCode);
                intent.putExtra(KEY_PATH_INTRANET_UPDATE_APK, path);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.getAppContext().startActivity(intent);
                LogUtils.d(TAG_INTRANET_UPDATE, "打开安装失败的提示界面");
            }
        } else {
            LogUtils.e(TAG_INTRANET_UPDATE, "无需打开apk手动安装提示，因为源路径为null");
        }
    }

    /**
     * 弹框提示手动更新
     *
     * @param apkPath 手动更新的路径
     */
    public static void startManualInstallation(final String apkPath) {
        // The Handler is bound to the calling thread's Looper, so this must be called on a thread
        // that has one (such as the main thread). The install is run on that thread's queue, not
        // right away.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG_INTRANET_UPDATE, "开启手动安装apk弹窗提示");
                Tools.installApk(apkPath, AppApplication.getAppContext());
            }
        });
    }

    /**
     * 保存需要手动安装的基础信息
     *
     * @param installStateCode       安装状态码
     * @param isSilentInstallFailure {@code true}:保存 {@code false}:不保存，手动安装也无法解决
     */
    public static void saveApkManualInstallationInfo(int installStateCode, String apkPath, boolean isSilentInstallFailure) {
        // Install info is saved only when the failure can be solved by a manual install, the path
        // is non-blank, the file exists and its archive parses. In any other case nothing is
        // written and any earlier entry stays.
        if (isSilentInstallFailure) {
            if (StringUtils.isNotBlank(apkPath)) {
                LogUtils.d(TAG_INTRANET_UPDATE, "保存需要手动安装apk基础信息，path：" + apkPath);
                File file = new File(apkPath);
                if (file.exists()) {
                    PackageInfo packageInfo = getPackageInfo(apkPath);
                    if (packageInfo != null) {
                        int versionCode = packageInfo.versionCode;
                        LogUtils.d(TAG_INTRANET_UPDATE, "保存需要手动安装apk基础信息，versionCode：" + versionCode);
                        //保存基础信息
                        ApkInstallInfo apkInstallInfo = new ApkInstallInfo();
                        apkInstallInfo.setStateType(installStateCode);
                        apkInstallInfo.setVersionCode(versionCode);
                        apkInstallInfo.setApkPath(apkPath);
                        // Written with commit (synchronous) to the default store, under the key
                        // that detectionApkManualInstallation and clearApkManualInstallationInfo
                        // use.
                        SharedPreferences.Editor edit = SharedPreferencePersister.getDefaultSharedPreference().edit();
                        edit.putString(KEY_APP_INSTALL_BASE_INFO, IcrJsonUtils.toJson(apkInstallInfo));
                        edit.commit();
                    } else {
                        LogUtils.w(TAG_INTRANET_UPDATE, "保存需要手动安装apk基础信息，但是apk文件返回的包信息为null，请联系自主网同学");
                    }
                } else {
                    LogUtils.w(TAG_INTRANET_UPDATE, "保存需要手动安装apk基础信息，但是文件不存在，请联系自主网同学");
                }
            } else {
                LogUtils.e(TAG_INTRANET_UPDATE, "保存需要手动安装apk基础信息失败，因为apk源路径为null");
            }
        } else {
            LogUtils.w(TAG_INTRANET_UPDATE, "无需保存需要手动安装apk基础信息，因为当前静默安装异常手动安装也无法解决，stateType:" + installStateCode);
        }
    }

    /**
     * 清理需要手动安装的基础信息
     */
    public static void clearApkManualInstallationInfo() {
        // Removes only the install-info entry; the stored app versionCode in the persist store is
        // left as it is.
        SharedPreferences.Editor edit = SharedPreferencePersister.getDefaultSharedPreference().edit();
        edit.remove(KEY_APP_INSTALL_BASE_INFO);
        edit.commit();
    }

    /**
     * 检测是否需要开启手动安装
     *
     * @return 需要开启手动安装时返回保存的安装信息，否则返回null
     */
    public static ApkInstallInfo detectionApkManualInstallation() {
        ApkInstallInfo apkManualInstallation = null;
        // An empty or missing entry means no failed install was recorded, and null is returned.
        String apkInfo = SharedPreferencePersister.getDefaultSharedPreference().getString(KEY_APP_INSTALL_BASE_INFO, "");
        if (StringUtils.isNotBlank(apkInfo)) {
            ApkInstallInfo apk = IcrJsonUtils.createFromJson(apkInfo, ApkInstallInfo.class);
            int versionCode = apk.getVersionCode();
            int currentVersionCode = getCurrentAppVersion();
            LogUtils.d(TAG_INTRANET_UPDATE, "持久化版本号信息versionCode：" + versionCode + "  currentVersionCode:" + currentVersionCode);
            // Manual install is offered only when both versions are positive and differ. For
            // example, saved 12 and current 11 returns the info. Saved 12 and current 12 means the
            // update is already installed, so the entry is cleared and null is returned.
            if (versionCode > 0 && currentVersionCode > 0 && versionCode != currentVersionCode) {
                apkManualInstallation = apk;
                LogUtils.d(TAG_INTRANET_UPDATE, "本地存储需要手动安装的apk绝度路径apkManualInstallation：" + apkManualInstallation.getApkPath());
            } else {
                LogUtils.d(TAG_INTRANET_UPDATE, "当前版本与持久化版本信息一致，无需开启手动安装，开启清除版本信息");
                clearApkManualInstallationInfo();
            }
        } else {
            LogUtils.d(TAG_INTRANET_UPDATE, "检测是否需要开启手动更新弹窗提示失败，因为获取持久化apk信息为null");
        }
        return apkManualInstallation;
    }

    /**
     * 手动安装完Ui
     */
    public static void onInstallUiFinish() {
        // Posts a result with finish=true on the default EventBus, so subscribers to
        // ApkInstallResult learn that the manual-install UI has closed.
        ApkInstallResult installResult = new ApkInstallResult();
        installResult.setFinish(true);
        EventBus.getDefault().post(installResult);
    }

}
