/*
 * Converts Java objects to JSON text and back by delegating to JsonUtils. Any exception is turned
 * into a warning logged through LogUtils and a null result. A static initializer runs once, when
 * the class is first loaded, and sets the mapper options and JsonUtils' inclusion rule before
 * either method can run.
 */
package com.nd.pad.presenter.toolbox.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.nd.smartcan.commons.util.language.JsonUtils;

import java.text.SimpleDateFormat;

/**
 * Json序列化、反序列化
 */
public final class IcrJsonUtils {
    private static final String TAG = "IcrJsonUtils";
    private static final ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));

        // Configures the JsonUtils instance to leave out null-valued properties; this is a shared
        // setting applied at class load, not per call.
        JsonUtils.getInstance().setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    private IcrJsonUtils() {/* cannot be instantiated */}

    /**
     * java object -> json字符串
     *
     * @param object java object
     * @return json字符串
     */
    public static String toJson(final Object object) {
        String result;
        try {
            // A failure is not rethrown: the exception text is logged as a warning and null is
            // returned, so callers must check for null rather than catch.
            result = JsonUtils.obj2json(object);
        } catch (final Exception e) {
           LogUtils.w(TAG,e.toString());
            result = null;
        }
        return result;
    }

    /**
     * json字符串 -> java object
     *
     * @param json json字符串
     * @return java对象
     */
    public static <T> T createFromJson(final String json,final Class<T> tClass) {
        T result = null;
        try {
            // Returns null when parsing throws, for example on malformed json or a type mismatch;
            // the error is only logged.
            result = JsonUtils.json2pojo(json,tClass);
        } catch (final Exception e) {
            LogUtils.w(TAG,e.toString());
        }
        return result;
    }
}
