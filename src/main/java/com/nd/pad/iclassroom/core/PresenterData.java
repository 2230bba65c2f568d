/*
 * Plain holder for the student id and client string shared by a presenter's lifecycle, filled from
 * the JSON passed to create.
 */
package com.nd.pad.iclassroom.core;

/**
 * 每个研究件在其生命周期内, 不管是创建的时候还是销毁的时候
 * 都有共同元素
 */
public class PresenterData {
    private String studentId;
    private String client;

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
