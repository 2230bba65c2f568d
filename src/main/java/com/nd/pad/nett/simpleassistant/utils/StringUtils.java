package com.nd.pad.nett.simpleassistant.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
