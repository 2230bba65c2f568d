package com.nd.pad.icr.ability.persistence.entity;

import com.nd.pad.icr.utils.StringUtils;

import org.json.JSONObject;

/**
 * Which class data records a query or delete is about: each given field must match.
 */
public class ClassDataFilter {
    private String dataId;
    private String dataType;
    private String teacherId;
    private String classId;
    private String coursewareId;
    private String studentId;
    private String lessonId;

    /**
     * The filter from its JSON object (same keys as ClassData); null when the object is null or
     * names no field, so that nothing is queried or deleted without a condition.
     */
    public static ClassDataFilter fromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ClassDataFilter filter = new ClassDataFilter();
        filter.dataId = jsonObject.optString("data_id", null);
        filter.dataType = jsonObject.optString("data_type", null);
        filter.teacherId = jsonObject.optString("teacher_id", null);
        filter.classId = jsonObject.optString("class_id", null);
        filter.coursewareId = jsonObject.optString("courseware_id", null);
        filter.studentId = jsonObject.optString("student_id", null);
        filter.lessonId = jsonObject.optString("lesson_id", null);
        boolean empty = StringUtils.isBlank(filter.dataId) && StringUtils.isBlank(filter.dataType)
                && StringUtils.isBlank(filter.teacherId) && StringUtils.isBlank(filter.classId)
                && StringUtils.isBlank(filter.coursewareId) && StringUtils.isBlank(filter.studentId)
                && StringUtils.isBlank(filter.lessonId);
        return empty ? null : filter;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getClassId() {
        return classId;
    }

    public String getCoursewareId() {
        return coursewareId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
