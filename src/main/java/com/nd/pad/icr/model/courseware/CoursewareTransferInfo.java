/*
 * Holds a courseware key, a name and a student courseware MD5 string as plain settable fields with
 * no validation; unset fields read as null.
 */
package com.nd.pad.icr.model.courseware;

public class CoursewareTransferInfo {

    private String coursewareKey;
    private String name;
    private String studentCoursewareMd5;

    public String getCoursewareKey() {
        return coursewareKey;
    }

    public void setCoursewareKey(String coursewareKey) {
        this.coursewareKey = coursewareKey;
    }

    public String getStudentCoursewareMd5() {
        return studentCoursewareMd5;
    }

    public void setStudentCoursewareMd5(String studentCoursewareMd5) {
        this.studentCoursewareMd5 = studentCoursewareMd5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
