package com.nd.pad.icr.utils;

import java.nio.charset.StandardCharsets;

/**
 * String helpers; text on the wire is UTF-8.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** The UTF-8 text of the bytes; null for null. */
    public static String getString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The UTF-8 bytes of the text; null for null. */
    public static byte[] getBytes(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }
}
