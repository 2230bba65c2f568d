package com.nd.pad.iclassroom.writer.entity;

/**
 * The start of a writing exam.
 */
public class StartExamEntity {
    private String lessonId;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }
}
