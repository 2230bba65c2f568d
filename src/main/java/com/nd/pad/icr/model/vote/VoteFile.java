package com.nd.pad.icr.model.vote;

/**
 * A file of a vote candidate: size, md5, extension (type) and, once saved, its local path.
 */
public class VoteFile {
    private int size;
    private String md5;
    private String type;
    private String url;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
