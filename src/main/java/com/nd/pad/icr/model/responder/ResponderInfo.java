package com.nd.pad.icr.model.responder;

import java.util.List;

/**
 * Buzzer (act 217): the teacher's start/update/end with the time and the ranking, and the
 * student's own answer; for the screens, actTimestamp is when the act got it.
 */
public class ResponderInfo {
    private String id;
    private String type;
    private int index;
    private long timestamp;
    private long actTimestamp;
    private List<StudentRank> student;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getActTimestamp() {
        return actTimestamp;
    }

    public void setActTimestamp(long actTimestamp) {
        this.actTimestamp = actTimestamp;
    }

    public List<StudentRank> getStudent() {
        return student;
    }

    public void setStudent(List<StudentRank> student) {
        this.student = student;
    }
}
