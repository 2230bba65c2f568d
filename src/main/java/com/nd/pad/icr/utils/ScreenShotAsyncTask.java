/*
 * Crops a region out of an already captured screen bitmap on a background thread, scales it, saves
 * it as a WebP file under the user data directory, and hands the resulting path to the JS bridge
 * together with the task id. The constructor takes every input. doInBackground does the crop,
 * scale and save off the main thread, and its return value becomes the argument of onPostExecute,
 * which runs on the main thread and delivers the callback.
 */
package com.nd.pad.icr.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.model.screen.JsScreenShotInfo;
import com.nd.pad.icr.ui.IcrJsBridge;
import com.nd.pad.icr.utils.log.LogTag;

import java.util.UUID;

/**
 * 截屏异步任务
 */

public class ScreenShotAsyncTask extends AsyncTask<Void, Void, String> {
    private String mTaskId; //任务ID
    private JsScreenShotInfo mJsScreenShotInfo; //JS截屏参数
    private float mScalex, mScaley; //根据WebView控件与真实屏幕大小比例计算的X，Y坐标
    private Bitmap mScreenshotBitmap; //保存截屏Bitmap
    private int mToHeight;            //顶部高度偏移

    public ScreenShotAsyncTask(String taskId, JsScreenShotInfo jsScreenShotInfo, float scalex, float scaley, Bitmap screenshotBitmap, int toHeight) {
        this.mTaskId = taskId;
        this.mJsScreenShotInfo = jsScreenShotInfo;
        this.mScalex = scalex;
        this.mScaley = scaley;
        this.mScreenshotBitmap = screenshotBitmap;
        this.mToHeight = toHeight;
    }


    @Override
    protected String doInBackground(Void... params) {
        //重新计算截屏后的Bitmap。

        Matrix matrix = new Matrix();
        matrix.postScale(mScalex, mScaley);//长和宽放大缩小的比例
        // The crop rectangle is in source-bitmap pixels, with Y shifted down by twice mToHeight.
        // The matrix then scales only the cropped part, so a 100x50 crop with scales 2 and 2 comes
        // out 200x100. The shifted rectangle must fit inside the source bitmap, or createBitmap
        // throws IllegalArgumentException.
        mScreenshotBitmap = Bitmap.createBitmap(mScreenshotBitmap,//原图
                mJsScreenShotInfo.getScreenshotX(),//从图中的哪个独坐标开始
                mJsScreenShotInfo.getScreenshotY() + mToHeight * 2,
                mJsScreenShotInfo.getScreenshotWidth(),//宽度和高度
                mJsScreenShotInfo.getScreenshotHeight(),
                matrix, //矩阵
                true);//开启过滤

        // A random UUID per task keeps separate screenshots from writing over each other's files.
        String filePath = PathConf.USER_DATA + UUID.randomUUID().toString() + ".webp";
        boolean result = BitmapUtil.saveBitmapWithWebp(mScreenshotBitmap, filePath, mJsScreenShotInfo.getQuality());

        if (result) {
            //截屏完成，返回截屏文件路径
            LogUtils.d("截屏完成", LogTag.UI);
        } else {
            //截屏失败，返回"null"
            LogUtils.d("截屏保存失败！", LogTag.UI);
            // The literal string "null" is returned instead of a Java null, so the JS side always
            // receives a string.
            filePath = "null";
        }

        return filePath;
    }

    @Override
    protected void onPostExecute(String filePath) {
        LogUtils.d("返回截图结果:taskId:" + mTaskId + ";filePath:" + filePath, LogTag.UI);
        IcrJsBridge.getInstance().screenShotCallback(mTaskId, filePath);
    }


}
