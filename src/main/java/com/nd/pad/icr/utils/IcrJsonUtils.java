/*
 * Wraps JSON conversion over two mappers. A private Jackson ObjectMapper serves only the JavaType
 * overload of createFromJson, while the shared JsonUtils singleton serves toJson, the Class
 * overload and createMapFromJson. Each conversion catches its exception, logs it with the input,
 * and returns null, so callers must check for null. getParametricType builds the JavaType for
 * generic targets of the private mapper.
 */
package com.nd.pad.icr.utils;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.nd.pad.icr.utils.log.LogTag;
import com.nd.smartcan.commons.util.language.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * JSON工具
 */
public final class IcrJsonUtils {
    private static final LogTag[] TAG = { LogTag.UTILS_JSON };

    /**
     * jackson JSON反序列化器
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        // The private mapper skips unknown JSON fields, turns property-less objects into {}
        // instead of failing, and uses yyyy-MM-dd for dates.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
    }

    static {
        // This changes the shared JsonUtils singleton when the class loads, so from then on every
        // user of JsonUtils in the process omits null fields.
        JsonUtils.getInstance().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private IcrJsonUtils() {
    }

    /**
     * 将Object对象里面的属性值序列化，(将obj对象序列化成json字符串)
     * @param obj 对象
     * @return json格式的字符串
     */
    public static String toJson(Object obj) {
        String json = null;
        try {
            json = JsonUtils.obj2json(obj);
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.e(TAG, "Object to json failed, obj = " + obj.toString());
        }

        return json;
    }

    /**
     * 由JSON串创建Java实体
     */
    public static <T> T createFromJson(String message, JavaType type) {
        T ret;
        try {
            ret = objectMapper.readValue(message, type);
        } catch (Exception e) {
            ret = null;

            LogUtils.e(TAG, "createFromJson failed\n" + Log.getStackTraceString(e) + "\nmessage = "
                    + message);
        }

        return ret;
    }

    public static <T> T createFromJson(String message, Class<T> clazz) {
        T ret;
        try {
            ret = JsonUtils.json2pojo(message, clazz);
        } catch (Exception e) {
            ret = null;

            LogUtils.e(TAG, "createFromJson failed\n" + Log.getStackTraceString(e) + "\nmessage = "
                    + message);
        }

        return ret;
    }

    public static <T> Map<String, T> createMapFromJson(String message, Class<T> clazz) {
        Map<String, T> ret;
        try {
            ret = JsonUtils.json2map(message, clazz);
        } catch (Exception e) {
            ret = null;

            LogUtils.e(TAG, "createMapFromJson failed\n" + Log.getStackTraceString(e)
                    + "\nmessage = " + message);
        }

        return ret;
    }

    public static JavaType getParametricType(Class<?> parametrized,
            Class<?>... parameterClasses) {
        // Example: getParametricType(List.class, Foo.class) describes List<Foo>, which
        // createFromJson(message, type) can then build.
        return objectMapper.getTypeFactory().constructParametricType(parametrized,
                parameterClasses);
    }
}
