package com.nd.pad.icr.model.exercise;

/**
 * Exercise progress report to the teacher: code, summary and the new or changed entries.
 */
public class ExerciseProgressInfoReport {
    /** 已上报进度 */
    public static final int SUCCESS = 0;
    /** 课件未加载，无法获取进度 */
    public static final int UNLOAD = 1;

    private int code;
    private String summary;
    private ExamProgressDataInfo dataInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public ExamProgressDataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(ExamProgressDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
