/*
 * Holds one file's type, size, md5 and source, each with a plain getter and setter and no checks.
 */
package com.nd.pad.icr.model.exercise;

/**
 * A file of an exercise message: its type (question, extend...), size, md5 and source.
 */
public class FileData {
    private String type;
    /**
     * An int, so a size above Integer.MAX_VALUE cannot be held; it stays 0 until set.
     */
    private int size;
    private String md5;
    private String source;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
