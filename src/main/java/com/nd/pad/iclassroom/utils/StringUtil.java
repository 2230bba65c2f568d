package com.nd.pad.iclassroom.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * True for null or a string of length 0; blanks count as text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
