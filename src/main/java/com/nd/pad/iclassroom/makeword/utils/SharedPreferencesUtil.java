package com.nd.pad.iclassroom.makeword.utils;

/**
 * The make-word copy of the writer's flag store: the same preferences and keys.
 */
public class SharedPreferencesUtil extends com.nd.pad.iclassroom.utils.SharedPreferencesUtil {
}
