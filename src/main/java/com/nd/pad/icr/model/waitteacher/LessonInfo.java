/*
 * Bean describing one class session: version, session, class and teacher ids, the courseware key
 * and checksum, an index object, and how courseware is dispatched. Dispatch defaults to single,
 * and only the multiple value makes isCoursewareMultiple return true.
 */
package com.nd.pad.icr.model.waitteacher;

import com.nd.pad.icr.model.courseware.CoursewareIndexInfo;

/** 上课信息 */
public class LessonInfo {
    /** 课件下发方式：全体学生 */
    public static final String COURSEWARE_RECEIVE_TYPE_MULTIPLE = "multiple";

    /** 课件下发方式：单一学生 */
    public static final String COURSEWARE_RECEIVE_TYPE_SINGLE = "single";
	private String versionName;
	private String classSessionId;
	private String classId;
	private String coursewareKey; // 课件标识
	private String studentCoursewareMd5;
	private String teacherId;
	private CoursewareIndexInfo coursewareIndexInfo;
    /**
     * Starts as single, so a lesson whose dispatch method is never set counts as not multiple.
     */
    private String dispatchMethod = COURSEWARE_RECEIVE_TYPE_SINGLE;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getClassSessionId() {
		return classSessionId;
	}

	public void setClassSessionId(String classSessionid) {
		this.classSessionId = classSessionid;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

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

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public CoursewareIndexInfo getCoursewareIndexInfo() {
		return coursewareIndexInfo;
	}

	public void setCoursewareIndexInfo(CoursewareIndexInfo coursewareIndexInfo) {
		this.coursewareIndexInfo = coursewareIndexInfo;
	}

    public String getDispatchMethod() {
        return dispatchMethod;
    }

    public void setDispatchMethod(String dispatchMethod) {
        this.dispatchMethod = dispatchMethod;
    }

    /**
     * True only for an exact, case-sensitive match with "multiple"; any other string gives false,
     * and dispatchMethod must not be null here because equals is called on it.
     */
    public boolean isCoursewareMultiple() {
        return dispatchMethod.equals(COURSEWARE_RECEIVE_TYPE_MULTIPLE);
    }
}
