package com.nd.pad.icr.maf.model;

/**
 * The md5 of a courseware kept on the tablet, by courseware key.
 */
public class LocationCoursewareMd5DataBean {
    private String coursewareKey;
    private String coursewareMD5;

    public String getCoursewareKey() {
        return coursewareKey;
    }

    public void setCoursewareKey(String coursewareKey) {
        this.coursewareKey = coursewareKey;
    }

    public String getCoursewareMD5() {
        return coursewareMD5;
    }

    public void setCoursewareMD5(String coursewareMD5) {
        this.coursewareMD5 = coursewareMD5;
    }
}
