package com.nd.pad.iclassroom.writer.entity;

/**
 * A student's stroke file sent to the projector.
 */
public class SendDataToProjectorNative {
    private String studentId;
    private byte[] data;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
