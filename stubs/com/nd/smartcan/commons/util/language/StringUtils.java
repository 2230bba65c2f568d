package com.nd.smartcan.commons.util.language;

/**
 * Stand-in for the maker's smartcan string helper, written from its callers: number parsing
 * that gives 0 for a null, blank or malformed text.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
