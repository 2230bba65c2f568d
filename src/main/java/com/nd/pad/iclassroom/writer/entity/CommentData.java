package com.nd.pad.iclassroom.writer.entity;

import java.util.List;

/**
 * The pages of a peer comment: the question type ("subjectivity", "newhandwrite"...) and one item
 * per page.
 */
public class CommentData {
    private String questionType;
    private List<CommentDataItem> data;

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public List<CommentDataItem> getData() {
        return data;
    }

    public void setData(List<CommentDataItem> data) {
        this.data = data;
    }
}
