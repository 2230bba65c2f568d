/*
 * Wraps a shared JSON library's object, POJO and list conversions so that no exception reaches
 * callers. Each method catches any failure, logs it through LogUtils under one fixed tag, and
 * returns null, so every caller must null-check the result.
 */
package com.nd.pad.presenter.ruler.utils;

import android.util.Log;

import java.util.List;

public class JsonUtils {

    private static final String TAG = "iclassroomtool_log";

    /**
     * Object to json string.
     */
    public static String toJson(Object obj) {
        String jsonStr = null;
        try {
            jsonStr = com.nd.smartcan.commons.util.language.JsonUtils.obj2json(obj);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Object to json failed, obj = " + obj.toString());
        }
        return jsonStr;
    }

    /**
     * Json string to object.
     */
    public static <T> T createFromJson(String json, Class<T> clazz) {
        T obj = null;
        try {
            obj = com.nd.smartcan.commons.util.language.JsonUtils.json2pojo(json, clazz);
        } catch (Exception e) {
            // The full input text is logged next to the stack trace; because LogUtils.e also
            // appends to the native log file, each failed parse is kept on disk too.
            LogUtils.e(TAG, "createFromJson failed \n" + Log.getStackTraceString(e) + "\n message = " + json);
        }
        return obj;
    }

    /**
     * Json Array to object list.
     */
    public static <T> List<T> createListFromJson(String jsonArr, Class<T> clazz) {
        List<T> list = null;
        try {
            list = com.nd.smartcan.commons.util.language.JsonUtils.json2list(jsonArr, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, "createListFromJson failed \n" + Log.getStackTraceString(e) + "\n message = " + jsonArr);
        }
        return list;
    }
}
