/*
 * Pairs a user id with an int rank index; an unset index reads as 0, which cannot be told apart
 * from an explicit 0.
 */
package com.nd.pad.icr.model.responder;

/**
 * A student's place in the buzzer ranking.
 */
public class StudentRank {
    private String userId;
    private int index;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
