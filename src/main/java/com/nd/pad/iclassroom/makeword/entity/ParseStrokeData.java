package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's ParseStrokeData: the same fields.
 */
public class ParseStrokeData extends com.nd.pad.iclassroom.writer.entity.ParseStrokeData {
}
