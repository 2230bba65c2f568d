/*
 * Describes one question-package extraction: ExtractQuestionAsyncTask reads the zip file path and
 * destination directory, and hands the whole object back through onFinishExtract.
 */
package com.nd.pad.icr.model.activities.exercise;

import com.nd.pad.icr.model.playerevent.state.FileDataDescription;

public class ExtractQuestionFileInfo {

    private String              zipFilePath;
    private String              desPath;
    /**
     * Not read during extraction; it is carried through for the callback receiver.
     */
    private FileDataDescription fileDataDescription;

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public FileDataDescription getFileDataDescription() {
        return fileDataDescription;
    }

    public void setFileDataDescription(FileDataDescription fileDataDescription) {
        this.fileDataDescription = fileDataDescription;
    }
}
