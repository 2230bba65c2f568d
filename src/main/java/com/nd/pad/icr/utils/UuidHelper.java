package com.nd.pad.icr.utils;

import java.util.UUID;

/**
 * Random ids for messages, acts and sessions.
 */
public final class UuidHelper {
    private UuidHelper() {
    }

    /** A random UUID as 32 hex digits, without dashes. */
    public static String createNoDividerUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
