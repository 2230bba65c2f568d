/*
 * Holds the fields of an exercise start: a type string, a long start time, a page name, extend
 * data as a string and a list of FileData entries.
 */
package com.nd.pad.icr.model.exercise;

import java.util.List;

/**
 * Exercise start (act 301): type, start time, the question page, extend data and the files
 * sent with it.
 */
public class ExerciseStartRequest {
    private String type;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long startTimestamp;
    private String pageName;
    /**
     * Kept as a raw string; nothing here parses or checks it.
     */
    private String extendData;
    /**
     * Stored and returned as given, not copied; it is null until set, so a caller that iterates it
     * checks for null first.
     */
    private List<FileData> files;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public List<FileData> getFiles() {
        return files;
    }

    public void setFiles(List<FileData> files) {
        this.files = files;
    }
}
