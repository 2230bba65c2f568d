package com.nd.pad.icr.ability.persistence.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.pad.icr.ability.persistence.dao.ClassDataDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class data record saved through ClassDataPersistenceService: the whole JSON object as given,
 * with its data_id, data_type and owner fields as columns to find it by.
 */
@DatabaseTable(tableName = "class_data", daoClass = ClassDataDao.class)
public class ClassData {
    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    @DatabaseField(columnName = "data_id", index = true)
    private String dataId;

    @DatabaseField(columnName = "data_type", index = true)
    private String dataType;

    @DatabaseField(columnName = "teacher_id")
    private String teacherId;

    @DatabaseField(columnName = "class_id")
    private String classId;

    @DatabaseField(columnName = "courseware_id")
    private String coursewareId;

    @DatabaseField(columnName = "student_id")
    private String studentId;

    @DatabaseField(columnName = "lesson_id")
    private String lessonId;

    /** The record's JSON object. */
    @DatabaseField(columnName = "data")
    private String data;

    /**
     * A record from its JSON object; data_id and data_type are required, the owner fields
     * (teacher_id, class_id, courseware_id, student_id, lesson_id) optional.
     */
    public static ClassData fromJsonObject(JSONObject jsonObject) throws JSONException {
        ClassData classData = new ClassData();
        classData.dataId = jsonObject.getString("data_id");
        classData.dataType = jsonObject.getString("data_type");
        classData.teacherId = jsonObject.optString("teacher_id", null);
        classData.classId = jsonObject.optString("class_id", null);
        classData.coursewareId = jsonObject.optString("courseware_id", null);
        classData.studentId = jsonObject.optString("student_id", null);
        classData.lessonId = jsonObject.optString("lesson_id", null);
        classData.data = jsonObject.toString();
        return classData;
    }

    /** The record's JSON object, as it was saved. */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject(data);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataType() {
        return dataType;
    }
}
