package com.nd.pad.iclassroom.makeword.utils;

/**
 * The make-word copy of the writer's file helper.
 */
public class FileUtil extends com.nd.pad.iclassroom.utils.FileUtil {
}
