package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's StudentAnswerStatusEvent: the same fields.
 */
public class StudentAnswerStatusEvent extends com.nd.pad.iclassroom.writer.entity.StudentAnswerStatusEvent {
}
