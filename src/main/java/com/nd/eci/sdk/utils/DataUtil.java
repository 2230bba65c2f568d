package com.nd.eci.sdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Data helpers for the native sdk bridge.
 */
public final class DataUtil {
    private DataUtil() {
    }

    /** A list of the array's items; empty for a null array. */
    public static List<String> StringArray2List(String[] array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }
}
