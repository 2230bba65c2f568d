package com.nd.pad.icr.model.exercise;

/**
 * The teacher's exercise progress request (act 309): the summary and data it holds, and
 * params for the player.
 */
public class ExerciseProgressInfoTeacherRequest {
    private String summary;
    private String params;
    private ExamProgressDataInfo dataInfo;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public ExamProgressDataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(ExamProgressDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
