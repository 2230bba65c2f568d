package com.nd.pad.icr.model.randomrollcall;

/**
 * Random roll call from the teacher; type "notice" picks this student.
 */
public class RandomRollCallInfo {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
