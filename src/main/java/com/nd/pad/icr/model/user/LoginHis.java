package com.nd.pad.icr.model.user;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.pad.icr.ability.persistence.dao.LoginHisDao;

/**
 * A past login on this tablet, for the login history list: the login name (the key), password
 * (only when the student chose to remember it), the student's name, grade, class, number and sex
 * ("1" for a girl).
 */
@DatabaseTable(tableName = "login_his", daoClass = LoginHisDao.class)
public class LoginHis {
    @DatabaseField(id = true, columnName = "user_id")
    private String userId;

    @DatabaseField(columnName = "pwd")
    private String pwd;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "grade_name")
    private String gradeName;

    @DatabaseField(columnName = "class_name")
    private String className;

    @DatabaseField(columnName = "number")
    private String number;

    @DatabaseField(columnName = "sex")
    private String sex;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /** Grade and class as one text, e.g. "Grade 3" + "Class 2"; the missing parts left out. */
    public String generateGradeClassName() {
        return (gradeName == null ? "" : gradeName) + (className == null ? "" : className);
    }
}
