package com.nd.pad.iclassroom.popularvote.entity;

/**
 * The background of a popular-vote picture: type 0 stretches, 1 repeats, 2 places it by left/top/right/bottom in writer_width x writer_height.
 */
public class BackgroundInfo extends com.nd.pad.iclassroom.writer.entity.WriterBackGround {
}
