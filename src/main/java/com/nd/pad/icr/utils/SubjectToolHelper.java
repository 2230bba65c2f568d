/*
 * Makes sure the tool and toolbox zips bundled in the APK are unpacked to storage whenever the
 * on-disk version file is missing or empty, or differs from the copy in assets.
 * isNeedExtractSubjectToolFile either starts one shared ExtractSubjectTool AsyncTask or attaches
 * the caller's callback to the task already running. Both the sIsUpdating flag and the
 * synchronized static methods guard that choice. When the task finishes, onPostExecute notifies
 * the callbacks, clears them and resets the flag. syncUpdateToolBox instead runs only the toolbox
 * extraction on the calling thread. Each extraction deletes the old version file and directory,
 * copies the zip out of the APK into the app's external files directory, and then unpacks it.
 */
package com.nd.pad.icr.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SubjectToolHelper {
    private static final LogTag[] TAG = {LogTag.SUBJECT_TOOL_HELPER};

    public static enum UpdateProgress {
        EXTRACT
    }

    public static interface UpdateCallback {

        void onStart();

        void onProgressUpdate(UpdateProgress progress, int percent);

        void onFinish();

        void onError(UpdateProgress progress);
    }

    /**
     * 需要解压的类型
     */
    private enum ExtractType {
        EXTRACT_ALL,/*解压所有*/
        EXTRACT_TOOLBOX,/*只要toolBox*/
        EXTRACT_TOOLS/*只要tools*/
    }

    /**
     * Percent value published once an extraction step completes.
     */
    private static final int PROGRESS_DONE = 100;

    private static ExtractSubjectTool sExtractSubjectTool;
    /**
     * Set to true when a task starts and reset in onPostExecute. While it is true,
     * sExtractSubjectTool points at the running task.
     */
    private static boolean sIsUpdating = false;

    private SubjectToolHelper() {
    }

    private static String getAssetSubjectToolFilePath() {
        // The "assets/" prefix is part of the name because the entry is read straight out of the
        // APK file at getPackageResourcePath, not through the AssetManager.
        return "assets/tools.zip";
    }
    private static String getAssetToolBoxFilePath() {
        return "assets/toolbox.zip";
    }

    public static String getSdSubjectToolExtractPath() {
        return PathConf.TOOLS_DATA + "/tools";
    }

    private static String getSdVersionPath() {
        return getSdSubjectToolExtractPath() + File.separator + "tool.version";
    }

    private static String getSdToolBoxVersionPath() {
        return PathConf.TOOLBOX_DATA + File.separator + "toolbox_version.txt";
    }

    /**
     * Returns null when getExternalFilesDir gives null, which Android does when shared storage is
     * unavailable. The two zip path builders below concatenate this result directly.
     */
    private static String getExternalPath() {
        String path = null;
        File file = AppApplication.getAppContext().getExternalFilesDir("subjecttool");
        if (file != null) {
            path = file.getPath();
        } else {
            LogUtils.dNoSave(TAG, "返回data的subjectTool文件夹的路径为null");
        }
        return path;
    }

    private static String getPlayerPath() {
        return getExternalPath() + "/tools.zip";
    }

    private static String getToolBoxZipPath() {
        return getExternalPath() + "/toolbox.zip";
    }

    /**
     * Lets a caller detach its callback so it is not notified later. Does nothing if no task has
     * ever been created.
     */
    public static synchronized void removeCallbackIfExist(UpdateCallback callback) {
        if (sExtractSubjectTool != null) {
            sExtractSubjectTool.removeCallback(callback);
        }
    }

    /**
     * Returns true when an extraction is already running or has just been started. The callback
     * then gets onFinish or onError. Only the toolbox version decides whether to start, yet the
     * task runs with EXTRACT_ALL and so unpacks both tools and toolbox.
     */
    public static synchronized boolean isNeedExtractSubjectToolFile(UpdateCallback callback) {
        ExtractType extractType = ExtractType.EXTRACT_ALL;
        boolean flag = false;
        if (sIsUpdating) {
            flag = true;
            LogUtils.d(TAG, "正在更新学科工具");
            // The task exists here because it is created in the same branch that sets sIsUpdating.
            sExtractSubjectTool.addCallback(callback);

        } else if (checkVersionIsNeedExtract(PathConf.TOOLBOX_DATA, getSdToolBoxVersionPath(),"toolbox_version.txt","toolbox")) {
            flag = true;
            LogUtils.d(TAG, "需要解压学科工具 extractType:" + extractType.name());
            sExtractSubjectTool = new ExtractSubjectTool();
            sExtractSubjectTool.addCallback(callback);
            sExtractSubjectTool.execute(extractType);
            sIsUpdating = true;
        } else {
            LogUtils.d(TAG, "无需解压学科工具");
        }

        return flag;

    }

    /**
     * Returns true if any of these holds: the extract directory is missing or is not a directory,
     * the version file is missing, its text is empty, or its text differs from the asset version
     * file. For example, "1.2" on disk against "1.3" in assets gives true, and equal non-empty
     * text gives false.
     */
    private static boolean checkVersionIsNeedExtract(String extractFilePath, String versionPath,String assetVersionPath,String tag) {
        boolean flag = false;
        File file = new File(extractFilePath);
        if (!file.exists() || !file.isDirectory()) {
            LogUtils.d(TAG, tag+"文件夹不存在");
            flag = true;
        } else {
            File versionFile = new File(versionPath);
            if (!versionFile.exists() || !versionFile.isFile()) {
                LogUtils.d(TAG, tag+"版本文件不存在");
                flag = true;
            } else {
                String versionStr = FileUtils.readTxtFile(versionPath);
                String versionAssetStr = FileUtils.readTxtFileFromAssets(assetVersionPath);
                if (TextUtils.isEmpty(versionStr)) {
                    LogUtils.d(TAG, tag+"解压目录版本文件内容为空");
                    flag = true;
                } else if (!TextUtils.equals(versionStr, versionAssetStr)) {
                    LogUtils.d(TAG, tag+"版本不一致");
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * Calls doInBackground directly, so everything runs on the caller's thread. No onPostExecute
     * runs, no callbacks fire and sIsUpdating is left untouched. Returns true both after a
     * successful extraction and when nothing needed extracting.
     */
    public static boolean syncUpdateToolBox(){
        boolean flag = true;
        String toolboxVersionPath=getSdToolBoxVersionPath();
        String toolboxAssetVersionPath="toolbox_version.txt";
        if (checkVersionIsNeedExtract(PathConf.TOOLBOX_DATA, toolboxVersionPath,toolboxAssetVersionPath,"toolbox")) {
            LogUtils.d(TAG, "需要对toolBox进行解压");
            ExtractSubjectTool extractSubjectTool = new ExtractSubjectTool();
            UpdateResult result = extractSubjectTool.doInBackground(ExtractType.EXTRACT_TOOLBOX);
            flag = result.success;
        } else {
            LogUtils.d(TAG, "无需解压学科工具");
        }

        return flag;

    }



    /**
     * A fresh instance has success false and failProgress null. Each extract method sets both.
     */
    private static class UpdateResult {
        private UpdateProgress failProgress;
        private boolean success;
    }

    private static class ExtractSubjectTool extends AsyncTask<ExtractType, Integer, UpdateResult> {
        /**
         * A HashSet, so adding the same callback twice still notifies it only once.
         */
        private Set<UpdateCallback> callbacks;

        public ExtractSubjectTool() {
            callbacks = new HashSet<>();
        }

        public void addCallback(UpdateCallback callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        public void removeCallback(UpdateCallback callback) {
            if (callback != null) {
                callbacks.remove(callback);
            }
        }

        @Override
        protected UpdateResult doInBackground(ExtractType... params) {
            ExtractType extractType = ExtractType.EXTRACT_ALL;
            // A null first parameter falls back to EXTRACT_ALL.
            if (params != null && params[0] != null) {
                extractType = params[0];
            }

            UpdateResult result = new UpdateResult();
            // Tools are unpacked before the toolbox. A tools failure returns early and leaves the
            // toolbox untouched. Both steps share one result object, so with EXTRACT_ALL the
            // toolbox outcome is the one returned.
            if (extractType == ExtractType.EXTRACT_ALL || extractType == ExtractType.EXTRACT_TOOLS) {
                result = extractAssetSubjectTool(result, getAssetSubjectToolFilePath(), getSdSubjectToolExtractPath());

                LogUtils.d(TAG, ExtractType.EXTRACT_TOOLS + "result:" + result.success);
                if (!result.success) {
                    return result;
                }
            }

            if (extractType == ExtractType.EXTRACT_ALL || extractType == ExtractType.EXTRACT_TOOLBOX) {
                result = extractAssetToolBox(result, getAssetToolBoxFilePath(), PathConf.TOOLBOX_DATA );

                LogUtils.d(TAG, ExtractType.EXTRACT_TOOLBOX + "result:" + result.success);
            }

            return result;
        }

        @Override
        protected void onPostExecute(UpdateResult result) {
            super.onPostExecute(result);
            LogUtils.d(TAG, "解压完成");
            // On success each callback gets onFinish. On failure each gets onError with
            // failProgress, and a null result is reported as onError(null). The set is then
            // cleared. sIsUpdating is reset even when there were no callbacks, so a later call can
            // start a new task.
            if (!callbacks.isEmpty()) {
                if (result != null) {
                    if (result.success == true) {
                        for (UpdateCallback callback : callbacks) {
                            callback.onFinish();
                        }
                    } else {
                        LogUtils.e(TAG, "SubjectTool update failed, failProgress = " + result.failProgress);
                        for (UpdateCallback callback : callbacks) {
                            callback.onError(result.failProgress);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "No result returned in SubjectToolHelper, process as error");
                    for (UpdateCallback callback : callbacks) {
                        callback.onError(null);
                    }
                }

                callbacks.clear();
            } else {
                LogUtils.e(TAG, "No callbacks passed to SubjectToolHelper");
            }
            sIsUpdating = false;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * The version file is deleted first. If extraction stops partway, no version file remains,
         * and checkVersionIsNeedExtract asks for a full re-extract next time. Any exception in the
         * steps becomes success false with failProgress EXTRACT.
         */
        public UpdateResult extractAssetSubjectTool(UpdateResult result, String fileName, String extractFilePath) {
            publishProgress(UpdateProgress.EXTRACT.ordinal(), 0);
            try {
                // 删除旧的版本文件
                FileUtils.deleteFile(getSdVersionPath());
                // 删除原有文件
                FileUtils.deleteDirectory(extractFilePath);

                // 把zip文件拷贝到/data目录下
                String playerPath = getPlayerPath();
                // Receives the installed APK path, the entry name inside it and the destination
                // for the copied zip.
                FileUtils.extractFile(AppApplication.getAppContext().getPackageResourcePath(), fileName, playerPath);

                // 解压zip包里的文件
                result.success = FileUtils.extractFiles(playerPath, "", extractFilePath, new SubjectToolExtractCallback());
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
            publishProgress(UpdateProgress.EXTRACT.ordinal(), PROGRESS_DONE);
            return result;
        }


        /**
         * Same sequence as extractAssetSubjectTool, applied to the toolbox zip, the toolbox
         * version file and the toolbox directory.
         */
        public UpdateResult extractAssetToolBox(UpdateResult result, String fileName, String extractFilePath) {
            publishProgress(UpdateProgress.EXTRACT.ordinal(), 0);
            try {
                // 删除旧的版本文件
                FileUtils.deleteFile(getSdToolBoxVersionPath());
                // 删除原有文件
                FileUtils.deleteDirectory(extractFilePath);

                // 把zip文件拷贝到/data目录下
                String playerPath = getToolBoxZipPath();
                FileUtils.extractFile(AppApplication.getAppContext().getPackageResourcePath(), fileName, playerPath);

                // 解压zip包里的文件
                result.success = FileUtils.extractFiles(playerPath, "", extractFilePath, new SubjectToolExtractCallback());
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
            publishProgress(UpdateProgress.EXTRACT.ordinal(), PROGRESS_DONE);
            return result;
        }

        private class SubjectToolExtractCallback implements IExtractCallback {

            @Override
            public void onProgressUpdate(int currentProgress, int fileSize) {
                // Integer percent: 512 of 2048 gives 25. A fileSize of 0 throws
                // ArithmeticException, and currentProgress above about 21 million overflows int
                // when multiplied by 100.
                publishProgress(UpdateProgress.EXTRACT.ordinal(),
                        currentProgress * 100 / fileSize);
            }
        }
    }

}
