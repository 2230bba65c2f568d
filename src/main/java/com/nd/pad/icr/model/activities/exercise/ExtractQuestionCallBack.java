/*
 * Callback for the extraction task, reporting either the extracted file info or a failure.
 */
package com.nd.pad.icr.model.activities.exercise;

public interface ExtractQuestionCallBack {
    void onFinishExtract(ExtractQuestionFileInfo extractQuestionFileInfo);

    void onError();
}
