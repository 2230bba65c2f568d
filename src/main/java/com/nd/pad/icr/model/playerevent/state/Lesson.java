/*
 * Mutable record of one question's play flow. It holds start, stop and submit timestamps in the
 * order given by the class Javadoc, plus the answer, questionId, examId, state, submitTime,
 * submitDataMd5, extend data and attached files. Nothing here checks that order or fills any
 * field; every value comes in through a setter.
 */
package com.nd.pad.icr.model.playerevent.state;

import java.util.ArrayList;

/**
 * 题的播放流程
 *   StartTimestamp(开始) --> stopTimeStamp(结束)--> submitTimestamp(提交)
 */
public class Lesson {

    private long startTimestamp;

    private String answer;

    private String questionId;

    private String state;

    /**
     * Like the other timestamps, this defaults to 0 until setStopTimestamp is called.
     */
    private long stopTimestamp;

    private long submitTimestamp;

    //提交 ，判分时间加锁（显示给老师）
    private int elpasedTime;

    private String examId;

    /**
     * submitTime is an int kept apart from the long submitTimestamp; the two are set
     * independently.
     */
    private int submitTime;

    private String submitDataMd5;

    /**
     * Starts as an empty list, so getFiles is non-null unless setFiles(null) is called. The getter
     * returns the live list, so adding to it changes this Lesson.
     */
    private ArrayList<FileDataDescription> files = new ArrayList<>();

    private String extendData;


    public String getExtendData() {
        return extendData;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public ArrayList<FileDataDescription> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<FileDataDescription> files) {
        this.files = files;
    }

    public long getSubmitTimestamp() {
        return submitTimestamp;
    }

    public void setSubmitTimestamp(long submitTimestamp) {
        this.submitTimestamp = submitTimestamp;
    }

    public long getStopTimestamp() {
        return stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public int getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(int submitTime) {
        this.submitTime = submitTime;
    }

    public String getSubmitDataMd5() {
        return submitDataMd5;
    }

    public void setSubmitDataMd5(String submitDataMd5) {
        this.submitDataMd5 = submitDataMd5;
    }

    public int getElpasedTime() {
        return elpasedTime;
    }

    public void setElpasedTime(int elpasedTime) {
        this.elpasedTime = elpasedTime;
    }
}
