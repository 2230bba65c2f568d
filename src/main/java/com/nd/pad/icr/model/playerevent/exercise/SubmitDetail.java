package com.nd.pad.icr.model.playerevent.exercise;

import java.util.List;

/**
 * Answer details between the acts and the player: the exam, the teacher's request id and
 * extra, and the answer files the player gives.
 */
public class SubmitDetail {
    private String examId;
    private String requestId;
    private Object extra;
    private List<FileData> answerFiles;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public List<FileData> getAnswerFiles() {
        return answerFiles;
    }

    public void setAnswerFiles(List<FileData> answerFiles) {
        this.answerFiles = answerFiles;
    }

    /** An answer file: its local path, type and the player's extra and meta. */
    public static class FileData {
        private String url;
        private String type;
        private Object extra;
        private Object meta;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Object getMeta() {
            return meta;
        }

        public void setMeta(Object meta) {
            this.meta = meta;
        }
    }
}
