package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's ThumbEntity: the same fields.
 */
public class ThumbEntity extends com.nd.pad.iclassroom.writer.entity.ThumbEntity {
}
