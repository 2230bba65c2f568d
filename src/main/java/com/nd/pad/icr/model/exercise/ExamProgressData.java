package com.nd.pad.icr.model.exercise;

/**
 * One entry of exercise progress: its type and content (inline data or a file url), and in
 * a report its md5 and size in the data.
 */
public class ExamProgressData {
    private String type;
    private String data;
    private String url;
    private String md5;
    private int size;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
