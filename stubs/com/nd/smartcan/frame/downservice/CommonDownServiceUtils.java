package com.nd.smartcan.frame.downservice;

import com.nd.smartcan.commons.util.security.MD5;

/**
 * Stand-in for the maker's smartcan download helper, written from its callers: one task id per
 * (URL, local path) pair; CommonDownService broadcasts a task's progress with it as the action.
 */
public final class CommonDownServiceUtils {

    private CommonDownServiceUtils() {
    }

    public static String generateTaskId(String url, String filePath) {
        return "com.nd.smartcan.downservice." + MD5.getMD5(url + "\n" + filePath);
    }
}
