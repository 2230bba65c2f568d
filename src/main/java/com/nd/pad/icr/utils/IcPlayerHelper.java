/*
 * Brings a player zip in the app's external files folder, and the folder extracted from it, up to
 * the latest version reported by a version service, then loads a component map from a JSON file
 * into the session context. Both public entry points build an UpdateTask under the class lock.
 * updateIcPlayer runs it as an AsyncTask, while syncUpdateIcPlayer calls doInBackground and
 * onPostExecute directly on the calling thread. The static sIsUpdating flag and the sUpdateTask
 * reference are shared between them: an async run in progress gathers further callbacks, and a
 * sync caller waits on the class monitor until onPostExecute clears the flag. SharedPreferences
 * keep the installed apk version code and the version of the zip on disk, and each step that
 * replaces the zip first clears that stored zip version.
 */
package com.nd.pad.icr.utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.maf.dao.PatchDao;
import com.nd.pad.icr.maf.dao.PlayerVersionDao;
import com.nd.pad.icr.maf.model.PatchBean;
import com.nd.pad.icr.maf.model.PlayerVersionBean;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.toolbox.ComponentInfo;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.sdp.increment.AppFactoryPatch;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the interactive classroom player in the sdcard up to date.
 * <p>
 * The player zip is either taken from the apk assets, patched from the previous zip with a
 * downloaded patch, or downloaded whole, and then extracted to the sdcard.
 */
public final class IcPlayerHelper {

    /**
     * Passed as the tag set to every LogUtils call in this class.
     */
    private static final LogTag[] TAG = { LogTag.IC_PLAYER_HELPER };

    /**
     * Indicate whether the updating task is running or not.
     */
    private static boolean sIsUpdating;

    /**
     * Asynchronous task of updating. Held for possible callback adding.
     */
    private static UpdateTask sUpdateTask;

    /**
     * 播放器的更新类型
     */
    public enum UpdateType {
        /**
         * In doInBackground, UPDATE_ALL goes straight to startWholeUpdate. UPDATE_PATCH tries
         * startPatchUpdate first and falls back to startWholeUpdate when that returns a result.
         */
        UPDATE_ALL,         //播放器整包更新
        UPDATE_PATCH        //播放器增量更新
    }

    /**
     * Denotes different download type.
     */
    public enum DownloadType {
        /**
         * Tells downloadPlayer which URL to take from the PatchBean: the patch URL for
         * PLAYER_PATCH, the whole-zip URL for PLAYER_WHOLE.
         */
        PLAYER_PATCH,       //播放器增量更新需要的增量包
        PLAYER_WHOLE        //播放器整包更新
    }

    /**
     * Indicating whether we're using the player zip file that's embedded in the apk, whatever the
     * version of it is.
     */
    private static boolean isUseAssetsVersion = false;

    /**
     * Private constructor.
     */
    private IcPlayerHelper() {
        // Do nothing.
    }

    /**
     * The callback for communicate internally.
     */
    public static interface UpdateCallback {

        /**
         * Called before the whole update process, no matter whether it will really update or not.
         */
        void onStart();

        /**
         * Called in update process, report progress.
         *
         * @param updateProgress update progress
         * @param progress the progress of the current update step
         */
        void onProgressUpdate(UpdateProgress updateProgress, int progress);

        /**
         * Called if you're lucky enough.
         */
        void onFinish();

        /**
         * If you reach here, report it and do something.
         *
         * @param failProgress the step that failed.
         */
        void onError(UpdateProgress failProgress);
    }

    //region Asynchronous task for update.
    private static class UpdateTask extends AsyncTask<Boolean, Integer, UpdateResult> {
        /**
         * Filled by getUrl4Version through MessageFormat, with playerCode as {0} and playerState
         * as {1}. The template contains no single quotes, which MessageFormat would treat as
         * quoting if one were added.
         */
        private static final String VERSION_URL = "http://player-service.example/v0.1/players/{0}/latest_version?state={1}";
        /**
         * Filled by mergeUrl4Download: {2} is the version of the zip on disk and {3} the target
         * online version, and a target parameter may be appended after it.
         */
        private static final String DOWNLOAD_URL =
                "http://player-service.example/v0.1/players/{0}/upgrade_package?state={1}&from_version={2}&to_version={3}";

        /**
         * Chosen as playerState when the PLAYER_STATE debug switch is on; STATE_ONLINE is used
         * when it is off.
         */
        private static final String STATE_PRE_AND_ONLINE = "";
        private static final String STATE_ONLINE = "ONLINE";
        /**
         * Sent as the second progress value when a step completes, since all step progress is
         * given in percent.
         */
        private static final int PROGRESS_DONE = 100;
        /**
         * Appended directly to PathConf.TOOLS_DATA in readComponentJsonBeforeReturn to locate the
         * component map file.
         */
        private static final String COMPONENT_JSON = "component.json";
        /**
         * When true, doInBackground makes no network request and only restores the extracted
         * folder from the apk's zip if that folder is unusable.
         */
        private boolean justEnsureExtracted;
        /**
         * Every access holds the IcPlayerHelper.class lock. Being a set, it notifies a callback
         * added twice only once, and onPostExecute empties it after notifying.
         */
        private Set<UpdateCallback> callbacks = new HashSet<UpdateCallback>();

        // Temporary results
        private String newVersion = null;  				   //[NV]
        /**
         * Version of the zip on disk, settled in startPatchUpdate and sent as from_version in the
         * download URL. The local int of the same name in doInBackground is the apk version code,
         * not this field.
         */
        private String currentVersion = null;              //[SD]

        /**
         * playerCode and playerState are set at the start of a full run in doInBackground, before
         * any URL is built from them.
         */
        private String playerCode;
        private String playerState;

        //增量包与整包的下载地址和MD5
        private PatchBean patchBean = null;
        /**
         * True when syncUpdateIcPlayer drives the task. It makes onPublishProgress deliver
         * progress straight to onProgressUpdate on the calling thread, and it stops onPostExecute
         * from touching sIsUpdating.
         */
        boolean  isSync;

        /**
         * Sets if we just ensure the existence of sdcard extracted folder.
         *
         * If justEnsureExtracted is true, we just ensure that the [TF] is extracted.
         * If justEnsureExtracted is false, we run a full update of the player!
         *
         * @param justEnsureExtracted e
         */
        public void setJustEnsureExtracted(boolean justEnsureExtracted) {
            this.justEnsureExtracted = justEnsureExtracted;
        }

        /**
         * Adds a callback to the task so that it can be notified when it finishes.
         *
         * @param callback e
         */
        public void addCallback(UpdateCallback callback) {
            if (callback != null) {
                // Takes the same class lock that onPreExecute, onProgressUpdate and onPostExecute
                // hold while iterating, so adding a callback never runs during a notification
                // loop.
                synchronized (IcPlayerHelper.class) {
                    callbacks.add(callback);
                }
            }
        }

        /**
         * Removed a callback if exist.
         *
         * @param callback e
         */
        public void removeCallback(UpdateCallback callback) {
            if (callback != null) {
                synchronized (IcPlayerHelper.class) {
                    callbacks.remove(callback);
                }
            }
        }

        /**
         * parse the components.json.
         */
        private void parseComponentJson(String path){
            // Null or empty content only logs a warning, leaving the session's existing component
            // map in place.
            String componentJson=FileUtils.readTxtFile(path);
            if (TextUtils.isEmpty(componentJson)) {
                LogUtils.w(TAG,"component.json文件为空");
                return;
            }
            try {
                // Each top-level key of the JSON object becomes a map key with a ComponentInfo
                // value. On an IOException the session map is not replaced.
                Map<String, ComponentInfo> map=JsonUtils.json2map(componentJson,ComponentInfo.class);
                ClassroomManager.getInstance().getSessionContext().setMap(map);

            } catch (IOException e) {
                LogUtils.e(TAG,"",e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the AsyncTask path runs onPreExecute. syncUpdateIcPlayer never calls it, so
            // callbacks receive onStart only for async runs.
            synchronized (IcPlayerHelper.class) {
                if (!callbacks.isEmpty()) {
                    for (UpdateCallback callback : callbacks) {
                        callback.onStart();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            synchronized (IcPlayerHelper.class) {
                if (!callbacks.isEmpty()) {
                    // values[0] is an UpdateProgress ordinal and values[1] a percent. For example,
                    // (2, 45) becomes onProgressUpdate(DOWNLOAD, 45). Calls with fewer than two
                    // values are logged and dropped.
                    if (values != null && values.length > 1) {
                        for (UpdateCallback callback : callbacks) {
                            callback.onProgressUpdate(UpdateProgress.values()[values[0]], values[1]);
                        }
                    } else {
                        LogUtils.e(TAG, "Wrong progress updated, valuesLen = " +
                                (values == null ? null : values.length));
                    }
                }
            }
        }

        /**
         * publishProgress is for a task started with execute. For a synchronous run, progress is
         * handed to onProgressUpdate directly instead.
         */
        private void onPublishProgress(Integer... values){
            if(isSync){
                onProgressUpdate(values);
            }else{
                publishProgress(values);
            }
        }

        @Override
        protected UpdateResult doInBackground(Boolean... params) {
            // execute() passes no arguments, so an async run keeps isSync false;
            // syncUpdateIcPlayer passes true.
            isSync = false;
            if((params != null) && (params.length > 0)){
                isSync = params[0];
            }
            //1.保存当前版本APK版本
            //2.设定安装之前保存的相关数据（是否是第一次安装，SD播放器版本，安装数据版本）
            int apkDataVersion = getDataApkVersion();
            int currentVersion = Tools.getVersionCode(AppApplication.getAppContext());
            LogUtils.d(TAG, "before update, check the apk is replace, apkDataVersion = " +
                    apkDataVersion + " currentVersion = " + currentVersion);
            // getDataApkVersion returns -1 when nothing has been stored yet, which is treated as a
            // first run and keeps any stored zip version. For example, if the stored value is 12
            // and the installed version is 13, the zip version is removed, so startPatchUpdate
            // re-copies the zip bundled in the new apk before comparing versions.
            if (apkDataVersion != -1 && apkDataVersion != currentVersion) {
                LogUtils.d(TAG, "has change the apk version, clear the data player version");
                removeDataZipVersion();
            }
            // 保存当前版本APK
            // 存储当前版本号为新版本
            setDataApkVersion(currentVersion);

            // Helpers below return null on success and the passed result, with failProgress set,
            // on failure. This same object is what onPostExecute finally receives.
            UpdateResult result = new UpdateResult();
            String newZipPath = null;       // The path of new zip file to be patched
            String patchFile = null;        // The path of patch file
            String oldZipPath = null;       // The path of old zip
            // 如果SD卡中有播放器，则检查SD卡中播放器版本是否是最新，否则更新；
            // 如果SD卡中没有播放器，则检查资产目录下播放器版本是否是最新，否则更新；
            // 如果都没有则更新；
            String verCode;
            // A patch update is tried first; downloading the whole package is the fallback inside
            // the patch branch below.
            UpdateType updateType = UpdateType.UPDATE_PATCH;// 先尝试进行增量更新
            LogUtils.d(TAG, "使用互动课堂播放器，则走增量更新流程");
            // 仅检查播放器是SD、assets可用性
            if (justEnsureExtracted) {
                //确保SD版播放器的存在
                ensureSdPlayerExists();
                // This path returns without any network request. The component map is still
                // reloaded before returning.
                result.success = true;
                result = readComponentJsonBeforeReturn(result);
                return result;
            }

            // The player code and the default of the PLAYER_STATE switch come from DebugUtils, and
            // that default depends on the environment ordinal.
            playerCode = DebugUtils.getPlayerUpdateCode();
            boolean isOpenPreonline = DebugUtils.getState(DebugBoolItems.PLAYER_STATE,
                    (DebugUtils.getEnvOrdinal() == 3) ? false : true);
            if (isOpenPreonline) {
                playerState = STATE_PRE_AND_ONLINE;
            } else {
                playerState = STATE_ONLINE;
            }

            // From here success stays false until extractPlayer sets it, or checkSdVersion finds
            // matching versions, so an early return is reported through onError.
            result.success = false;
            // In USE_ASSETS_PLAYER mode, newVersion becomes the bundled version and
            // isUseAssetsVersion makes startPatchUpdate re-copy the bundled zip. currentVersion
            // then equals newVersion, so no download happens and the bundled zip is extracted.
            if (DebugUtils.isCloseUpdatePlayer()
                    && DebugUtils.getCloseUpdatePlayerMode() == DebugUtils.CloseUpdatePlayerMode.USE_ASSETS_PLAYER) {
                // 将内置版本设置为要更新的版本
                verCode = getAssetsPlayerVersion();
                newVersion = verCode;
                isUseAssetsVersion = true;
                LogUtils.d(TAG, "关闭了在线更新，则将内置版本设置为newVersion： " + verCode);
            } else {
                // 获得在线版本，即newVersion
                if (getOnlineVersion(result, updateType) != null) {
                    // 没有网络或者其他原因，获取在线版本失败
                    ensureSdPlayerExists();
                    result = readComponentJsonBeforeReturn(result);
                    return result;
                }
            }
            // 已经存在SD版，且版本号一致
            if (checkSdVersion(result) != null) {
                // checkSdVersion returned a result with success true, so the task finishes with
                // onFinish without touching the zip or the extracted folder.
                result = readComponentJsonBeforeReturn(result);
                return result;
            }else{
                // 指定对应的存储更新路径
                newZipPath = getNewPlayerPath();            // The path of new zip file to be patched
                oldZipPath = getPlayerPath();               // The path of old zip

                // 更新版本
                if (updateType == UpdateType.UPDATE_ALL) {
                    // 整包更新
                    if (startWholeUpdate(result) != null){
                        ensureSdPlayerExists();
                        result = readComponentJsonBeforeReturn(result);
                        return result;
                    }
                } else {
                    // The patch file lives beside the two zips in the external player folder.
                    patchFile = getPatchPath();                 // The path of patch file
                    // 增量更新
                    if (startPatchUpdate(result, oldZipPath, newZipPath, patchFile) != null) {
                        // 整包更新
                        if (startWholeUpdate(result) != null){
                            ensureSdPlayerExists();
                            result = readComponentJsonBeforeReturn(result);
                            return result;
                        }
                    }
                }
            }
            // 解压缩
            if (extractPlayer(result, oldZipPath, getSdPlayerExtractPath()) != null) {
                result = readComponentJsonBeforeReturn(result);
                return result;
            }
            result = readComponentJsonBeforeReturn(result);
            return result;
        }

        /**
         * 读component.json文件
         * @param result
         * @return
         */
        private UpdateResult readComponentJsonBeforeReturn(UpdateResult result) {
            // The path is TOOLS_DATA followed directly by the file name, with no separator added
            // here.
            parseComponentJson(PathConf.TOOLS_DATA + COMPONENT_JSON);
            return result;
        }

        /**
         * 开始增量更新
         * @param result
         * @param oldZipPath
         * @param newZipPath
         * @param patchFile
         * @return
         */
        private UpdateResult startPatchUpdate(UpdateResult result, String oldZipPath, String newZipPath, String patchFile) {
            // [SD]版本信息为null(比如首次安装APK)
            currentVersion = getDataZipVersion();
            // [SV]存储在SP的Zip版本，如果为null则使用assets版本
            if (currentVersion == null || isUseAssetsVersion) {
                // assets压缩包解压将newVerCode替换成assets到sdcard版本
                removeDataZipVersion();
                // The stored version is cleared before the bundled zip overwrites oldZipPath. If
                // the run stops before setDataZipVersion below, the next run finds no stored
                // version and copies the bundled zip again.
                boolean isExtractFailed = extractAssetPlayer(result, oldZipPath) != null;
                if (isExtractFailed) {
                    LogUtils.d(TAG, "fail to extract asset player");
                    return result;
                }
                // After the copy, the zip on disk is the bundled one, so its version becomes both
                // currentVersion and the stored zip version.
                currentVersion = getAssetsPlayerVersion();
                setDataZipVersion(currentVersion);
            }

            LogUtils.d(TAG, "currentVersion = " + currentVersion +
                    " newVersion = " + newVersion);
            // Versions are compared as exact strings, so any difference triggers a download, not
            // only a newer online version. For example, "2.1.0" against "2.1.1" downloads a patch
            // from 2.1.0 to 2.1.1.
            if (!currentVersion.equals(newVersion)) {
                //不同版本：有更新的版本，下载相应的增量包
                LogUtils.d(TAG, "different version, start update");
                // 先获取下载地址，再清除旧数据
                if (getPlayerDownUrl(result) == null) {

                    /////MD5
                    try {
                        // The source MD5 is only logged. A hashing failure does not stop the
                        // update.
                        LogUtils.d(TAG, "源包的MD5 = " + MD5Util.getFileMD5String(oldZipPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "获取源包MD5失败");
                    }

                    //走增量更新流程，在走checkMd5
                    LogUtils.d(TAG, "user choose merge patch");

                    // Deletes any leftover patch file before the new one is downloaded to the same
                    // path.
                    if (cleanOldFile(result, patchFile) == null) {
                        // download patch zip file
                        if (downloadPatch(result, patchFile, DownloadType.PLAYER_PATCH) == null) {
                            // 对比增量前后两个 ZIP 的 MD5
                            if (mergePatch(result, oldZipPath, patchFile, newZipPath, patchBean.getWhole_md5())
                                    == null) {
                                // merge sucess
                                // swipe zip name and set [SD], old will be cleared
                                removeDataZipVersion();
                                // clean old
                                if (cleanOldFile(result, oldZipPath) == null) {
                                    // The merged zip takes the base zip's name, so both extraction
                                    // and the next patch read it from oldZipPath.
                                    FileUtils.changeFileName(newZipPath, oldZipPath);
                                    setDataZipVersion(newVersion);
                                    // 做了更新操作，清空result
                                    result = null;
                                } else {
                                    // Failing to delete the old zip returns the result with
                                    // failProgress DELETE_OLD_FILE, which doInBackground answers
                                    // with a whole update.
                                    return result;
                                }
                            }
                        }
                    }
                }
            } else {
                // 同一版本，不需要下载
                result = null;
            }

            // A null return means the zip at oldZipPath is at newVersion. A non-null result means
            // the caller must try a whole update.
            return result;
        }

        /**
         * Clears the stored version, deletes the zip on disk, then either copies the bundled zip,
         * when the online version equals the bundled one, or downloads the whole package and
         * verifies its MD5. Only then does it store newVersion.
         */
        private UpdateResult startWholeUpdate(UpdateResult result) {

            // 整包更新
            removeDataZipVersion();
            String oldZipPath = getPlayerPath(); // The path of old zip

            if (cleanOldFile(result, oldZipPath) == null) {
                // 如果包括asset在内的最新版则解压asset，否则下载
                if (sameWithEmbeddedVersion()) {

                    LogUtils.d(TAG, "Same with asset version, extract it");
                    boolean isExtractFailed = extractAssetPlayer(result, oldZipPath) != null;
                    if (isExtractFailed) {
                        return result;
                    }
                } else {

                    LogUtils.d(TAG, "Different from asset version, update it");
                   if (downloadPlayer(result, oldZipPath, DownloadType.PLAYER_WHOLE) != null){
                       return result;
                   }
                   // patchBean is non-null here because downloadPlayer returns a result when it is
                   // null. A null whole_md5 skips verification.
                   if (patchBean.getWhole_md5() != null
                           && !MD5Util.checkIsSameMD5(oldZipPath, patchBean.getWhole_md5())) {
                       LogUtils.e(TAG, "whole zip MD5 is different");
                       result.success = false;
                       result.failProgress = UpdateProgress.DOWNLOAD;
                       return result;
                   }
                }
                // The version is stored only once the zip at oldZipPath is in place and has passed
                // any MD5 check.
                setDataZipVersion(newVersion);
                result = null;
            }

            return result;
        }

        /**
         *
         * @param result
         * @param patchFile
         * @param patchDownloadType
         * @return
         */
        private UpdateResult downloadPatch(UpdateResult result, String patchFile, DownloadType patchDownloadType) {
            // A failed download returns whatever downloadPlayer set in the result. A downloaded
            // patch whose MD5 differs from patch_md5 is marked as a DOWNLOAD failure.
            if (downloadPlayer(result, patchFile, patchDownloadType) != null) {
                LogUtils.d(TAG,"download patch failed,show Dialog");
            }else if (!MD5Util.checkIsSameMD5(patchFile, patchBean.getPatch_md5())) {
                LogUtils.d(TAG,"patch MD5 is different,show Dialog");
                result.failProgress = UpdateProgress.DOWNLOAD;
            } else{
                result = null;
                }

            return result;

        }

        private UpdateResult mergePatch(UpdateResult result, String oldZipPath, String patchFile, String newZipPath, String md5) {
            // merge patch file into new zip file
            int patchResult;
            try {
                // Loads the native library behind AppFactoryPatch.applyPatch. Java ignores
                // repeated loads of the same library name within a process.
                System.loadLibrary("xdelta3");
                // 传递参数是旧包路径，增量包路径，新包路径
                LogUtils.d(TAG, "sourcePath = " + oldZipPath);
                LogUtils.d(TAG, "patchPath = " + patchFile);
                LogUtils.d(TAG, "newPath = " + newZipPath);
                // Writes newZipPath from the old zip and the patch. A return code of 0 counts as
                // success below, and any other code is logged.
                patchResult = AppFactoryPatch.applyPatch(oldZipPath, patchFile, newZipPath);
            } catch (Exception e) {
                LogUtils.e(TAG, "fail to merge \n" + Log.getStackTraceString(e));
                result.failProgress = UpdateProgress.DOWNLOAD;
                return result;
            }

            if (patchResult != 0) {
                // failure
                LogUtils.e(TAG, "fail to merge, patchResult =   " + patchResult);
                result.failProgress = UpdateProgress.DOWNLOAD;
            } else {
                // A null md5 skips verification of the merged zip.
                if (md5 != null  && !MD5Util.checkIsSameMD5(newZipPath, md5)) {
                    result.failProgress = UpdateProgress.DOWNLOAD;
                    LogUtils.e(TAG, "newZip MD5 is different");
                } else {
                    // success
                    LogUtils.d(TAG, "success to merge");
                    result = null;
                }
            }

            return result;
        }

        /**
         * @param result 返回结果
         * @param zipPath zip包下载到指定目录的路径
         * @param downloadType 下载类型
         */
        private UpdateResult downloadPlayer(UpdateResult result, String zipPath, DownloadType downloadType) {
            // Without download URLs from getPlayerDownUrl, nothing is downloaded and the result is
            // returned as a failure.
            if (patchBean == null){
                LogUtils.e(TAG,"patchBean is null!");
                return result;
            }else{

            // Reports DOWNLOAD at 0 percent before the URL is chosen, so callbacks see the step
            // begin even when the URL turns out to be null.
            onPublishProgress(UpdateProgress.DOWNLOAD.ordinal(), 0);

            String downLoadPath;

            //根据类型取下载的url
            if (downloadType == DownloadType.PLAYER_PATCH) {
                downLoadPath = patchBean.getPatch_path();
            } else{
                downLoadPath = patchBean.getWhole_path();
            }
            LogUtils.d(TAG, "the " + downloadType + " url = " + downLoadPath);

            if (downLoadPath != null) {
                try {
                    // result.success is read right after download() returns, and only
                    // IcPlayerDownloadCallback.onFinish sets it to true. onFail and exceptions
                    // leave it false.
                    FileDownload2 fileDownloader =
                            new FileDownload2(downLoadPath, zipPath);
                    fileDownloader.setCallback(new IcPlayerDownloadCallback(result));
                    fileDownloader.download();
                } catch (Exception e) {
                    LogUtils.e(TAG, "download the " + downloadType + " failed\n" +
                            Log.getStackTraceString(e));
                    result.failProgress = UpdateProgress.DOWNLOAD;
                    result.success = false;
                }
                // Success reports DOWNLOAD at 100 percent and returns null, following the helper
                // convention.
                if (result.success) {
                    onPublishProgress(UpdateProgress.DOWNLOAD.ordinal(), PROGRESS_DONE);
                    result = null;
                }
            } else {
                // A missing URL for the requested type fails the DOWNLOAD step without any
                // request.
                result.failProgress = UpdateProgress.DOWNLOAD;
                result.success = false;
            }
        }
            return result;
        }
        /**
         * 拼装更新参数
         *
         * @return 拼装后的请求URL
         */
        private String mergeUrl4Download() {
            // The arguments are strings, so MessageFormat inserts them unchanged. currentVersion
            // and newVersion must both be settled before this is called.
            String url = MessageFormat.format(DOWNLOAD_URL, playerCode, playerState,
                    currentVersion, newVersion);

            String groupInfo = DebugUtils.getPlayerUpdateGroup();
            if (!TextUtils.isEmpty(groupInfo)) {
                // The update group, when set, is appended as it is as a target query parameter.
                url = url + "&target=" + groupInfo;
            }

            return url;
        }
        /**
         * 拼装更新参数
         *
         * @return 拼装后的请求URL
         */
        private String getUrl4Version() {
            String url = MessageFormat.format(VERSION_URL, playerCode, playerState);
            return url;
        }

        /**
         * 获取增量包与整包的下载地址和MD5
         */
        private UpdateResult getPlayerDownUrl(UpdateResult result) {
            try {
                onPublishProgress(UpdateProgress.CHECK_VERSION.ordinal(), 0);
                String url = mergeUrl4Download();
                 LogUtils.d(TAG, "the download url is " + url);
                // The service response is read into a PatchBean holding patch and whole-package
                // URLs and MD5s. A null bean or an exception both end as a CHECK_VERSION failure.
                patchBean = new PatchDao(url).get(null);
                if (patchBean != null ){
                    LogUtils.d(TAG,"patch download url = "+ patchBean.getPatch_path() +" MD5 = "+
                            patchBean.getPatch_md5());
                    LogUtils.d(TAG, "whole download url = "+ patchBean.getWhole_path()+ " MD5 = "+
                            patchBean.getWhole_md5());
                    onPublishProgress(UpdateProgress.CHECK_VERSION.ordinal(), PROGRESS_DONE);
                result = null;
                } else {
                    LogUtils.e(TAG,  "error to get the path of patch");
                 result.failProgress = UpdateProgress.CHECK_VERSION;
                result.success = false;
                     }
            } catch (Exception e) {
                LogUtils.e(TAG, "get the path of patch failed \n" + Log.getStackTraceString(e));
                result.success = false;
                result.failProgress = UpdateProgress.CHECK_VERSION;
            }
            return result;
        }

        /**
         * Ensure the existence of sdcard player extracted folder.
         */
        private void ensureSdPlayerExists() {
            LogUtils.d(TAG, "ensure sdcard Player Exists ");
            // Acts only when isPlayerAvailable is false, that is, when version.txt or
            // mobile_index.html is missing from the extracted folder.
            if (!isPlayerAvailable()) {
                final String destPath = getPlayerPath();
                // This result is local and is discarded. Failures here are only logged and never
                // reach the callbacks.
                UpdateResult result = new UpdateResult();

                // The stored version is removed before the bundled zip overwrites the zip on disk,
                // then set to the bundled version once the copy succeeds.
                removeDataZipVersion();
                if (extractAssetPlayer(result, destPath) != null) {
                    LogUtils.e(TAG, "Ensure sd player existence failed, " +
                            "extract from apk failed");
                    return;
                } else {
                    // Set [SD], which is same as [AV] now
                    setDataZipVersion(getAssetsPlayerVersion());
                }

                // The freshly copied bundled zip is extracted into the player folder, which
                // replaces whatever was there.
                if (extractPlayer(result, destPath, getSdPlayerExtractPath()) != null) {
                    LogUtils.e(TAG, "Ensure sd player existence failed, extract zip " +
                            "to folder failed");
                    return;
                }
            }
        }

        /**
         * 将APK内置的播放器zip解压到指定路径
         *
         * @param result 返回结果
         * @param destPath 保存zip的目标路径
         * @return 成功时返回null
         */
        private UpdateResult extractAssetPlayer(UpdateResult result, String destPath) {
            try {

                // The apk file is itself a zip, so the bundled player zip is pulled out as one
                // entry of the file returned by getPackageResourcePath.
                String zipInAssets = getAssetPlayerFilePath();
                // apkFilePath是.APK的路径
                String apkFilePath = AppApplication.getAppContext().getPackageResourcePath();

                FileUtils.extractFile(apkFilePath, zipInAssets, destPath);
                return null;
            } catch (IcrException e) {
                LogUtils.e(TAG, "Extract asset file failed \n" + Log.getStackTraceString(e));
                result.success = false;
                // A failed copy is reported as a DOWNLOAD failure, since this copy takes the place
                // of a download.
                result.failProgress = UpdateProgress.DOWNLOAD;
            }
            return result;
        }

        /**
         * 判断在线版本和apk自带的播放器是否同一版本
         *
         * @return 否同一版本
         */
        private boolean sameWithEmbeddedVersion() {
            // Both sides are trimmed strings: newVersion from getOnlineVersion or the assets, and
            // the bundled version from getAssetsPlayerVersion.
            String assetVersion = getAssetsPlayerVersion();
            LogUtils.dNoSave(TAG, "Asset version is " + assetVersion);
            return newVersion.equals(assetVersion);
        }

        /**
         * Check if the sdcard version is same with [NV]. Note that result will not be returned if
         * the version is not the same player.
         *
         * @return 版本一致时返回result，否则返回null
         */
        private UpdateResult checkSdVersion(UpdateResult result) {
            // Player not available, consider as different
            if (isPlayerAvailable()) {
                // Unlike the other helpers, a non-null return here means no update is needed. The
                // result then carries success true, and doInBackground returns it at once.
                String sdVersion = getSdIcPlayerVersion();
                // An unusable extracted folder is never compared and always leads to an update.
                if (newVersion.equals(sdVersion)) {
                    LogUtils.d(TAG, "Same with sd version, no need to update");
                    result.success = true;
                    return result;
                }

                LogUtils.d(TAG, "Different from sd version [" + sdVersion + "], check assets");
            } else {
                LogUtils.d(TAG, "Player not available, consider as different version, check assets");
            }

            // Null means the extracted folder is missing or at another version, so doInBackground
            // goes on to update.
            return null;
        }

        /**
         * 获取在线版本，保存为newVersion
         *
         * @return 成功时返回null
         */
        public UpdateResult getOnlineVersion(UpdateResult result, UpdateType updateType){
            try {
                onPublishProgress(UpdateProgress.CHECK_VERSION.ordinal(), 0);
                String url = getUrl4Version();
                // A failed request or a null bean raises an exception that the catch below turns
                // into a CHECK_VERSION failure.
                PlayerVersionBean playerVersionBean = new PlayerVersionDao(url).get(null);
                newVersion = playerVersionBean.getVersion();
                LogUtils.d(TAG, "Player version online = " + newVersion);
                if (newVersion == null || newVersion.trim().isEmpty()) {
                    LogUtils.e(TAG, "Update player failed, got empty version string");
                    result.success = false;
                    result.failProgress = UpdateProgress.CHECK_VERSION;
                    return result;
                }

                // Trimming lets the version match the trimmed bundled and extracted versions. For
                // example, " 1.2.3\n" is stored as "1.2.3".
                newVersion = newVersion.trim();
                onPublishProgress(UpdateProgress.CHECK_VERSION.ordinal(), PROGRESS_DONE);
                return null;
            } catch (Exception e) {
                LogUtils.e(TAG, "Update player failed \n" + Log.getStackTraceString(e));
                result.success = false;
                result.failProgress = UpdateProgress.CHECK_VERSION;
            }
            return result;
        }

        /**
         * Clean target file if it exists.
         *
         * @param result 结果集
         * @param destPath 目标文件的路径
         * @return 删除成功时返回null
         */
        public UpdateResult cleanOldFile(UpdateResult result, String destPath) {
            // A missing file counts as deleted, and only a failed delete of an existing file
            // returns a result.
            onPublishProgress(UpdateProgress.DELETE_OLD_FILE.ordinal(), 0);
            File desFile = new File(destPath);
            if (desFile.exists()) {
                if (!FileUtils.deleteFileNoException(destPath)) {
                    LogUtils.e(TAG, "Delete old file [" + destPath + "] failed");
                    result.success = false;
                    result.failProgress = UpdateProgress.DELETE_OLD_FILE;
                    return result;
                }
            }
            LogUtils.d(TAG, "Old file [" + destPath + "] deleted");
            onPublishProgress(UpdateProgress.DELETE_OLD_FILE.ordinal(), PROGRESS_DONE);
            return null;
        }

        /**
         * 解压播放器zip到指定目录
         *
         *
         * @param result 返回结果
         * @param srcPath    zip文件的路径
         * @param destPath 解压缩的目标目录
         * @return 解压返回结果对象，解压成功时返回null
         */
        public UpdateResult extractPlayer(UpdateResult result, String srcPath, String destPath) {

            onPublishProgress(UpdateProgress.EXTRACT.ordinal(), 0);
            try {
                // The version file is removed first. A folder left by a run that stops during the
                // deletion below then reads as unavailable in isPlayerAvailable, which makes
                // ensureSdPlayerExists restore it.
                FileUtils.deleteFile(destPath + "/version.txt");
                FileUtils.deleteDirectory(destPath);
                // Success comes from the return value of extractFiles. IcPlayerExtractCallback
                // forwards EXTRACT percentages while it runs.
                result.success = FileUtils.extractFiles(srcPath, "", destPath, new IcPlayerExtractCallback());
                if (!result.success) {
                    LogUtils.e(TAG, "Extract file failed, reason unknown");
                    result.failProgress = UpdateProgress.EXTRACT;
                    return result;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Extract file failed \n" + Log.getStackTraceString(e));
                result.success = false;
                result.failProgress = UpdateProgress.EXTRACT;
                return result;
            }
            onPublishProgress(UpdateProgress.EXTRACT.ordinal(), PROGRESS_DONE);
            return null;
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            super.onPostExecute(result);

            // The lock keeps addCallback and removeCallback from changing the set while it is
            // iterated here.
            synchronized (IcPlayerHelper.class) {
                if (!callbacks.isEmpty()) {
                    // A result with success true is reported as onFinish. Otherwise every callback
                    // gets onError with the failed step, and a null result is reported as
                    // onError(null).
                    if (result != null) {
                        if (result.success) {
                            for (UpdateCallback callback : callbacks) {
                                callback.onFinish();
                            }
                        } else {
                            LogUtils.e(TAG, "IcPlayer update failed, failProgress = " +
                                    result.failProgress);
                            for (UpdateCallback callback : callbacks) {
                                callback.onError(result.failProgress);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "No result returned in IcPlayerHelper, process as" +
                                " error");
                        for (UpdateCallback callback : callbacks) {
                            callback.onError(null);
                        }
                    }

                    // Clearing the set means a callback is notified once. removeCallbackIfExist on
                    // a finished task then finds nothing to remove.
                    callbacks.clear();
                } else {
                    LogUtils.e(TAG, "No callbacks passed to IcPlayerHelper");
                }

                // Only async runs set sIsUpdating, so only they clear it. notifyAll wakes any
                // syncUpdateIcPlayer waiting in its loop.
                if (!isSync) {
                    sIsUpdating = false;
                    IcPlayerHelper.class.notifyAll();
                }
            }
        }

        /**
         * 显示下载百分比，下载类(增量包下载，整包下载)， 与步骤
         */
        private class IcPlayerDownloadCallback implements FileDownload2.DownloadCallback {
            /**
             * This is the same object downloadPlayer reads after download() returns, so the
             * callbacks below write the download outcome into it.
             */
            private UpdateResult result;
            /**
             * Starting at -1 ensures the first percentage is reported, even 0.
             */
            private int lastPercent = -1;

            public IcPlayerDownloadCallback(UpdateResult result) {
                this.result = result;
            }

            @Override
            public void onStart() {
                // do nothing.
            }

            @Override
            public void onFinish() {
                onPublishProgress(UpdateProgress.DOWNLOAD.ordinal(), PROGRESS_DONE);
                result.success = true;
            }

            @Override
            public void onProgress(long progress, long total) {
                // The product is computed in long before dividing, so large files do not overflow.
                // For example, 512 of 2048 bytes gives 25.
                int percent = (int)(progress * 100 / total);
                if (lastPercent != percent) {
                    lastPercent = percent;
                    onPublishProgress(UpdateProgress.DOWNLOAD.ordinal(), percent);
                }
            }

            @Override
            public void onFail(Exception e) {
                LogUtils.e(TAG, "Download player failed \n" + Log.getStackTraceString(e));
                result.success = false;
                result.failProgress = UpdateProgress.DOWNLOAD;

            }
        }

        /**
         * 显示解析百分比
         */
        private class IcPlayerExtractCallback implements IExtractCallback {

            private int lastPercent = -1;

            @Override
            public void onProgressUpdate(int progress, int total) {
                // Each percentage is sent only once. For example, entries 3 of 12 give 25, and a
                // later 3 of 12 sends nothing.
                int percent = progress * 100 / total;
                if (lastPercent != percent) {
                    lastPercent = percent;
                    onPublishProgress(UpdateProgress.EXTRACT.ordinal(), percent);
                }
            }
        }
    }
    //endregion

    /**
     * A result object of update process.
     */
    private static class UpdateResult {
        /**
         * A new result has success false and a null failProgress, and the steps fill these in as
         * they run.
         */
        private boolean success;
        private UpdateProgress failProgress;
    }

    /**
     * The progress flags
     */
    public static enum UpdateProgress {
        /**
         * The ordinal sent by onPublishProgress is turned back into a constant with values() in
         * onProgressUpdate, so both ends stay consistent if constants are reordered.
         */
        CHECK_VERSION, DELETE_OLD_FILE, DOWNLOAD, EXTRACT,
    }

    //region Settings data version
    private static SharedPreferences getDefaultSharedPreference() {
        return SharedPreferencePersister.getDefaultSharedPreference();
    }

    /**
     * Set the apk version code for application.
     *
     * @param apkVersion apk版本号
     * @return true means put is successful
     */
    private static boolean setDataApkVersion(int apkVersion) {
        // commit writes synchronously and returns whether it succeeded. It returns false when no
        // preferences are available.
        SharedPreferences sp = getDefaultSharedPreference();
        boolean commit = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("apk_version", apkVersion);
            commit = editor.commit();
        }
        return commit;
    }

    /**
     * Get the version code for application.
     */
    private static int getDataApkVersion() {
        SharedPreferences sp = getDefaultSharedPreference();
        // -1 means the preferences are unavailable or no apk version was ever stored, and
        // doInBackground treats both as a first run.
        return sp != null ? sp.getInt("apk_version", -1) : -1;
    }

    /**
     * 存储当前版本名称
     *
     * @param dataVersion 版本
     */
    private static void setDataZipVersion(String dataVersion) {
        SharedPreferences sp = getDefaultSharedPreference();
        // A null version is ignored, so whatever version was stored before stays.
        if (sp != null && dataVersion != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("student_currentVersion", dataVersion);
            // apply updates the in-memory preferences at once, so getDataZipVersion sees the new
            // value right away even though the disk write is asynchronous.
            editor.apply();
        }
    }

    /**
     * 获取当前版本名称
     *
     * @return sharedpreferences中的版本号
     */
    private static String getDataZipVersion() {
        SharedPreferences sp = getDefaultSharedPreference();
        if (sp != null) {
            // An empty stored string is treated the same as an absent key and returned as null.
            String currentVersion = sp.getString("student_currentVersion", "");
            if (!("".equals(currentVersion))) {
                LogUtils.d(TAG, "The data Version is " + currentVersion);
                return currentVersion;
            }
        }
        return null;
    }

    /**
     * 移除SharedPreferences中的版本信息，表示成未更新或安装播放器状态
     */
    private static void removeDataZipVersion() {
        SharedPreferences sp = getDefaultSharedPreference();
        if (sp != null) {
            // Same key as setDataZipVersion and getDataZipVersion. Removing it makes
            // startPatchUpdate copy the bundled zip again.
            final String key = "student_currentVersion";
            sp.edit().remove(key).apply();
        }
    }
    //endregion

    //region APP-embedded zip-related methods
    /**
     * 读取APK内置播放器的版本
     */
    public static String getAssetsPlayerVersion() {
        final String txtFilePath = "player_student_version.txt";
        // Read from the apk assets and trimmed, so it compares equal to the trimmed online and
        // extracted versions. Null is returned when the reader returns null.
        final String fileVer = FileUtils.readTxtFileFromAssets(txtFilePath);
        return fileVer != null ? fileVer.trim() : null;
    }

    /**
     * APK中内置播放器zip的路径
     *
     * @return 内置zip路径
     */
    private static String getAssetPlayerFilePath() {
        // This is an entry path inside the apk file, not a path in the file system;
        // extractAssetPlayer pulls it out of the apk.
        return "assets/player_student.zip";
    }
    //endregion

    //region SD card-related methods
    /**
     * 解压
     */
    private static String getSdPlayerExtractPath() {
        // The extracted player folder, which is checked by isPlayerAvailable and replaced by
        // extractPlayer.
        return PathConf.COURSEWARE_DIR + "/player_student";
    }

    /**
     * 获取sd卡的版本,如果没有sd返回空值
     *
     * @return sd卡版本
     */
    public static String getSdIcPlayerVersion() {
        String fileVer = null;
        String sdPlayerVerPath = getSdPlayerVerFilePath();
        File sdIcVer = new File(sdPlayerVerPath);
        // A missing file or a directory at this path gives a null version, which makes
        // isPlayerAvailable false.
        if (sdIcVer.isFile()) {
            fileVer = FileUtils.readTxtFile(sdPlayerVerPath);
        }
        return fileVer != null ? fileVer.trim() : null;
    }

    /**
     * 以绝对路径获得SD卡播放器版本
     *
     * @return SD卡播放器版本
     */
    private static String getSdPlayerVerFilePath() {
        return getSdPlayerExtractPath() + "/version.txt";
    }

    /**
     * 判断互动课堂播放器是否已经加入到SD卡
     *
     * @return 播放器index
     */
    public static String getIcPlayerIndexPath() {
        String iCPlayerIndexFilePath = null;
        // The player's entry page. Its absence makes the player unavailable even when version.txt
        // exists.
        File sdcardIcPlayer = new File(getSdPlayerExtractPath() + "/mobile_index.html");
        if (sdcardIcPlayer.exists()) {
            LogUtils.d(TAG, "Sdcard player exist.");
            iCPlayerIndexFilePath = sdcardIcPlayer.getAbsolutePath();
        } else {
            LogUtils.d(TAG, "No sdcard player, something is wrong, may be deleted by someone");
        }
        return iCPlayerIndexFilePath;
    }
    //endregion

    //region External data-related methods
    private static String getExternalPath() {
        // Android returns null from getExternalFilesDir when external storage is not available,
        // and the null is passed on to callers.
        File externalFilesDir = AppApplication.getAppContext().getExternalFilesDir("player");
        String path = null;
        if (externalFilesDir != null) {
            path = externalFilesDir.getPath();
        } else {
            LogUtils.dNoSave(TAG, "返回data的player文件夹的路径为null");
        }
        return path;
    }

    /**
     * 互动课堂播放器增量包所在的路径
     *
     * @return 存储路径
     */
    private static String getPatchPath() {
        // The patch, the base zip and the merged zip all live in this same player folder.
        return getExternalPath() + "/" + "player_student.patch";
    }

    /**
     * 互动课堂播放器zip包(差分修改的基础)
     *
     * @return 存储路径
     */
    private static String getPlayerPath() {
        // The zip kept on disk between runs. Its version is the one stored under
        // student_currentVersion.
        return getExternalPath() + "/" + "player_student.zip";
    }

    /**
     * 差分修改后存储播放器包路径
     *
     * @return 存储路径
     */
    private static String getNewPlayerPath() {
        // Exists only between a merge and its rename to getPlayerPath.
        return getExternalPath() + "/" + "player_student_new.zip";
    }
    //endregion

    /**
     * 这里灭有参数多线程之间时安全的
     *
     * @param callback 回调
     */
    public static void updateIcPlayer(UpdateCallback callback, boolean justEnsureExtracted) {
        synchronized (IcPlayerHelper.class) {
            // While an update runs, the new callback joins the running task, and this call's
            // justEnsureExtracted argument is ignored.
            if (sIsUpdating) {
                LogUtils.w(TAG, "player already updating");
                sUpdateTask.addCallback(callback);
                return;
            }
            // Set before execute under the lock, and cleared by onPostExecute under the same lock.
            sIsUpdating = true;
            LogUtils.d(TAG, "player update executed");

            // Old task automatically dies after finish since there's no reference
            //由于没有参考，所以完成后旧任务会自动终止。
            sUpdateTask = new UpdateTask();
            sUpdateTask.addCallback(callback);
            // When DebugUtils closes updating, its mode overrides the argument. The assets mode
            // runs the full flow with the bundled version as the target, and the other mode only
            // ensures the extracted folder.
            if (DebugUtils.isCloseUpdatePlayer()) {
                LogUtils.d(TAG, "\u5173\u95ed\u4e86\u66f4\u65b0");
                if (DebugUtils.getCloseUpdatePlayerMode() == DebugUtils.CloseUpdatePlayerMode.USE_ASSETS_PLAYER) {
                    LogUtils.d(TAG,"\u4f7f\u7528\u6a21\u5f0f1\uff1a\u53ea\u4f7f\u7528APK\u9884\u7f6e\u7684\u64ad\u653e\u5668");
                    sUpdateTask.setJustEnsureExtracted(false);
                }else{
                    LogUtils.d(TAG,"\u4f7f\u7528\u6a21\u5f0f2\uff1a\u53ea\u4f7f\u7528SD\u5361\u7684\u64ad\u653e\u5668\uff0c\u5982\u679c\u6ca1\u6709\u5219\u89e3\u538bAPK\u9884\u7f6e");
                    sUpdateTask.setJustEnsureExtracted(true);
                }
            } else {
                sUpdateTask.setJustEnsureExtracted(justEnsureExtracted);
            }
            // An AsyncTask instance can run only once and execute is meant to be called on the
            // main thread, which is why a new UpdateTask is created for each call.
            sUpdateTask.execute();
        }
    }

    /**
     * 这里灭有参数多线程之间时安全的
     *
     * @param callback 回调
     */
    public static boolean syncUpdateIcPlayer(UpdateCallback callback) {
        synchronized (IcPlayerHelper.class) {
            // A running async update works on the same zip and folder: wait for it to end.
            while (sIsUpdating) {
                LogUtils.w(TAG, "player already updating, wait for it");
                try {
                    IcPlayerHelper.class.wait();
                } catch (InterruptedException e) {
                    // An interrupt restores the thread's flag and returns false without running
                    // any update.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            LogUtils.d(TAG, "player update executed");

            boolean justEnsureExtracted = false;
            if (DebugUtils.isCloseUpdatePlayer()) {
                LogUtils.d(TAG, "\u5173\u95ed\u4e86\u66f4\u65b0");
                if (DebugUtils.getCloseUpdatePlayerMode() == DebugUtils.CloseUpdatePlayerMode.USE_ASSETS_PLAYER) {
                    LogUtils.d(TAG,"\u4f7f\u7528\u6a21\u5f0f1\uff1a\u53ea\u4f7f\u7528APK\u9884\u7f6e\u7684\u64ad\u653e\u5668");
                    justEnsureExtracted = false;
                }else{
                    LogUtils.d(TAG,"\u4f7f\u7528\u6a21\u5f0f2\uff1a\u53ea\u4f7f\u7528SD\u5361\u7684\u64ad\u653e\u5668\uff0c\u5982\u679c\u6ca1\u6709\u5219\u89e3\u538bAPK\u9884\u7f6e");
                    justEnsureExtracted = true;
                }
            }

            // Old task automatically dies after finish since there's no reference
            sUpdateTask = new UpdateTask();
            sUpdateTask.setJustEnsureExtracted(justEnsureExtracted);
            sUpdateTask.addCallback(callback);
            // The whole update runs on the calling thread while it holds the class lock. Calls to
            // updateIcPlayer, syncUpdateIcPlayer and removeCallbackIfExist from other threads
            // block until it ends.
            UpdateResult result = sUpdateTask.doInBackground(true);
            sUpdateTask.onPostExecute(result);
            // The return value mirrors what onPostExecute reported: true only if the callbacks got
            // onFinish.
            return result.success;
        }
    }

    /**
     * 删除回调响应，如果该回调在更新
     *
     * @param callback the callback used to report progress.
     */
    public static void removeCallbackIfExist(UpdateCallback callback) {
        synchronized (IcPlayerHelper.class) {
            if (sUpdateTask != null) {
                // Removes the callback from the current task, or from the last one, whose set is
                // already empty once it has finished.
                sUpdateTask.removeCallback(callback);
            }
        }
    }

    /**
     * 判断SD卡上的播放器版本和入口文件是否都存在，以下几种可能都会导致为空：
     * 1.是第一次安装APK，还没更新时APP被杀死，导致SD卡没有存储过
     * 2.其他原因删除SD卡中播放器
     * 3.其他原因删除了版本信息
     * 4.压缩包错误解压
     *
     * @return SD上的播放器是否可用
     */
    public static boolean isPlayerAvailable() {
        // Both the version file and the entry page must exist for the extracted folder to count as
        // usable.
        return getSdIcPlayerVersion() != null && getIcPlayerIndexPath() != null;
    }

}
