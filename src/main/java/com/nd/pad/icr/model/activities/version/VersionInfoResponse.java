/*
 * Holds the recommended, student and teacher version strings plus a session id as a plain mutable
 * bean. Each field has one getter and one setter. Nothing is validated or defaulted, so a field
 * reads as null until its setter is called.
 */
package com.nd.pad.icr.model.activities.version;

public class VersionInfoResponse {

    private String recommendVersion;

    private String studentVersion;

    private String teacherVersion;

    private String sessionId;

    public String getRecommendVersion() {
        return recommendVersion;
    }

    public void setRecommendVersion(String recommendVersion) {
        this.recommendVersion = recommendVersion;
    }

    public String getStudentVersion() {
        return studentVersion;
    }

    public void setStudentVersion(String studentVersion) {
        this.studentVersion = studentVersion;
    }

    public String getTeacherVersion() {
        return teacherVersion;
    }

    public void setTeacherVersion(String teacherVersion) {
        this.teacherVersion = teacherVersion;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
