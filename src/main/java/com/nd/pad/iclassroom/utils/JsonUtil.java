/*
 * Wraps Jackson's ObjectMapper with a new mapper for each call, and turns failures into an empty
 * string when serializing or null when parsing.
 */
package com.nd.pad.iclassroom.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Json工具
 */
public class JsonUtil {
    /**
     * Object To String
     */
	public static String toString(Object object){
		// Starts empty so that a serialization failure returns "" rather than null.
		String itemJson = "";
		ObjectMapper objMapper = new ObjectMapper();
		try {
			itemJson = objMapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return itemJson;
	}

    /**
     * String To Object
     */
	public static <T> T toObject(Class<T> tClass, String json){
		T t = null;
		ObjectMapper objMapper = new ObjectMapper();
		try {
			t = objMapper.readValue(json, tClass);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return t;
	}
}
