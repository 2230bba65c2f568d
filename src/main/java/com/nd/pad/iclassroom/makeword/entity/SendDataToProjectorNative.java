package com.nd.pad.iclassroom.makeword.entity;

/**
 * The make-word copy of the writer's SendDataToProjectorNative: the same fields.
 */
public class SendDataToProjectorNative extends com.nd.pad.iclassroom.writer.entity.SendDataToProjectorNative {
}
