/*
 * Converts objects to JSON and back, as single objects or lists, through the smartcan commons
 * JsonUtils. Each failure is logged under one shared tag and returns null instead of throwing.
 */
package com.nd.pad.iclassroom.utils;

import android.util.Log;

import java.util.List;

/**
 * Json工具
 */
public class JsonUtils {
    private static final String TAG = "iclassroomtool_log";

    /**
     * 获取JSON字符串
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            json = com.nd.smartcan.commons.util.language.JsonUtils.obj2json(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // The message includes obj.toString(), so the object's own text form appears in the
            // log.
            LogUtils.e(TAG, "Object to json failed, obj = " + obj.toString());
        }
        return json;
    }

    public static <T> T createFromJson(String message, Class<T> clz) {
        T obj = null;
        try {
            // Both parse methods log the stack trace together with the raw message, which makes
            // bad input visible in the log.
            obj = com.nd.smartcan.commons.util.language.JsonUtils.json2pojo(message, clz);
        } catch (Exception e) {
            //Json解析异常
            LogUtils.e(TAG, "createFromJson failed \n" + Log.getStackTraceString(e) + "\n message = " + message);
        }
        return obj;
    }

    public static <T> List<T> createListFromJson(String message, Class<T> clz) {
        List<T> list = null;
        try {
            // A parse failure gives null rather than an empty list, so callers must check for
            // null.
            list = com.nd.smartcan.commons.util.language.JsonUtils.json2list(message, clz);
        } catch (Exception e) {
            //Json解析异常
            LogUtils.e(TAG, "createListFromJson failed \n" + Log.getStackTraceString(e)+ "\n message = " + message);
        }
        return list;
    }
}
