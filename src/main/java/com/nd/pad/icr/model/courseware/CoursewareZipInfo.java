package com.nd.pad.icr.model.courseware;

/**
 * One package of a courseware sent in packages: its file name, md5 and local status
 * (0 not received, 1 received, 2 extracted).
 */
public class CoursewareZipInfo {
    private String name;
    private String md5;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
