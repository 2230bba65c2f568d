/*
 * Holds an exam id, a summary and a list of ExamProgressData entries, each behind a plain getter
 * and setter.
 */
package com.nd.pad.icr.model.exercise;

import java.util.List;

/**
 * The player's exercise progress: exam id, summary and entries.
 */
public class ExerciseProgressInfoResponse {
    private String examId;
    private String summary;
    /**
     * The list is stored and returned as given, not copied, so a change made through either
     * reference is shared; it is null until set.
     */
    private List<ExamProgressData> dataInfo;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<ExamProgressData> getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(List<ExamProgressData> dataInfo) {
        this.dataInfo = dataInfo;
    }
}
