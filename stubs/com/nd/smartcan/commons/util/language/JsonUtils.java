package com.nd.smartcan.commons.util.language;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's smartcan JSON helper, written from its callers, on Jackson: one
 * shared ObjectMapper (callers may configure it) that ignores unknown properties.
 */
public final class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private JsonUtils() {
    }

    public static ObjectMapper getInstance() {
        return MAPPER;
    }

    public static String obj2json(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }

    public static <T> T json2pojo(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, clazz);
    }

    public static <T> List<T> json2list(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
    }

    public static <T> Map<String, T> json2map(String json, Class<T> clazz) throws IOException {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructMapType(Map.class, String.class, clazz));
    }
}
