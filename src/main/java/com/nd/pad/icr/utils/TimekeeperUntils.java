/*
 * Measures elapsed milliseconds between begin and spendTime for named marks held in a static map,
 * with the public constants as the usual keys. begin records the current time under a key and
 * overwrites any earlier mark with that key. spendTime removes the mark, so each begin yields one
 * measurement.
 */
package com.nd.pad.icr.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 计时器
 */
public final class TimekeeperUntils {


    /**
     * 程序开始时间标志符
     */
    public static final String KEY_START = "AppStart";
    /**
     * app初始化标志符
     */
    public static final String KEY_INIT = "AppInit";
    /**
     * 解zip包标志符
     */
    public static final String KEY_EXTRACT_ZIP = "extractZip";
    /**
     * 检测版本标志符
     */
    public static final String KEY_CHECK_VERSION = "check_version";
    /**
     * 登录标志符
     */
    public static final String KEY_LOGIN = "login";
    /**
     * 课件传输标志符
     */
    public static final String KEY_COURSEWARE_TRANSFER = "coursewareTransfer";

    /**
     * 响应用户操作标志符
     */
    public static final String KEY_REPONDER = "Responder";


    private TimekeeperUntils() {
        // 私有构造方法，避免被外部调用
    }

    private static Map<String, Long> sTimeMap = new HashMap<>();


    // 获取当前时间
    public static long begin(String timeMarkKey) {
        // A blank key records nothing and returns 0.
        long time = 0L;
        if (StringUtils.isNotBlank(timeMarkKey)) {
            time = System.currentTimeMillis();
            sTimeMap.put(timeMarkKey, time);
        }
        return time;

    }

    // 获取时间差
    public static long spendTime(String timeMarkKey) {
        if (StringUtils.isNotBlank(timeMarkKey) && sTimeMap.containsKey(timeMarkKey)) {
            // Removing the mark means a second spendTime with the same key returns 0. Example:
            // begin at 1,000 and spendTime at 1,250 give 250.
            long begin = sTimeMap.remove(timeMarkKey);
            long end = System.currentTimeMillis();
            return end - begin;
        }
        return 0L;
    }

}
