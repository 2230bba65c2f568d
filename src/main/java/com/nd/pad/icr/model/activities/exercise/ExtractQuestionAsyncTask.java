/*
 * Unzips a question package off the main thread and reports the result through
 * ExtractQuestionCallBack. doInBackground passes the zip path and destination from
 * ExtractQuestionFileInfo to FileUtils.extractFiles and treats an IcrException as failure. It then
 * posts onFinishExtract or onError to the AsyncProcessor handler, so the callback runs on that
 * handler's thread and not on the background one. A null callback drops the result.
 */
package com.nd.pad.icr.model.activities.exercise;

import android.os.AsyncTask;

import com.nd.pad.icr.exception.IcrException;
import com.nd.pad.icr.utils.AsyncProcessor;
import com.nd.pad.icr.utils.FileUtils;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.log.LogTag;

public class ExtractQuestionAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final LogTag[] TAG = { LogTag.CLASS_ACTIVITY, LogTag.EXERCISE };

    private ExtractQuestionFileInfo mExtractQuestionFileInfo;

    private ExtractQuestionCallBack mExtractFinishCallBack;

    public ExtractQuestionAsyncTask(ExtractQuestionFileInfo extractQuestionFileInfo,
                                    ExtractQuestionCallBack extractFinishCallBack) {
        mExtractQuestionFileInfo = extractQuestionFileInfo;

        mExtractFinishCallBack = extractFinishCallBack;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean result = false;
        try {
            result = FileUtils.extractFiles(mExtractQuestionFileInfo.getZipFilePath(), "",
                    mExtractQuestionFileInfo.getDesPath());
        } catch (IcrException e) {
            LogUtils.e(TAG, "解压异常" ,e);
            result = false;
        }
        // Success passes the same info object back, so the receiver gets its file description
        // without change.
        if (result) {
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mExtractFinishCallBack != null) {
                        mExtractFinishCallBack.onFinishExtract(mExtractQuestionFileInfo);
                    }
                }
            });
        } else {
            AsyncProcessor.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    if (mExtractFinishCallBack != null) {
                        mExtractFinishCallBack.onError();
                    }
                }
            });
        }

        // Results go only through the posted runnables, so onPostExecute receives null.
        return null;
    }
}
