package com.nd.pad.iclassroom.subjectivity.entity;

/**
 * The id of a saved answer.
 */
public class WriteShow {
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
