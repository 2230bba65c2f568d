package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's CanvasImage: the same fields.
 */
public class CanvasImage extends com.nd.pad.iclassroom.writer.entity.CanvasImage {
}
