/*
 * Packages a user's answer for an exam: the user id, a show flag and a list of Content entries.
 * Each entry holds a page number and three byte arrays, for page, stroke and thumbnail data.
 * Accessors pass the list and the arrays in and out directly without copying, so a change made on
 * either side is seen by both.
 */
package com.nd.pad.iclassroom.writer.entity;

import java.util.List;

public class WriterAnswerEntity {
    private boolean needShow;
    private String examId;
    private String user_id;
    private List<Content> content;

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    /**
     * Any of the three arrays is null when its setter was never called, and page_number then reads
     * 0.
     */
    public static class Content {
        private int page_number;
        private byte[] page_data;
        private byte[] stroke_data;
        private byte[] thumb_data;

        public byte[] getThumb_data() {
            return thumb_data;
        }

        public void setThumb_data(byte[] thumb_data) {
            this.thumb_data = thumb_data;
        }

        public int getPage_number() {
            return page_number;
        }

        public void setPage_number(int page_number) {
            this.page_number = page_number;
        }

        public void setPage_data(byte[] page_data) {
            this.page_data = page_data;
        }

        public byte[] getPage_data() {
            return page_data;
        }

        public byte[] getStroke_data() {
            return stroke_data;
        }

        public void setStroke_data(byte[] stroke_data) {
            this.stroke_data = stroke_data;
        }
    }
}
