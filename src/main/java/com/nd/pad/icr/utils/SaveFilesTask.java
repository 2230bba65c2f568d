/*
 * Decodes each string in a JSONArray to a Bitmap on a background thread and saves it as a PNG
 * under PathConf.USER_DATA with a random UUID name. The result list matches the input in length
 * and order. Each failed item becomes the literal string "null". The callback is invoked at the
 * end of doInBackground, so it runs on the worker thread, not the UI thread.
 */
package com.nd.pad.icr.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class SaveFilesTask extends AsyncTask<Void, Void, List<String>> {

    private String mTaskId;
    private JSONArray mDataArray;
    /**
     * Optional; when null, the paths are only available as the AsyncTask result.
     */
    private ISaveFileCallback mISaveFileCallback;

    public SaveFilesTask(String taskId, JSONArray dataArray, ISaveFileCallback ISaveFileCallback) {
        this.mTaskId = taskId;
        this.mDataArray = dataArray;
        this.mISaveFileCallback = ISaveFileCallback;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        List<String> fileList = new ArrayList<>();
        // Each index is handled on its own, so one bad entry does not stop the rest.
        for (int i = 0; i < mDataArray.length(); i++) {
            try {
                Bitmap bitmap = BitmapUtil.stringtoBitmap(mDataArray.getString(i));
                if (bitmap != null) {
                    // Random UUID names keep files from concurrent tasks or repeated runs from
                    // overwriting each other.
                    String path = PathConf.USER_DATA + UUID.randomUUID().toString() + ".png";
                    boolean result = BitmapUtil.saveBitmapWithPNG(bitmap, path);
                    if (result) {
                        fileList.add(path);
                        LogUtils.d(mTaskId + " 存储本地文件：" + i + ";filepath:" + path, LogTag.UI);
                    } else {
                        LogUtils.e(mTaskId + " 存储本地文件失败：" + i);
                        // A "null" placeholder keeps positions aligned. For example, three inputs
                        // where the second fails give [path1, "null", path3].
                        fileList.add("null");
                    }
                } else {
                    LogUtils.e(mTaskId + " 无法转换成bitmap：" + i);
                    fileList.add("null");
                }
            } catch (JSONException e) {
                LogUtils.e(mTaskId + " SaveFilesTask error :" + i, e);
                fileList.add("null");
            }
        }
        if (mISaveFileCallback != null) {
            // This runs on the background thread, so the callback must switch to the main thread
            // before touching views.
            mISaveFileCallback.saveFileCallback(mTaskId, fileList);
        }
        return fileList;
    }

    public interface ISaveFileCallback {
        void saveFileCallback(String taskId, List<String> fileList);
    }
}
