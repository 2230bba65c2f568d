/*
 * Checks off the main thread whether a verified APK for the given version is already saved
 * locally, and if so starts its installation on the main thread. doInBackground returns the local
 * path or null, and onPostExecute installs only when that path is non-empty.
 */
package com.nd.pad.icr.service.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.frame.update.VersionInfo;

public class CheckApkTask extends AsyncTask<Void, Integer, String> {
    private static final LogTag[] TAG = new LogTag[] { LogTag.APP_UPDATE,LogTag.APP_UPDATE_CHECK };

    private VersionInfo versionInfo;

    public CheckApkTask(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    protected String doInBackground(Void... params) {
        LogUtils.d(TAG, "CheckApkTask doInBackground");
        // Stays null when storage is not writable, so onPostExecute skips installation.
        String saveFileLocal = null;
        if (!UpdateUtil.isSdCanWrite()) {
            LogUtils.d(TAG, "SD卡不可用");

        } else {

            saveFileLocal = UpdateUtil.getLocalPathFromVersion(AppApplication.getAppContext(), versionInfo);
            // isFileExist checks the path against the version info; on failure the path is cleared
            // so no install is attempted.
            if (!UpdateUtil.isFileExist(saveFileLocal, versionInfo)) {
                LogUtils.d(TAG, "本地已有的apk文件不存在或者MD5不匹配");
                saveFileLocal = null;
            }
        }

        return saveFileLocal;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            LogUtils.d(TAG, "检测结果地址为空不执行安装");
        } else {
            // 安装
            installApk(result);
        }

    }

    private void installApk(String filePath) {
        String message = "CheckApkTask installApk apk文件, path: " + filePath;
        LogUtils.d(TAG, message);
        // Checks again for an empty path, independent of the check in onPostExecute.
        if (!TextUtils.isEmpty(filePath)) {
            Tools.installApk(filePath, AppApplication.getAppContext());
        }
    }
}
