package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's StartExamEntity: the same fields.
 */
public class StartExamEntity extends com.nd.pad.iclassroom.writer.entity.StartExamEntity {
}
