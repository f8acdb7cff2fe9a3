/*
 * Converts between JSON and Java objects through one shared Jackson ObjectMapper, which the static
 * block configures before any method can use it: dates written with a fixed +08:00 pattern, null
 * fields left out on output, unknown fields ignored on input. Null or empty text parses to null,
 * and parse errors come back as unchecked RuntimeExceptions.
 */
package com.client.xrxs.com.xrxsapp.util;

import android.support.v4.util.ArrayMap;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 *
 * json 转化工具类
 */
public class JsonUtils {
    final static ObjectMapper mapper = new ObjectMapper();
    static {
        // The +08:00 suffix is literal text, not computed, so times are formatted and parsed in
        // that zone whatever the device's is.
        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'"));
        mapper.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
    }

    public static <T> T fromJsonWithType(String json, TypeReference<T> type) {
        if (!isNotEmpty(json)) return null;
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            // The message carries the whole input text, and the cause is kept.
            throw new RuntimeException(String.format("json:%s\nmsg:%s", json, e.getMessage()), e);
        }
    }
    public static <T> T fromJson(String json, Class<T> jclass) {
        if (!isNotEmpty(json)) return null;
        // Asking for String returns the input unchanged, without parsing, so quotes around a JSON
        // string are not removed.
        if(jclass==String.class)  return (T) json;
        T entity = null;
        try {
            entity = mapper.readValue(json, jclass);
        } catch (IOException e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
        return entity;
    }
    static boolean isNotEmpty(String str){
        return str != null && !str.equals("");
    }
    public static <T> List<T>convertList(List<ArrayMap<String, Object>> origin, Class<T> clss){
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < origin.size(); i++) {
            // Each map becomes one T in the same order; unknown keys are skipped because of the
            // mapper's configuration.
            list.add(mapper.convertValue(origin.get(i), clss));
        }
        return list;
    }
    public static <T> List<T> convertLinkedMapList(List<LinkedHashMap<String, Object>> origin, Class<T> clss) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < origin.size(); i++) {
            list.add(mapper.convertValue(origin.get(i), clss));
        }
        return list;
    }
}
